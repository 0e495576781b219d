/*
 * Deferred retry that reruns loadBannerCoverAlt with the rebased URL and the failed request's
 * view, corner radius and cover type.
 */
package app.image2;

public class BannerCoverFallbackTask implements Runnable {
	public final BannerCoverFallbackListener listener;
	public final String url;

	public BannerCoverFallbackTask(BannerCoverFallbackListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		ImageLoader.loadBannerCoverAlt(listener.context, url, listener.view, listener.radius, listener.type);
	}
}

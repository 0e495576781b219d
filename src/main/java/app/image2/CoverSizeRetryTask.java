/*
 * Reruns loadBannerCoverImage with the rebased URL, so the new request gets another
 * CoverSizeListener and still resizes the view on success.
 */
package app.image2;

public class CoverSizeRetryTask implements Runnable {
	public final CoverSizeListener listener;
	public final String url;

	public CoverSizeRetryTask(CoverSizeListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		ImageLoader.loadBannerCoverImage(listener.context, url, listener.view, listener.radius, listener.type);
	}
}

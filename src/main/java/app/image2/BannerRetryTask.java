/*
 * Reruns loadBannerImage on the listener's bean, whose URL the listener has already rewritten.
 */
package app.image2;

public class BannerRetryTask implements Runnable {
	public final BannerLoadListener listener;

	public BannerRetryTask(BannerLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		ImageLoader.loadBannerImage(listener.context, listener.bean, listener.view, listener.radius);
	}
}

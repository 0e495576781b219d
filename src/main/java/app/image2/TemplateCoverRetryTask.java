/*
 * Reruns loadTemplateCoverAlt with the rebased URL on the same view and radius, so the half-cover
 * suffix is applied again.
 */
package app.image2;

public class TemplateCoverRetryTask implements Runnable {
	public final TemplateCoverRetryListener listener;
	public final String url;

	public TemplateCoverRetryTask(TemplateCoverRetryListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		ImageLoader.loadTemplateCoverAlt(listener.context, url, listener.view, listener.radius);
	}
}

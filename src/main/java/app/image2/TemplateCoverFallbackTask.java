/*
 * Reruns loadTemplateCoverImage with the rebased URL on the failed request's view and radius,
 * applying the full cover suffix again.
 */
package app.image2;

public class TemplateCoverFallbackTask implements Runnable {
	public final TemplateCoverFallbackListener listener;
	public final String url;

	public TemplateCoverFallbackTask(TemplateCoverFallbackListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		ImageLoader.loadTemplateCoverImage(listener.context, url, listener.view, listener.radius);
	}
}

package app.image2;

public class TemplateCoverRetryTask implements Runnable {
	public final TemplateCoverRetryListener listener;
	public final String url;

	/**
	 * Carries the rebased URL into loadTemplateCoverAlt.
	 */
	public TemplateCoverRetryTask(TemplateCoverRetryListener l, String u) {
		this.listener = l;
		this.url = u;
	}

	@Override
	public void run() {
		ImageLoader.loadTemplateCoverAlt(listener.context, url, listener.view, listener.radius);
	}
}

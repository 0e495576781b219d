package app.image2;

public class TemplateRetryTask implements Runnable {
	public final TemplateLoadListener listener;

	/**
	 * Reruns loadTemplateImage with the listener's saved arguments.
	 */
	public TemplateRetryTask(TemplateLoadListener l) {
		this.listener = l;
	}

	@Override
	public void run() {
		ImageLoader.loadTemplateImage(listener.context, listener.bean, listener.view, listener.radius);
	}
}

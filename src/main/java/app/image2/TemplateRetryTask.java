/*
 * Reruns loadTemplateImage on the listener's bean, whose URL now points under the image base.
 */
package app.image2;

public class TemplateRetryTask implements Runnable {
	public final TemplateLoadListener listener;

	public TemplateRetryTask(TemplateLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		ImageLoader.loadTemplateImage(listener.context, listener.bean, listener.view, listener.radius);
	}
}

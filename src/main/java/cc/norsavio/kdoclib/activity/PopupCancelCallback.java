package cc.norsavio.kdoclib.activity;

import listener.CancelCallback;

/**
 * Forwards a cancel together with both the action code and the file name, which the confirm path
 * does not pass.
 */
public class PopupCancelCallback implements CancelCallback {

    private final PopupRunnable popupRunnable;

    public PopupCancelCallback(PopupRunnable popupRunnable) {
        this.popupRunnable = popupRunnable;
    }

    @Override
    public void onCancel() {
        BaseKdocActivity.invokeAbandonClicked(popupRunnable.activity, popupRunnable.action, popupRunnable.fileName);
    }
}

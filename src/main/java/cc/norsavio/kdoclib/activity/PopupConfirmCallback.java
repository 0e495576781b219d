package cc.norsavio.kdoclib.activity;

import listener.ConfirmCallback;

/**
 * Forwards the confirm click together with the action code taken from the popup that was shown.
 */
public class PopupConfirmCallback implements ConfirmCallback {

    private final PopupRunnable popupRunnable;

    public PopupConfirmCallback(PopupRunnable popupRunnable) {
        this.popupRunnable = popupRunnable;
    }

    @Override
    public void onConfirm() {
        BaseKdocActivity.invokeDialogButtonClicked(popupRunnable.activity, popupRunnable.action);
    }
}

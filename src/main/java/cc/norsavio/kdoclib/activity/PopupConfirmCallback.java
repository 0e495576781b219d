/*
 * Forwards the XPopup confirm event to the stored activity, passing only the action code held by
 * the shared PopupRunnable.
 */
package cc.norsavio.kdoclib.activity;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class PopupConfirmCallback implements OnConfirmListener {

    private final PopupRunnable popupRunnable;

    public PopupConfirmCallback(PopupRunnable popupRunnable) {
        this.popupRunnable = popupRunnable;
    }

    @Override
    public void onConfirm() {
        popupRunnable.activity.onDialogButtonClick(popupRunnable.action);
    }
}

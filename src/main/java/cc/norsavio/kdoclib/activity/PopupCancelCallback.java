/*
 * Forwards the XPopup cancel event to the stored activity, passing along the action code and file
 * name held by the shared PopupRunnable.
 */
package cc.norsavio.kdoclib.activity;

import com.lxj.xpopup.interfaces.OnCancelListener;

public class PopupCancelCallback implements OnCancelListener {

    private final PopupRunnable popupRunnable;

    public PopupCancelCallback(PopupRunnable popupRunnable) {
        this.popupRunnable = popupRunnable;
    }

    @Override
    public void onCancel() {
        popupRunnable.activity.onDialogCancelClick(popupRunnable.action, popupRunnable.fileName);
    }
}

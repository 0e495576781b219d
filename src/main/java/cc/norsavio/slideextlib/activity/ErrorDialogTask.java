package cc.norsavio.slideextlib.activity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * Shows the confirm dialog of BaseExtSlideActivity.showErrorDialog on the UI thread. Confirming
 * runs the activity's handlePendingAction (the action authRequestCode names), cancelling hands the
 * cancel text to onDialogResult, and closing the dialog calls onPopupDismissed.
 */
public final class ErrorDialogTask implements Runnable {
    public final BaseExtSlideActivity activity;
    public final int statusBarColor;
    public final String title;
    public final String content;
    public final String cancelText;
    public final String confirmText;
    // true hides the cancel button
    public final boolean hideCancel;

    public ErrorDialogTask(BaseExtSlideActivity activity, int statusBarColor, String title, String content,
                           String cancelText, String confirmText, boolean hideCancel) {
        this.activity = activity;
        this.statusBarColor = statusBarColor;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.hideCancel = hideCancel;
    }

    @Override
    public void run() {
        XPopup.setPrimaryColor(statusBarColor);
        new XPopup.Builder(activity)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        activity.onPopupDismissed();
                    }
                })
                .asConfirm(title, content, cancelText, confirmText, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        activity.handlePendingAction();
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        activity.onDialogResult(cancelText);
                    }
                }, hideCancel)
                .show();
    }
}

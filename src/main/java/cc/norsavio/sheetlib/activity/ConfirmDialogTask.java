/*
 * Shows a confirm popup for BaseSheetActivity as a Runnable posted to the UI thread. It sets the
 * status bar colour first, then routes confirm and cancel, through small callback objects holding
 * this task, to the activity's dialog hooks along with the code.
 */
package cc.norsavio.sheetlib.activity;

import com.lxj.xpopup.XPopup;

public class ConfirmDialogTask implements Runnable {
    final BaseSheetActivity activity;
    final int color;
    final String title;
    final String content;
    final String cancelText;
    final String confirmText;
    final int code;
    /**
     * Passed as asConfirm's last argument. showConfirmDialog fills it from its bottom parameter.
     */
    final boolean cancelable;

    public ConfirmDialogTask(BaseSheetActivity activity, int color, String title, String content, String cancelText, String confirmText, int code, boolean cancelable) {
        this.activity = activity;
        this.color = color;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.code = code;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        // The colour is applied before the popup shows, and DialogShowListener replaces it once
        // the popup is visible.
        XPopup.setPrimaryColor(color);
        new XPopup.Builder(activity)
                .setPopupCallback(new DialogShowListener(this))
                .asConfirm(title,
                        content,
                        cancelText,
                        confirmText,
                        new DialogConfirmCallback(this),
                        new DialogCancelCallback(this),
                        cancelable)
                .show();
    }
}

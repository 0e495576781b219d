/*
 * Holds one confirm dialog's settings and shows it when run, through XPopup. The confirm, cancel
 * and show callbacks all get this task and read its fields, so the fields are final and fixed at
 * construction.
 */
package cc.norsavio.markextlib.activity;

import com.lxj.xpopup.XPopup;

public final class ShowPopupTask implements Runnable {
    public final BaseExtMarkActivity activity;
    public final int statusBarColor;
    public final String title;
    public final String content;
    public final String errorMessage;
    public final String hint;
    public final int errorCode;
    public final boolean showCancel;

    public ShowPopupTask(BaseExtMarkActivity activity,int statusBarColor, String title, String content, String errorMessage, String hint, int errorCode, boolean showCancel) {
        this.activity = activity;
        this.statusBarColor = statusBarColor;
        this.title = title;
        this.content = content;
        this.errorMessage = errorMessage;
        this.hint = hint;
        this.errorCode = errorCode;
        this.showCancel = showCancel;
    }

    @Override
    public void run() {
        // Sets the shared primary color before the builder runs, so this dialog is created with
        // statusBarColor.
        XPopup.setPrimaryColor(statusBarColor);
        // errorMessage and hint fill asConfirm's third and fourth text slots, and showCancel is
        // its last flag.
        new XPopup.Builder(activity)
                .setPopupCallback(new PopupStatusBarListener(this))
                .asConfirm(title,content,errorMessage,hint,
                        new MarkConfirmListener(this),
                        new MarkCancelListener(this),showCancel)
                .show();
    }

}

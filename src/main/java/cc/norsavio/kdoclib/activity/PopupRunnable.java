/*
 * Holds every setting for one confirm dialog and, when run, builds and shows that dialog on the
 * stored activity through XPopup. The same instance is handed to the style, confirm and cancel
 * callbacks, which read its public final fields to report back to the activity.
 */
package cc.norsavio.kdoclib.activity;

import com.lxj.xpopup.XPopup;

public class PopupRunnable implements Runnable {

    public final BaseKdocActivity activity;
    public final int color;
    public final String title;
    public final String message;
    public final String fileName;
    public final String confirmText;
    public final int action;
    public final boolean cancelable;

    public PopupRunnable(BaseKdocActivity activity, int color, String title, String message, String fileName, String confirmText, int action, boolean cancelable) {
        this.activity = activity;
        this.color = color;
        this.title = title;
        this.message = message;
        this.fileName = fileName;
        this.confirmText = confirmText;
        this.action = action;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        // setPrimaryColor is static, so the chosen color is set just before building;
        // PopupStyleCallback later switches it back to dark grey.
        XPopup.setPrimaryColor(color);
        new XPopup.Builder(activity)
                .setPopupCallback(new PopupStyleCallback(this))
                .asConfirm(title, message
                        , fileName
                        , confirmText
                        , new PopupConfirmCallback(this)
                        , new PopupCancelCallback(this)
                        , cancelable
                ).show();
    }
}

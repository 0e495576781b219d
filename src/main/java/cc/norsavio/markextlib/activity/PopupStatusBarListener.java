/*
 * Popup callback that changes XPopup's shared primary color once the dialog is shown.
 */
package cc.norsavio.markextlib.activity;

import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.interfaces.SimpleCallback;

import com.lxj.xpopup.XPopup;

public final class PopupStatusBarListener extends SimpleCallback {
    public final ShowPopupTask task;

    public PopupStatusBarListener(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        super.onShow(popupView);
        // Replaces the statusBarColor set in ShowPopupTask.run with this fixed color, so popups
        // shown later start from it.
        XPopup.setPrimaryColor(Color.parseColor("#282828"));
    }
}

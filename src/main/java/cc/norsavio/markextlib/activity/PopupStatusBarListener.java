package cc.norsavio.markextlib.activity;

import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;

import dialog.PopupListener;

import popup.PopupConfig;

/**
 * Resets the status bar colour once the popup is shown, overriding the colour the task set before
 * showing.
 */
public final class PopupStatusBarListener extends PopupListener {
    public final ShowPopupTask task;

    public PopupStatusBarListener(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        super.onShow(popupView);
        PopupConfig.setStatusBarColor(Color.parseColor("#282828"));
    }
}

/*
 * Once a ConfirmDialogTask popup is shown, resets the status bar to a fixed dark colour, after the
 * super behaviour runs.
 */
package cc.norsavio.sheetlib.activity;

import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;

import callback.PopupListener;

import popup.PopupConfig;

public class DialogShowListener extends PopupListener {
    private final ConfirmDialogTask task;
    public DialogShowListener(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        super.onShow(popupView);
        PopupConfig.setStatusBarColor(Color.parseColor("#282828"));
    }
}

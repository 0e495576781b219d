/*
 * Once a ConfirmDialogTask popup is shown, resets the status bar to a fixed dark colour, after the
 * super behaviour runs.
 */
package cc.norsavio.sheetlib.activity;

import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.interfaces.SimpleCallback;

import com.lxj.xpopup.XPopup;

public class DialogShowListener extends SimpleCallback {
    private final ConfirmDialogTask task;
    public DialogShowListener(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        super.onShow(popupView);
        XPopup.setPrimaryColor(Color.parseColor("#282828"));
    }
}

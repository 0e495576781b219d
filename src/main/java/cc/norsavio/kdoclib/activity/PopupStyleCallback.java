/*
 * XPopup lifecycle hook attached by PopupRunnable; after the dialog appears it overwrites the
 * static primary color, so popups built afterwards start from dark grey rather than the color
 * PopupRunnable set.
 */
package cc.norsavio.kdoclib.activity;

import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupStyleCallback extends SimpleCallback {
    private final PopupRunnable popupRunnable;

    public PopupStyleCallback(PopupRunnable popupRunnable) {
        this.popupRunnable = popupRunnable;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        super.onShow(popupView);
        // Switch the popup color to dark grey once shown
        XPopup.setPrimaryColor(Color.parseColor("#282828"));
    }
}

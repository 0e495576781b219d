/*
 * Stand-in for XPopup's com.lxj.xpopup.core.PositionPopupView (XPopup is not served by the Maven
 * registry): a popup placed at the top of the screen, centred horizontally. Its content is built
 * in the constructor, so subclasses can find their views right after super(context).
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class PositionPopupView extends BasePopupView {

    public PositionPopupView(@NonNull Context context) {
        super(context);
        ensureContent();
    }

    @Override
    protected void placeContent(FrameLayout.LayoutParams params) {
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }
}

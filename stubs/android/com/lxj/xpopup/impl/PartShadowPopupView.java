/*
 * Stand-in for XPopup's com.lxj.xpopup.impl.PartShadowPopupView (XPopup is not served by the
 * Maven registry): a drop-down that spans the width right under the builder's atView, dimming
 * only the part of the screen below that view. A tap above it (on the anchor) counts as outside.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {

    private final Paint shadowPaint = new Paint();
    private int shadowColor;
    private int shadowTop;

    public PartShadowPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeContent(FrameLayout.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        // The dim colour is drawn below the anchor only, so it leaves the background.
        Drawable background = getBackground();
        shadowColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        setBackground(null);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor != null && getParent() instanceof View) {
            View parent = (View) getParent();
            int[] anchorPos = new int[2];
            int[] parentPos = new int[2];
            anchor.getLocationOnScreen(anchorPos);
            parent.getLocationOnScreen(parentPos);
            shadowTop = Math.max(0, anchorPos[1] + anchor.getHeight() - parentPos[1] - parent.getPaddingTop());
            ((FrameLayout.LayoutParams) getPopupContentView().getLayoutParams()).topMargin = shadowTop;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadowColor != 0) {
            shadowPaint.setColor(shadowColor);
            canvas.drawRect(0, shadowTop, getWidth(), getHeight(), shadowPaint);
        }
        super.dispatchDraw(canvas);
    }
}

/*
 * Stand-in for XPopup's com.lxj.xpopup.impl.ConfirmPopupView (XPopup is not served by the Maven
 * registry): a centred card with a title, a message and cancel / confirm buttons, built in code.
 * The confirm button takes XPopup.getPrimaryColor() as it is at the popup's first show. Confirm
 * tells its listener, then closes the popup when the builder's autoDismiss is on; cancel tells its
 * listener and always closes it.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    protected CharSequence title;
    protected CharSequence content;
    protected CharSequence hint;
    protected CharSequence cancelText;
    protected CharSequence confirmText;
    protected OnConfirmListener confirmListener;
    protected OnCancelListener cancelListener;
    /** Leaves the cancel button out. */
    public boolean isHideCancel;

    protected TextView titleView;
    protected TextView contentView;
    protected TextView cancelView;
    protected TextView confirmView;

    public ConfirmPopupView(@NonNull Context context) {
        super(context);
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence hint) {
        this.title = title;
        this.content = content;
        this.hint = hint;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    protected View onCreateImplView(ViewGroup container) {
        Context context = getContext();
        int pad = XPopupUtils.dp2px(context, 20);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, XPopupUtils.dp2px(context, 8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(XPopupUtils.dp2px(context, 12));
        card.setBackground(bg);
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        card.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.parseColor("#555555"));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = XPopupUtils.dp2px(context, 12);
        card.addView(contentView, contentParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = XPopupUtils.dp2px(context, 12);
        card.addView(buttons, buttonsParams);

        int buttonPad = XPopupUtils.dp2px(context, 12);
        cancelView = new TextView(context);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancelView.setTextColor(Color.parseColor("#666666"));
        cancelView.setPadding(buttonPad, buttonPad, buttonPad, buttonPad);
        cancelView.setOnClickListener(this);
        buttons.addView(cancelView);

        confirmView = new TextView(context);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirmView.setTypeface(Typeface.DEFAULT_BOLD);
        confirmView.setPadding(buttonPad, buttonPad, buttonPad, buttonPad);
        confirmView.setOnClickListener(this);
        buttons.addView(confirmView);
        return card;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        cancelView.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        cancelView.setVisibility(isHideCancel ? GONE : VISIBLE);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        confirmView.setTextColor(XPopup.getPrimaryColor());
    }

    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (view == confirmView) {
            onConfirmClick();
            if (popupInfo == null || popupInfo.autoDismiss) {
                dismiss();
            }
        }
    }

    /** Tells the listener about a confirm press; input popups pass the typed text instead. */
    protected void onConfirmClick() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}

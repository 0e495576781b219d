/*
 * Stand-in for XPopup's com.lxj.xpopup.impl.InputConfirmPopupView (XPopup is not served by the
 * Maven registry): a confirm popup with one text field, prefilled with the given text and hint,
 * optionally limited in length. Confirm hands the field's text, untrimmed, to the listener.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class InputConfirmPopupView extends ConfirmPopupView {

    protected CharSequence inputContent;
    protected OnInputConfirmListener inputConfirmListener;
    /** Longest text the field takes; 0 or less means no limit. */
    protected int maxLength;
    protected EditText editText;

    public InputConfirmPopupView(@NonNull Context context) {
        super(context);
    }

    public InputConfirmPopupView setInputContent(CharSequence inputContent) {
        this.inputContent = inputContent;
        return this;
    }

    public InputConfirmPopupView setInputConfirmListener(OnInputConfirmListener listener) {
        this.inputConfirmListener = listener;
        return this;
    }

    public InputConfirmPopupView setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected View onCreateImplView(ViewGroup container) {
        LinearLayout card = (LinearLayout) super.onCreateImplView(container);
        Context context = getContext();
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#222222"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = XPopupUtils.dp2px(context, 12);
        // The field goes just above the button row, which is the card's last child.
        card.addView(editText, card.getChildCount() - 1, params);
        return card;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setHint(hint);
        if (!TextUtils.isEmpty(inputContent)) {
            editText.setText(inputContent);
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    protected void onConfirmClick() {
        if (inputConfirmListener != null) {
            inputConfirmListener.onConfirm(editText.getText().toString());
        }
    }
}

/*
 * Stand-in for XPopup's com.lxj.xpopup.XPopup and XPopup.Builder (XPopup is not served by the
 * Maven registry). Written from the app's callers. The Builder collects options into a PopupInfo
 * and hands it to the popup it builds or takes (asCustom); the popup's show() puts it on screen.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    private static int primaryColor = 0xFF121212;

    private XPopup() {
    }

    /** Accent colour of built-in popups (the confirm button); read when a popup is first shown. */
    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean value) {
            popupInfo.dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            popupInfo.dismissOnTouchOutside = value;
            return this;
        }

        public Builder autoDismiss(boolean value) {
            popupInfo.autoDismiss = value;
            return this;
        }

        public Builder hasShadowBg(boolean value) {
            popupInfo.hasShadowBg = value;
            return this;
        }

        public Builder autoOpenSoftInput(boolean value) {
            popupInfo.autoOpenSoftInput = value;
            return this;
        }

        public Builder enableDrag(boolean value) {
            popupInfo.enableDrag = value;
            return this;
        }

        public Builder moveUpToKeyboard(boolean value) {
            popupInfo.moveUpToKeyboard = value;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean value) {
            popupInfo.isDestroyOnDismiss = value;
            return this;
        }

        public Builder isViewMode(boolean value) {
            popupInfo.isViewMode = value;
            return this;
        }

        public Builder atView(View view) {
            popupInfo.atView = view;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            popupInfo.popupAnimation = animation;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            popupInfo.xPopupCallback = callback;
            return this;
        }

        /** Gives this builder's options to a popup view the app made itself. */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          CharSequence cancelBtnText, CharSequence confirmBtnText,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                          boolean isHideCancel) {
            ConfirmPopupView popup = new ConfirmPopupView(context);
            popup.setTitleContent(title, content, null);
            popup.setCancelText(cancelBtnText);
            popup.setConfirmText(confirmBtnText);
            popup.setListener(confirmListener, cancelListener);
            popup.isHideCancel = isHideCancel;
            popup.popupInfo = popupInfo;
            return popup;
        }

        /**
         * A confirm popup with a text field. The stand-in always lays the popup out itself, so
         * bindLayoutId must be 0; maxLength limits the field (0 or less: no limit).
         */
        public InputConfirmPopupView asInputConfirm(CharSequence title, CharSequence content,
                                                    CharSequence inputContent, CharSequence hint,
                                                    OnInputConfirmListener confirmListener,
                                                    OnCancelListener cancelListener,
                                                    int bindLayoutId, int maxLength) {
            if (bindLayoutId != 0) {
                throw new IllegalArgumentException("custom input popup layouts are not supported by this stand-in");
            }
            InputConfirmPopupView popup = new InputConfirmPopupView(context);
            popup.setTitleContent(title, content, hint);
            popup.setInputContent(inputContent);
            popup.setInputConfirmListener(confirmListener);
            popup.setListener(null, cancelListener);
            popup.setMaxLength(maxLength);
            popup.popupInfo = popupInfo;
            return popup;
        }

        public LoadingPopupView asLoading(CharSequence title, LoadingPopupView.Style style) {
            LoadingPopupView popup = new LoadingPopupView(context);
            popup.setStyle(style);
            popup.setTitle(title);
            popup.popupInfo = popupInfo;
            return popup;
        }
    }
}

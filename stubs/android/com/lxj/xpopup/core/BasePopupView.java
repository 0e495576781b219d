/*
 * Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView (XPopup is not served by the Maven
 * registry). Written from the app's callers, not from XPopup's code.
 *
 * The popup view itself is a full-screen frame (the dimmed background) holding one content frame,
 * into which the layout from getImplLayoutId() is inflated. show() puts the frame in a
 * full-screen android.app.Dialog of the activity (or, in view mode, over the activity's decor
 * view); the content is built and onCreate() runs the first time only, onShow() every time.
 * dismiss() takes it off screen and calls onDismiss() and the XPopupCallback. There are no
 * animations and no drag gestures.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {

    /** Dim colour behind popups that have a shadow background. */
    private static final int SHADOW_COLOR = 0x7F000000;

    /** Options from the XPopup.Builder that built or took this popup; never null once shown. */
    public PopupInfo popupInfo;

    /** Main-thread handler for the popup's own delayed work. */
    protected Handler handler = new Handler(Looper.getMainLooper());

    private ContentFrame contentFrame;
    private boolean initDone;
    private boolean created;
    private boolean showing;
    private boolean touchStartedOutside;
    private Dialog dialog;
    private ViewGroup hostDecor;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /** Layout inflated as the popup's content. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Upper bound for the content width in pixels; 0 means no bound. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Upper bound for the content height in pixels; 0 means no bound. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Exact content width in pixels; 0 lets the popup type decide. */
    protected int getPopupWidth() {
        return 0;
    }

    /** Exact content height in pixels; 0 lets the popup type decide. */
    protected int getPopupHeight() {
        return 0;
    }

    /**
     * Runs once, on the first show(): builds the content, then onCreate(), then the callback's
     * onCreated(). Subclasses overriding it call super.init() first.
     */
    protected void init() {
        ensureContent();
        if (!created) {
            created = true;
            onCreate();
            XPopupCallback callback = popupInfo == null ? null : popupInfo.xPopupCallback;
            if (callback != null) {
                callback.onCreated(this);
            }
        }
    }

    /** Once, after the content view exists: find views and set listeners here. */
    protected void onCreate() {
    }

    /** Each time the popup is on screen. */
    protected void onShow() {
    }

    /** Each time the popup has left the screen. */
    protected void onDismiss() {
    }

    /**
     * Stand-in's own hook: builds the content view. The default inflates getImplLayoutId() into
     * the content frame's parameters; popups with a layout in code override it.
     */
    protected View onCreateImplView(ViewGroup container) {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            throw new IllegalStateException(getClass().getName() + " gives no layout in getImplLayoutId()");
        }
        return LayoutInflater.from(getContext()).inflate(layoutId, container, false);
    }

    /**
     * Stand-in's own hook: where the content frame sits inside the full-screen popup frame. The
     * default centres it.
     */
    protected void placeContent(FrameLayout.LayoutParams params) {
        params.gravity = Gravity.CENTER;
    }

    /** Builds the content frame and the impl view once; later calls do nothing. */
    final void ensureContent() {
        if (contentFrame != null) {
            return;
        }
        contentFrame = new ContentFrame(getContext());
        View impl = onCreateImplView(contentFrame);
        contentFrame.addView(impl);
        addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The frame holding the impl view; built on demand. */
    protected final FrameLayout getPopupContentView() {
        ensureContent();
        return contentFrame;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Called from a worker thread (e.g. a background event subscriber): the popup is put
            // on screen from the main thread, as XPopup attaches its popups there.
            new Handler(Looper.getMainLooper()).post(this::show);
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("a popup needs an Activity context");
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        if (!initDone) {
            initDone = true;
            init();
        }
        ensureContent();
        applyLayout();

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        showing = true;
        if (popupInfo.isViewMode) {
            hostDecor = (ViewGroup) activity.getWindow().getDecorView();
            hostDecor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setFocusableInTouchMode(true);
            requestFocus();
        } else {
            Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            d.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            d.setCancelable(popupInfo.dismissOnBackPressed);
            d.setCanceledOnTouchOutside(false);
            d.setOnDismissListener(di -> {
                if (di == dialog && showing) {
                    // Closed by the dialog itself (back key): finish the popup's dismissal.
                    finishDismiss();
                }
            });
            Window window = d.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setSoftInputMode(popupInfo.moveUpToKeyboard
                        ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            dialog = d;
            d.show();
        }

        onShow();
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) {
            callback.onShow(this);
        }
        if (popupInfo.autoOpenSoftInput) {
            openSoftInput();
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        Dialog d = dialog;
        finishDismiss();
        if (d != null) {
            d.dismiss();
        }
    }

    private void finishDismiss() {
        showing = false;
        hideSoftInput();
        dialog = null;
        if (hostDecor != null) {
            hostDecor.removeView(this);
            hostDecor = null;
        }
        PopupInfo info = popupInfo;
        onDismiss();
        XPopupCallback callback = info == null ? null : info.xPopupCallback;
        if (callback != null) {
            callback.onDismiss(this);
        }
        if (info != null && info.isDestroyOnDismiss && popupInfo == info) {
            popupInfo = null;
        }
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    /** The popup's dialog window while shown in one, otherwise the activity's window. */
    public Window getHostWindow() {
        if (dialog != null && dialog.getWindow() != null) {
            return dialog.getWindow();
        }
        Activity activity = findActivity(getContext());
        return activity == null ? null : activity.getWindow();
    }

    private void applyLayout() {
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : Color.TRANSPARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentFrame.maxWidth = getMaxWidth();
        contentFrame.maxHeight = getMaxHeight();
        placeContent(params);
        if (getPopupWidth() > 0) {
            params.width = getPopupWidth();
        }
        if (getPopupHeight() > 0) {
            params.height = getPopupHeight();
        }
        contentFrame.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showing) {
            return super.onTouchEvent(event);
        }
        // Touches the content's children did not take end here; only those that start and end
        // outside the content frame count as a tap outside.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartedOutside = !insideContent(event);
                break;
            case MotionEvent.ACTION_UP:
                if (touchStartedOutside && !insideContent(event) && popupInfo.dismissOnTouchOutside) {
                    dismiss();
                }
                touchStartedOutside = false;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean insideContent(MotionEvent event) {
        if (contentFrame == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        return x >= contentFrame.getLeft() && x < contentFrame.getRight()
                && y >= contentFrame.getTop() && y < contentFrame.getBottom();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In view mode there is no dialog to catch the back key, so the popup does.
        if (showing && hostDecor != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void openSoftInput() {
        final EditText field = findFirstEditText(contentFrame);
        if (field == null) {
            return;
        }
        field.requestFocus();
        handler.post(() -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideSoftInput() {
        if (getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private static EditText findFirstEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findFirstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Content frame that keeps its size within the popup's maximum width and height. */
    private static final class ContentFrame extends FrameLayout {
        int maxWidth;
        int maxHeight;

        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(cap(widthMeasureSpec, maxWidth), cap(heightMeasureSpec, maxHeight));
        }

        private static int cap(int spec, int max) {
            if (max <= 0) {
                return spec;
            }
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            }
            return size > max ? MeasureSpec.makeMeasureSpec(max, mode) : spec;
        }
    }
}

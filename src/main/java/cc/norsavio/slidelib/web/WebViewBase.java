/*
 * Passes every constructor's context through unwrapContext before handing it to WebView.
 * unwrapContext returns the given context unchanged, so the three constructors only forward their
 * arguments.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    public WebViewBase(Context context) {
        super(unwrapContext(context));
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(unwrapContext(context), attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(unwrapContext(context), attrs, defStyleAttr);
    }

    public static Context unwrapContext(Context context) {
        return context;
    }
}

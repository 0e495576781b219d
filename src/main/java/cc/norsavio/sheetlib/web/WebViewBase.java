/*
 * WebView base whose three constructors pass the Context through unwrapContext, which returns it
 * unchanged, so subclasses reach WebView with the caller's Context.
 */
package cc.norsavio.sheetlib.web;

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

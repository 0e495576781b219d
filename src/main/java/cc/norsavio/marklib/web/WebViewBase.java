/*
 * A thin WebView subclass whose three constructors all pass the context through wrapContext first,
 * so changing that one method changes the context every instance is built with.
 */
package cc.norsavio.marklib.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    public WebViewBase(Context context) {
        super(wrapContext(context));
    }

    // Context handed to WebView; currently passed through unchanged
    public static Context wrapContext(Context context){
        return context;
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }
    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
    }
}

package cc.norsavio.kdoclib.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    public WebViewBase(Context context) {
        super(toBaseContext(context));
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(toBaseContext(context), attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(toBaseContext(context), attrs, defStyleAttr);
    }

    public static Context toBaseContext(Context context) {
        return context;
    }
}

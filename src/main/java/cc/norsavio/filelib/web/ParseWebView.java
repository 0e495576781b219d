/*
 * Hosts a fixed parse web page and sends JavaScript calls into it once that page has loaded. The
 * constructor configures the settings, installs a client whose onPageFinished sets pageReady, and
 * then loads the page. executeScript checks pageReady and, while it is false, re-posts itself on
 * mHandler every 100 ms.
 */
package cc.norsavio.filelib.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ParseWebView extends WebViewBase {

    public ParseWebView(Context context) {
        this(context, null);
    }

    public boolean pageReady = false;
    /**
     * Handler() binds to the looper of the thread that builds the view.
     */
    public Handler mHandler = new Handler();

    /**
     * 执行JavaScript
     */
    public void executeScript(final String script) {
        if (this.pageReady) {
            this.runJavascript(script);
        } else {
            // There is no retry limit, so the call keeps re-posting until pageReady becomes true.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeScript(script);
                }
            }, 100);
        }
    }

    /**
     * 执行JS代码
     */
    public final void runJavascript(String encodeScript) {
        // The null callback means the script's return value is discarded.
        this.evaluateJavascript("javascript:" + encodeScript, null);
    }

    public void readDocument(String filePath, String guid) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(guid)) return;

        // Both arguments are escaped, so a path a'b becomes the literal 'a\'b'.
        this.executeScript("NorsavioParse.read('" + escapeJs(filePath) + "','" + escapeJs(guid) + "')");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public ParseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // load web js
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.getSettings().setDatabaseEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.getSettings().setAllowFileAccess(true);
        }

        this.getSettings().setAllowFileAccessFromFileURLs(true);
        this.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // pageReady is true only when the finished URL equals the parse page, ignoring
                // case; a later finish of any other URL sets it back to false.
                pageReady = url.equalsIgnoreCase("http://m.parse-service.example/file/parse/android/1.0.0/index.html");
            }
        });

        // The page loads after setWebViewClient, so the client sees it finish.
        this.loadUrl("http://m.parse-service.example/file/parse/android/1.0.0/index.html");
    }
}

/*
 * Hosts the slide page in a configured WebView and passes JavaScript calls to it only after the
 * page has loaded. The constructor enables JavaScript, storage and file access, and exposes the
 * SlideBridge singleton to the page. It also installs two clients: one sets slideLoaded when the
 * slide.html asset finishes loading, and the other logs console output in debug mode.
 * dispatchScript polls slideLoaded and then hands the script to evaluateScript, which runs it
 * through the view's message queue.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.jsbridge.SlideBridge;

public class SlideWebViewAbstract extends WebViewBase {

    /**
     * Set by onPageFinished. If another page with a different URL finishes loading later, the flag
     * is reset to false and dispatch pauses again.
     */
    public boolean slideLoaded = false;
    public boolean debug = false;

    public SlideWebViewAbstract(Context context) {
        this(context, null);
    }

    public SlideWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);

        // Page scripts reach the singleton bridge under the global name system.
        addJavascriptInterface(SlideBridge.getInstance(), "system");

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }
        getSettings().setAllowFileAccessFromFileURLs(true);

        getSettings().setPluginState(WebSettings.PluginState.ON);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The comparison ignores case, and only this exact asset URL counts as loaded.
                slideLoaded = url.equalsIgnoreCase("file:///android_asset/slide.html");
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug && !TextUtils.isEmpty(consoleMessage.message())) {
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // The load starts in the two-argument constructor; the one-argument constructor delegates
        // here, so both run this setup.
        loadUrl("file:///android_asset/slide.html");
    }

    // Retries every 100 ms until the slide page has finished loading.
    public void dispatchScript(final String script) {
        if (slideLoaded) {
            if (debug && !TextUtils.isEmpty(script)) {
                Log.e("trigger", script);
            }
            evaluateScript(script);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchScript(script);
                }
            }, 100);
        }
    }

    public final void evaluateScript(final String script) {
        // Posting with zero delay moves evaluateJavascript onto the view's UI thread, because
        // dispatchScript is also reached from SlideWebView's worker thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String code = "javascript:" + script;
                evaluateJavascript(code, null);
            }
        }, 0);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}

/*
 * Hosts the editor page from the app's assets in a WebView and holds script calls until that page
 * has loaded. The constructor sets up the settings, exposes the bridge, installs the page and
 * console callbacks, and then starts the load. The page-finished callback sets the loaded flag
 * that runJs checks; until then runJs retries every 100 ms. evaluate posts each script to the UI
 * thread, so callers on other threads can use it. If this view's renderer is lost, the view is
 * removed and destroyed and the loss is reported through the bridge.
 */
package cc.norsavio.marklib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bridge.JsBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarkWebViewAbstract extends WebViewBase {
    /**
     * True only while the last finished page is the editor asset; any other finished URL sets it
     * back to false, and later runJs calls wait again.
     */
    public boolean loaded = false;
    /**
     * Refers to this view, so the renderer-gone callback can tell whether the lost renderer is
     * this one.
     */
    public WebView webView;
    public boolean debug = false;

    public MarkWebViewAbstract(Context context) {
        this(context, null);
    }

    public MarkWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = this;
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        // Added before the page load below, so the page's scripts can reach the bridge singleton
        // under the name "system".
        addJavascriptInterface(JsBridge.getInstance(),"system");

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据。

        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setUseWideViewPort(true);//将图片调整到适合 webview 的大小
        getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loaded = url.equalsIgnoreCase("file:///android_asset/mark.html");
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                    return false;
                }
                super.onRenderProcessGone(view,detail);
                //Only handle the renderer of this WebView.
                try {
                    if (webView != null && view != null && webView == view) {
                        //renderer is gone (killed or crashed): detach and destroy this view
                        ViewGroup vg = (ViewGroup) view.getParent();
                        if (vg != null) {
                            vg.removeView(view);
                        }
                        // After destroy this instance can no longer be used; the loss is then sent
                        // as a JSON message with target RENDERERCRASH and data WEBCRASH.
                        view.destroy();

                        // report the lost renderer through the bridge
                        Map<String,String> data = new HashMap<>();
                        data.put("target","RENDERERCRASH");
                        data.put("data","WEBCRASH");
                        JSONObject jsonObject = new JSONObject(data);
                        JsBridge.getInstance().onMessage(jsonObject.toString());
                        // Returning true marks the loss as handled, so the system does not kill
                        // the app; false is returned for other views or on any exception.
                        return true;
                    }
                }catch (Exception ignored){
                }
                return false;
            }
        });


        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug){
                    if (!TextUtils.isEmpty(consoleMessage.message())){
                        Log.e("console", consoleMessage.message());
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        this.loadUrl("file:///android_asset/mark.html");
    }

    /**
     * brief 运行js脚本
     * 页面加载完成前每 100ms 重试
     * @param js 脚本
     */
    public void runJs(final String js){
        if (loaded){
            if (debug && !TextUtils.isEmpty(js)){
                Log.e("trigger", js);
            }
            evaluate(js);
        }else {
            // Not loaded yet: the same script is rescheduled on this view's queue, and this
            // repeats with no limit until loaded becomes true.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runJs(js);
                }
            }, 100);
        }
    }

    public final void evaluate(final String js){
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread through the posted runnable; the result callback is null,
                // so any value the script returns is dropped.
                MarkWebViewAbstract.this.evaluateJavascript("javascript:"+js,null);
            }
        },0);

    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }


}

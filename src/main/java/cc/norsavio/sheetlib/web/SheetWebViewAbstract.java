/*
 * Configures the WebView that hosts the sheet page. It enables JavaScript, storage and file
 * access, exposes the JsBridge singleton to the page as system, and loads the sheet asset.
 * runScript is the single path for scripts: it polls every 100 ms until onPageFinished flags the
 * sheet asset as loaded, and evaluateScript then posts the evaluation to the view's queue. Pinches
 * seen in onTouchEvent feed a ScaleGestureDetector, which keeps a clamped scale, reports the start
 * and end of each gesture to JsBridge and pushes the zoom to the page; setScale is ignored during
 * a gesture.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import jsbridge.JsBridge;

public class SheetWebViewAbstract extends WebViewBase {
    /**
     * Set only by onPageFinished. It stays false until the sheet asset finishes and returns to
     * false if another URL finishes.
     */
    public boolean pageLoaded = false;
    public boolean debug = false;
    /**
     * Running zoom factor, multiplied by each pinch step and clamped to the range 0.2 to 3.0 in
     * onScale.
     */
    public float scale = 1.0f;
    public boolean scaling = false;
    public ScaleGestureDetector scaleDetector;
    public SheetWebViewAbstract(Context context) {
        this(context, null);
    }

    public SheetWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        // Must come before loadUrl, because an added interface only appears in pages loaded after
        // it is added.
        addJavascriptInterface(JsBridge.getInstance(), "system");

        //缓存
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启 database storage API 功能
        getSettings().setDatabaseEnabled(true);
        //开启 DOM storage API 功能
        getSettings().setDomStorageEnabled(true);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        initScaleDetector();
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Compares the whole URL ignoring case, so any other page that finishes clears the
                // flag and makes queued scripts wait.
                pageLoaded = url.equalsIgnoreCase("file:///android_asset/sheet.html");
            }
        });
        setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug && !TextUtils.isEmpty(consoleMessage.message())){
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        loadUrl("file:///android_asset/sheet.html");
    }

    /**
     * Only posts to the view's queue, which is why the background threads in SheetWebView can call
     * it. Before the page has loaded it reschedules itself every 100 ms with no retry limit, so
     * scripts wait and are not lost.
     */
    public void runScript(String script){
        if (pageLoaded){
            if (debug){
                if (!TextUtils.isEmpty(script)){
                    Log.e("trigger", script);
                }
            }
            evaluateScript(script);
        }else {
            // 页面未加载完成，稍后重试
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runScript(script);
                }
            }, 100);
        }
    }
    /**
     * Posting with zero delay moves evaluateJavascript onto the view's thread, where it must run;
     * no result callback is registered.
     */
    public final void evaluateScript(String script){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String scriptCmd = "javascript:" + script;
                SheetWebViewAbstract.this.evaluateJavascript(scriptCmd, null);
            }
        }, 0);
    }

    public final void initScaleDetector(){
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With scale 2.5 and a step factor of 1.4, the product 3.5 is clamped to 3.0; with
                // scale 0.25 and a factor of 0.5, the product 0.125 is raised to 0.2.
                scale *= detector.getScaleFactor();

                if (scale >= 3.0f) { // 最大放大3倍
                    scale = 3.0f;
                } else if (scale < 0.2f) { // 最小缩小
                    scale = 0.2f;
                }
                // The second argument is 0 while the gesture runs and 1 in onScaleEnd.
                SheetWebViewAbstract.this.runScript("NorsavioSheet.setSheetZoom("+scale+",0)");
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A JSON error is swallowed, so the begin message is skipped and the gesture still
                // starts.
                try {
                    JSONObject json1 = new JSONObject();
                    json1.put("target", "SHEETZOOM");
                    json1.put("data", "BEGINSCALE");
                    JsBridge.getInstance().onMessage(json1.toString());
                }catch (JSONException ignored){}

                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                try {
                    JSONObject json1 = new JSONObject();
                    json1.put("target", "SHEETZOOM");
                    json1.put("data", "ENDSCALE");
                    JsBridge.getInstance().onMessage(json1.toString());
                }catch (JSONException ignored){}
                // Sends the final clamped scale with 1 before scaling is cleared, so setScale
                // stays blocked until this push is queued.
                SheetWebViewAbstract.this.runScript("NorsavioSheet.setSheetZoom("+scale+",1)");
                scaling = false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and the WebView still receives every event,
        // including pinches.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Does nothing during a pinch. Otherwise it sets the value the next gesture multiplies, with
     * no clamping.
     */
    public void setScale(float scale) {
        if (scaling){
            return;
        }
        this.scale = scale;
    }
}

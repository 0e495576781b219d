package cc.norsavio.kdoclib.web;

import app.storage.AppPreferences;
import app.util.UrlParams;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bridge.JsMessageBridge;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KdocWebViewAbstract extends WebViewBase {
    public boolean pageReady = false;
    public boolean debug = false;
    public List<String> actionKeywords;
    public List<String> authKeywords;
    public Class targetActivity;
    public String baseUrl;

    public KdocWebViewAbstract(Context context) {
        this(context, null);
    }

    public KdocWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);

        actionKeywords = AppPreferences.getIntercepts(getContext());
        authKeywords = AppPreferences.getAdopts(getContext());
        baseUrl = AppPreferences.getRedirectUri(getContext());

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(JsMessageBridge.getInstance(), "system");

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
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!pageReady) {
                    pageReady = url.equalsIgnoreCase("file:///android_asset/kdoc.html"); //kdoc.html 加载完成
                }

                String cookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) setWpsSid(cookie);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.toLowerCase().startsWith("wpsofficeapi://")) {
                        goBack();
                        return true;
                    } else {
                        String temp = baseUrl.replace(baseUrl.startsWith("http://") ?
                                "http://" : "https://", baseUrl.startsWith("http://") ?
                                "https://" : "http://");
                        if (url.startsWith(baseUrl) || url.startsWith(temp)) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("target", "AUTH");
                                obj.put("data", url);
                                JsMessageBridge.getInstance().onMessage(obj.toString());
                            } catch (JSONException e) {
                            }
                        } else {
                            boolean canOverride = false;

                            if (authKeywords != null && authKeywords.size() > 0) {
                                for (int i = 0, ii = authKeywords.size(); i < ii; i++) {
                                    if (url.toLowerCase().indexOf(authKeywords.get(i)) > 0) {
                                        canOverride = true;
                                        if (url.toLowerCase()
                                                .indexOf(AppPreferences.getLoginUri(getContext())) > 0) {
                                            try {
                                                JSONObject obj = new JSONObject(); //登录
                                                obj.put("target", "LOGIN");
                                                obj.put("data", url);
                                                JsMessageBridge.getInstance().onMessage(obj.toString());
                                            } catch (JSONException e) {
                                            }
                                        } else {
                                            return super.shouldOverrideUrlLoading(view, url);
                                        }

                                        break;
                                    }
                                }
                            }
                            if (!canOverride) {
                                if (actionKeywords != null && actionKeywords.size() > 0) {
                                    for (int i = 0, ii = actionKeywords.size(); i < ii; i++) {
                                        if (url.toLowerCase()
                                                .indexOf(actionKeywords.get(i)) > 0) {
                                            canOverride = true;

                                            if (url.toLowerCase().indexOf(AppPreferences.getBaseUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //返回
                                                    obj.put("target", "BACK");
                                                    obj.put("data", url);
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (url.toLowerCase().indexOf(AppPreferences.getReportUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //汇报
                                                    obj.put("target", "REPORT");
                                                    obj.put("data", url);
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (url.toLowerCase().indexOf(AppPreferences.getMeetingUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //会议
                                                    obj.put("target", "MEETING");
                                                    obj.put("data", url);
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (url.toLowerCase().indexOf(AppPreferences.getAipptUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //AIPPT
                                                    obj.put("target", "AIPPT");
                                                    obj.put("data", url);
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (url.indexOf(AppPreferences.getLinkUri(getContext())) > 0) { // 跳转地址（原生）
                                                KdocWebViewAbstract.this.dispatchQueryTarget(url);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!canOverride && url.indexOf(AppPreferences.getWxLoginUri(getContext())) > -1) {
                                canOverride = true;

                                try {
                                    JSONObject obj = new JSONObject(); //登录
                                    obj.put("target", "LOGIN");
                                    obj.put("data", url);
                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                } catch (JSONException e) {
                                }
                            }
                            if (!canOverride) {
                                canOverride = true;
                                KdocWebViewAbstract.this.startTargetActivity(url);
                            }

                            if (canOverride) return true;
                        }

                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!TextUtils.isEmpty(request.getUrl().toString())) {
                    if (request.getUrl().toString().toLowerCase().startsWith("wpsofficeapi://")) {
                        goBack();
                        return true;
                    } else {
                        String temp = baseUrl.replace(baseUrl.startsWith("http://") ?
                                "http://" : "https://", baseUrl.startsWith("http://") ?
                                "https://" : "http://");
                        if (request.getUrl().toString().startsWith(baseUrl) ||
                                request.getUrl().toString().startsWith(temp)) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("target", "AUTH");
                                obj.put("data", request.getUrl().toString());
                                JsMessageBridge.getInstance().onMessage(obj.toString());
                            } catch (JSONException e) {
                            }
                        } else {
                            boolean canOverride = false;

                            if (authKeywords != null && authKeywords.size() > 0) {
                                for (int i = 0, ii = authKeywords.size(); i < ii; i++) {
                                    if (request.getUrl().toString()
                                            .toLowerCase().indexOf(authKeywords.get(i)) > 0) {
                                        canOverride = true;

                                        if (request.getUrl().toString()
                                                .toLowerCase().indexOf(AppPreferences.getLoginUri(getContext())) > 0) {
                                            try {
                                                JSONObject obj = new JSONObject(); //登录
                                                obj.put("target", "LOGIN");
                                                obj.put("data", request.getUrl().toString());
                                                JsMessageBridge.getInstance().onMessage(obj.toString());
                                            } catch (JSONException e) {
                                            }
                                        } else {
                                            return super.shouldOverrideUrlLoading(view, request);
                                        }

                                        break;
                                    }
                                }
                            }
                            if (!canOverride) {
                                if (actionKeywords != null && actionKeywords.size() > 0) {
                                    for (int i = 0, ii = actionKeywords.size(); i < ii; i++) {
                                        if (request.getUrl().toString()
                                                .toLowerCase().indexOf(actionKeywords.get(i)) > 0) {
                                            canOverride = true;

                                            if (request.getUrl().toString()
                                                    .toLowerCase().indexOf(AppPreferences.getBaseUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //返回
                                                    obj.put("target", "BACK");
                                                    obj.put("data", request.getUrl().toString());
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (request.getUrl().toString()
                                                    .toLowerCase().indexOf(AppPreferences.getReportUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //汇报
                                                    obj.put("target", "REPORT");
                                                    obj.put("data", request.getUrl().toString());
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (request.getUrl().toString()
                                                    .toLowerCase().indexOf(AppPreferences.getMeetingUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //会议
                                                    obj.put("target", "MEETING");
                                                    obj.put("data", request.getUrl().toString());
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (request.getUrl().toString()
                                                    .toLowerCase().indexOf(AppPreferences.getAipptUri(getContext())) > 0) {
                                                try {
                                                    JSONObject obj = new JSONObject(); //AIPPT
                                                    obj.put("target", "AIPPT");
                                                    obj.put("data", request.getUrl().toString());
                                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                                } catch (JSONException e) {
                                                }
                                            }
                                            if (request.getUrl().toString()
                                                    .indexOf(AppPreferences.getLinkUri(getContext())) > 0) { // 跳转地址（原生）
                                                KdocWebViewAbstract.this.dispatchQueryTarget(request.getUrl().toString());
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!canOverride && request.getUrl().toString().indexOf(AppPreferences.getWxLoginUri(getContext())) > -1) {
                                canOverride = true;

                                try {
                                    JSONObject obj = new JSONObject(); //登录
                                    obj.put("target", "LOGIN");
                                    obj.put("data", request.getUrl().toString());
                                    JsMessageBridge.getInstance().onMessage(obj.toString());
                                } catch (JSONException e) {
                                }
                            }
                            if (!canOverride) {
                                canOverride = true;
                                KdocWebViewAbstract.this.startTargetActivity(request.getUrl().toString());
                            }

                            if (canOverride) return true;
                        }

                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug && !TextUtils.isEmpty(consoleMessage.message()))
                    Log.e("console", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    private void setWpsSid(String cookie) {
        String[] array = cookie.split(";");

        for (int i = 0, ii = array.length; i < ii; i++) {
            if (TextUtils.isEmpty(array[i]) || TextUtils.isEmpty(array[i].trim())) {
                continue;
            }

            String temp = array[i].trim();

            if (temp.toLowerCase().startsWith("wps_sid")) {
                String sid = temp.substring(temp.indexOf("=") + 1);
                if (!TextUtils.isEmpty(sid)) {
                    AppPreferences.setWpsSid(getContext(), sid);
                }
            }
        }
    }

    public final void startTargetActivity(String url) {
        if (!TextUtils.isEmpty(url) && targetActivity != null) {
            Intent intent = new Intent(getContext(), targetActivity);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        }
    }

    public void runWhenReady(String script) {
        if (pageReady) {
            if (debug && !TextUtils.isEmpty(script)) {
                Log.e("trigger", script);
            }

            evaluateScript(script);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runWhenReady(script);
                }
            }, 100);
        }
    }

    @Override
    public void loadUrl(@NonNull String url) {
        // A new page starts unready, so scripts queued by runWhenReady wait for kdoc.html again.
        pageReady = false;
        super.loadUrl(TextUtils.isEmpty(url) ? "file:///android_asset/kdoc.html" : url);
    }

    public final void evaluateScript(String script) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:" + script;
                KdocWebViewAbstract.this.evaluateJavascript(js, null);
            }
        }, 0);
    }

    public final void dispatchQueryTarget(String query) {
        if (TextUtils.isEmpty(query)) return;

        Map<String, String> params = UrlParams.parseQuery(query);

        if (params != null) {
            Set<String> keys = params.keySet();

            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && key.toLowerCase().equals("target") &&
                        !TextUtils.isEmpty(params.get(key))) {
                    startTargetActivity(params.get(key));
                }
            }
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setWcls(Class targetActivity) {
        this.targetActivity = targetActivity;
    }
}

/*
 * Shows a web page in an embedded WebView, taking the address and an optional fixed title from the
 * launching intent, with a progress bar and title bar coloured from the current theme. open()
 * reads the extras, loads the list of download suffixes, configures settings and both clients,
 * then loads the address. The WebViewClient checks each navigation by URL prefix: app schemes go
 * to external intents, customer service or hooks, and links whose file extension is in the suffix
 * list go to an external viewer; anything else loads in place. Back presses step back through
 * WebView history before finishing. open() needs bindViews() to have run first, since it uses
 * webView and progressBar.
 */
package cc.norsavio.baselib.activity;

import app.util.ThemeUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.R;

import java.util.List;

import customer2.CustomerPrefs;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WebBrowseActivity extends BaseActivity {
    public ProgressBar progressBar;
    public WebView webView;
    public String url;
    // When non-empty, this fixes the title, and page titles reported by the WebView are ignored.
    public String sourceTitle;
    // Matched against the uppercased extension including its dot, so entries must look like ".PDF"
    // to match. It is null until open() runs.
    public List<String> fileSuffixes;

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webBrowse);
    }

    @Override
    public void initRetrofit() {

    }

    public final void openEmbeddedUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("url=") >= 0) {
            String newUrl = url.substring(url.lastIndexOf("url=") + 4);
            if (!TextUtils.isEmpty(newUrl)) {
                startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
            }
        }
    }

    // The activity class name is built from the package name at runtime. Any failure, such as the
    // class not existing, is swallowed, so the link then does nothing.
    public void openCustomerService() {
        try {
            startActivity(new Intent(this, Class.forName(getPackageName() + ".activity.CustomerOnlineActivity")));
        } catch (Exception ignored) {
        }
    }

    // String.replace swaps every occurrence of "package", not only the first. An empty link does
    // nothing.
    public final void openMarketUri(String url) {
        if (!TextUtils.isEmpty(url)) {
            // the "package" placeholder in the link becomes this app's package name
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("package", getPackageName())));
            startIntent(intent);
        }
    }

    // A hook for subclasses. Here it does nothing, but the caller still reports the link as
    // handled, so the WebView stays on its current page.
    public void handleAipptLink(String targetUrl) {

    }

    public void handleAitoolsLink(String targetUrl) {

    }

    // The callback is created enabled and bound to this activity's lifecycle, so every system back
    // press goes through onBackClick.
    public final void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackClick();
            }
        });
    }

    // Does nothing when the WebView has no history.
    public final void goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    // Both tints are solid colours for all states; open() passes white and the theme's
    // colorPrimary.
    public void setProgressColors(@ColorInt int backgroundColor, @ColorInt int progressColor) {
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings() {
        // JavaScript, DOM storage and the database are enabled together, so pages that keep state
        // in the browser can work.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // File access is only turned on explicitly from API 29 upward.
        if (Build.VERSION.SDK_INT >= 29) {
            settings.setAllowFileAccess(true);
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is shown from page start until page finish, and onProgressChanged fills
                // it in between.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        // Customer-service chat links also step the WebView back one page, if it
                        // has history.
                        if (url.startsWith("weixin://biz/ww/kefu/")) {
                            goBackIfPossible();
                        }
                        return true;
                    } else if (url.startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        return true;
                    } else if (url.startsWith("market://")) {
                        openMarketUri(url);
                        return true;
                    } else if (url.startsWith("mqqwpa://")) {
                        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith("https://aippt")) {
                        handleAipptLink(url);
                        return true;
                    } else if (url.startsWith("https://aitools")) {
                        handleAitoolsLink(url);
                        return true;
                    } else if (url.startsWith("wxcustomer://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + CustomerPrefs.getWxCustomerUrl(WebBrowseActivity.this)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        return true;
                    } else if (url.startsWith("customer://")) {
                        openCustomerService();
                        return true;
                    } else if (url.startsWith("tel:")) {
                        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith("browse://")) {
                        openEmbeddedUrl(url);
                        return true;
                    } else {
                        String path = Uri.parse(url).getPath();
                        String end = path != null && path.lastIndexOf(".") >= 0 ? path.substring(path.lastIndexOf(".")) : "";
                        if (!TextUtils.isEmpty(end) && fileSuffixes.contains(end.toUpperCase())) {
                            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                    }
                }
                // Unmatched URLs fall through to the default handling and load inside the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null or empty URL skips every rule and goes to the default handling.
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        if (request.getUrl().toString().startsWith("weixin://biz/ww/kefu/")) {
                            goBackIfPossible();
                        }
                        return true;
                    } else if (request.getUrl().toString().startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        return true;
                    } else if (request.getUrl().toString().startsWith("market://")) {
                        openMarketUri(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("mqqwpa://")) {
                        startIntent(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    } else if (request.getUrl().toString().startsWith("https://aippt")) {
                        handleAipptLink(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("https://aitools")) {
                        handleAitoolsLink(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("wxcustomer://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + CustomerPrefs.getWxCustomerUrl(WebBrowseActivity.this)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        return true;
                    } else if (request.getUrl().toString().startsWith("customer://")) {
                        openCustomerService();
                        return true;
                    } else if (request.getUrl().toString().startsWith("tel:")) {
                        startIntent(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    } else if (request.getUrl().toString().startsWith("browse://")) {
                        openEmbeddedUrl(request.getUrl().toString());
                        return true;
                    } else {
                        String path = request.getUrl().getPath();
                        String end = path != null && path.lastIndexOf(".") >= 0
                                ? path.substring(path.lastIndexOf("."))
                                : "";
                        if (!TextUtils.isEmpty(end) && fileSuffixes.contains(end.toUpperCase())) {
                            startIntent(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // This only defers to the default handling; no permission is granted here.
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, matching the bar's default range.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title is used only when it is non-empty and no fixed title came with the
                // intent.
                if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(sourceTitle)) {
                    titleView.setAppTitle(title);
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        // Back can arrive before the views are bound; without this check, canGoBack would fail on
        // null.
        if (webView == null) {
            finish();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void open() {
        url = getIntent().getStringExtra("url");
        sourceTitle = getIntent().getStringExtra("sourceTitle");
        setProgressColors(Color.WHITE, ThemeUtils.getAttrColor(this, androidx.appcompat.R.attr.colorPrimary));
        // This must be set before any navigation, because the suffix check dereferences it.
        fileSuffixes = CustomerPrefs.getDownFormats(this);
        if (!TextUtils.isEmpty(sourceTitle)) {
            setAppTitle(sourceTitle);
        }
        titleView.setAppTitleBackground(ThemeUtils.getAttrColor(this, android.R.attr.statusBarColor));
        // When the theme's light-status-bar attribute reads 0, the title text and icons are
        // switched to white.
        if (ThemeUtils.getAttrValue(this, android.R.attr.windowLightStatusBar) == 0) {
            titleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            titleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
        // The clients are attached before loadUrl, so the first page already shows progress and
        // follows the link rules.
        configureWebSettings();
        // With no address, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setupListeners() {
        // Only the back callback is registered; onClick has no behaviour.
        registerBackCallback();
    }

    @Override
    public void start2() {

    }
}

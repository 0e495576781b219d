package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.image2.AppPrefs;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;

public class MyWebPayActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public String payUrl;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; both delayed tasks run there.
     */
    public Handler handler = new Handler();
    /**
     * Set when a wallet link is handed off and cleared by the first onPageResume that sees it, so
     * one hand-off schedules a single finish.
     */
    public boolean waitingForPay = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_my_web_pay);
    }

    @Override
    public void initViews() {
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webPay);
    }

    @Override
    public void open() {
        // Left as read; start2 passes it to loadUrl unchanged.
        payUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void start2() {
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.title_green)));
        // Must run before loadUrl so the scheme intercepts are in place for the first navigation.
        initWebView();
        webView.loadUrl(payUrl);
    }

    @Override
    public void onPageResume() {
        if (waitingForPay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after the resume; the flag is cleared at once below, so a later
                    // resume schedules nothing more.
                    webView.destroy();
                    finish();
                }
            }, 200);
            waitingForPay = false;
        }
    }

    /**
     * Replaces the page with the base pay URL from AppPrefs 300 ms after a weixin hand-off; only
     * the weixin branches call this.
     */
    public final void reloadPayUrlDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(AppPrefs.getBaseWxPayUrl(MyWebPayActivity.this));
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setupListeners() {

    }

    public final void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // File access is set explicitly only on API 29 and above; older versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= 29) {
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both wallet schemes are matched by prefix and opened in a new task; returning
                // true keeps the WebView from loading them itself. Only the weixin branch
                // schedules the reload.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        reloadPayUrlDelayed();
                        waitingForPay = true;
                        return true;
                    }
                    if (url.startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        waitingForPay = true;
                        return true;
                    }
                }
                // Empty URLs and every other scheme get the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Overload used on newer WebView versions. It has the same branching as the string
            // form.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null or empty request URL falls through to the default handling.
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        reloadPayUrlDelayed();
                        waitingForPay = true;
                        return true;
                    }
                    if (request.getUrl().toString().startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent(intent);
                        waitingForPay = true;
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar follows load percent while visible between onPageStarted and
                // onPageFinished.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles leave the current title in place.
                if (!TextUtils.isEmpty(title)) {
                    setAppTitle(title);
                }
            }
        });
    }
}

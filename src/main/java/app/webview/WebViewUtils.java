/*
 * Configures a WebView in a fixed order: named JavaScript interfaces are removed, password saving
 * and file access are turned off, and JavaScript is enabled last. A null WebView is ignored, and
 * null settings skip the last two steps.
 */
package app.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * 加固WebView（安全风险统一修复）
     */
    public static void hardenSettings(WebSettings settings) {
        // If one setter throws, the exception is logged and the setters after it do not run.
        try {
            settings.setSavePassword(false);
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
            android.util.Log.e("WebViewUtils", "Exception", e);
        }
    }

    /**
     * WebView通用配置入口
     */
    public static void setupWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        removeJsInterfaces(webView);

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            hardenSettings(settings);
            enableJavaScript(settings);
        }
    }

    public static void enableJavaScript(WebSettings settings) {
        // setupWebView calls this only after hardenSettings; calling it alone leaves the other
        // settings unchanged.
        settings.setJavaScriptEnabled(true);
    }

    /**
     * 显式移除潜在危险的JavaScript接口，防止任意代码执行（RCE风险）
     */
    public static void removeJsInterfaces(WebView webView) {
        // 移除常见已知启用接口（即使当前未启用，也提前防御）
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}

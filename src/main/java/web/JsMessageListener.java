/*
 * Receives string messages from page JavaScript through an annotated bridge method.
 */
package web;

import android.webkit.JavascriptInterface;

public interface JsMessageListener {
    @JavascriptInterface
    void onMessage(String data);
}

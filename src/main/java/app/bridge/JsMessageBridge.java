/*
 * Receives JSON text from page JavaScript through a method marked @JavascriptInterface and
 * forwards it to one listener callback chosen by the message's "target" field. getInstance creates
 * a single shared instance lazily, and setOnKdocListener must supply the listener before any
 * message has an effect. Each message is parsed and its target is upper-cased. Its optional "data"
 * field is read with the type the chosen callback expects, and a default is used when the field is
 * absent.
 */
package app.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//接收 H5发送的消息 注入一个JavaScript对象到Html中。
public class JsMessageBridge {
    public static JsMessageBridge instance;
    public kdoc.OnKdocListener listener;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static JsMessageBridge getInstance() {
        if (instance == null) {
            instance = new JsMessageBridge();
        }
        return instance;
    }

    @JavascriptInterface
    public void onMessage(String message) {
        // Empty text and a missing listener both return before parsing, so messages that arrive
        // before a listener is set are dropped.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (listener == null) {
            return;
        }

        try {
            // Malformed JSON or a data field of the wrong type throws JSONException, which ends
            // handling without any callback.
            JSONObject data = new JSONObject(message);
            String target = null;

            if (data.has("target")) {
                target = data.getString("target");
            }

            if (TextUtils.isEmpty(target)) {
                return;
            }

            // Matching ignores case through Locale.ROOT, so "loaded" reaches the LOADED branch; a
            // target with no matching case does nothing.
            switch (target.toUpperCase(Locale.ROOT)) {
                case "REPORT":
                    listener.onReport(data.has("data") ? data.getString("data") : "");
                    break;
                case "MEETING":
                    listener.onMeeting(data.has("data") ? data.getString("data") : "");
                    break;
                case "EXPORTPIC":
                    listener.onExportPic(data.has("data") ? data.getJSONArray("data") : null);
                    break;
                case "EXPORTPDF":
                    listener.onExportPdf(data.has("data") ? data.getJSONObject("data") : null);
                    break;
                case "BACK":
                    listener.onBack(data.has("data") ? data.getString("data") : "");
                    break;
                case "LOGIN":
                    listener.onLogin(data.has("data") ? data.getString("data") : "");
                    break;
                case "AUTH":
                    listener.onAuth(data.has("data") ? data.getString("data") : "");
                    break;
                case "LOADED":
                    // With no data field the page counts as loaded, e.g. {"target":"LOADED"} calls
                    // onLoaded(true).
                    listener.onLoaded(data.has("data") ? data.getBoolean("data") : true);
                    break;
                case "AIPPT":
                    listener.onAiPpt(data.has("data") ? data.getString("data") : "");
                    break;
                case "FILEINFO":
                    listener.onFileInfo(data.has("data") ? data.getJSONObject("data") : null);
                    break;
                case "FILESTATUS":
                    listener.onFileStatus(data.has("data") ? data.getInt("data") : 0);
                    break;
                case "FILESAVE":
                    listener.onFileSave(data.has("data") ? data.getJSONObject("data") : null);
                    break;
            }
        } catch (JSONException e) {
        }
    }

    public void setOnKdocListener(kdoc.OnKdocListener listener) {
        this.listener = listener;
    }
}

package jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import manager.SheetManager;

/**
 * The object sheet.html reaches as "system". Every page callback is one JSON message
 * {"target": NAME, "data": VALUE}; the target picks the SheetActionListener call that
 * SheetManager makes.
 */
public class JsBridge {
    public static JsBridge instance;

    public static JsBridge getInstance() {
        if (instance == null) {
            instance = new JsBridge();
        }
        return instance;
    }

    /**
     * Runs on the WebView's JavaBridge thread; malformed messages are dropped.
     */
    @JavascriptInterface
    public void onMessage(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            if (!message.has("target")) {
                return;
            }
            SheetManager.getInstance().dispatch(message.getString("target"), message.opt("data"));
        } catch (Exception e) {
        }
    }
}

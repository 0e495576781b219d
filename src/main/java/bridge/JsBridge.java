package bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.marklib.view.MarkToolbarController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "system" JavaScript object of mark.html. The page calls back through ONE method,
 * onMessage(JSON {"target": T, "data": D}), and each target is handed to the editor
 * (MarkToolbarController, i.e. BaseMarkActivity and its subclasses):
 * <ul>
 * <li>LOADED {target: script path, loaded: bool} -> onScriptLoaded (editor script loaded)</li>
 * <li>READY true -> setReady(true) (document created, editor ready)</li>
 * <li>STYLES [{name, value}, ...] -> setStyles (styles at the caret)</li>
 * <li>KEYBOARD false -> onKeyboard(false) (editor lost focus / keyboard hidden)</li>
 * <li>MARKDOWN "text" -> setMarkdown(text) (reply to NorsavioMark.getMarkdown())</li>
 * <li>anything else, e.g. the native RENDERERCRASH "WEBCRASH" -> onBridgeMessage(target, data)</li>
 * </ul>
 */
public class JsBridge {
    private static volatile JsBridge instance;

    public MarkToolbarController markListener;

    public static JsBridge getInstance() {
        if (instance == null) {
            synchronized (JsBridge.class) {
                if (instance == null) {
                    instance = new JsBridge();
                }
            }
        }
        return instance;
    }

    public void setOnMarkListener(MarkToolbarController listener) {
        this.markListener = listener;
    }

    @JavascriptInterface
    public void onMessage(String message) {
        MarkToolbarController listener = markListener;
        if (listener == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            String target = json.optString("target", "");
            if (TextUtils.isEmpty(target)) {
                return;
            }
            switch (target.toUpperCase()) {
                case "LOADED":
                    listener.onScriptLoaded(json.optJSONObject("data"));
                    break;
                case "READY":
                    listener.setReady(json.optBoolean("data", false));
                    break;
                case "STYLES":
                    JSONArray styles = json.optJSONArray("data");
                    listener.setStyles(styles != null ? styles : new JSONArray());
                    break;
                case "KEYBOARD":
                    listener.onKeyboard(json.optBoolean("data", false));
                    break;
                case "MARKDOWN":
                    listener.setMarkdown(json.isNull("data") ? "" : json.optString("data", ""));
                    break;
                default:
                    listener.onBridgeMessage(target, json.isNull("data") ? "" : json.optString("data", ""));
                    break;
            }
        } catch (Exception e) {
        }
    }
}

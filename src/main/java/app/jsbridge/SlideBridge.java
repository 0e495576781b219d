/*
 * Takes JSON messages from a WebView page through onMessage and routes them to the registered
 * OnSlideListener. Each message has a top-level target (all, slide, element or font) that picks a
 * dispatch method, plus a data object whose own target and string data are passed on. The dispatch
 * methods parse that string with Gson into beans where needed and call the matching listener
 * method. getInstance lazily creates one shared instance, and a listener must be set first,
 * because every dispatch method returns silently without one. Exceptions are caught and ignored,
 * so a malformed message is dropped.
 */
package app.jsbridge;

import listener.OnSlideListener;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SlideBridge {
    /**
     * Created on the first getInstance call; the field is public, so it can also be assigned
     * directly.
     */
    public static SlideBridge instance;
    public OnSlideListener slideListener;

    public static SlideBridge getInstance() {
        if (instance == null) {
            instance = new SlideBridge();
        }
        return instance;
    }

    /**
     * Document-wide events: 'mode' is parsed into a HandleModeBean, while 'json', 'handle',
     * 'pptx', 'image' and 'pdf' hand the raw string to their listener method unchanged; any other
     * target is ignored.
     */
    public final void dispatchAll(String target, String json) {
        if (slideListener == null) {
            return;
        }
        try {
            if (target.equals("mode")) {
                HandleModeBean data = null;
                // An empty payload still notifies the listener, with null data.
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    data = gson.fromJson(json, HandleModeBean.class);
                }
                slideListener.onModeChanged(data);
            } else if (target.equals("json")) {
                slideListener.onSlideJsonReceived(json);
            } else if (target.equals("handle")) {
                slideListener.onJsAction(json);
            } else if (target.equals("pptx")) {
                slideListener.onPptxBase64Received(json);
            } else if (target.equals("image")) {
                slideListener.onBase64Received(json);
            } else if (target.equals("pdf")) {
                slideListener.savePdfFromBase64(json);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Element events: 'select' yields an ElementBean and 'attrs' an ElementAttrsBean, each null
     * when the payload is empty; other targets are ignored.
     */
    public final void dispatchElement(String target, String json) {
        if (slideListener == null) {
            return;
        }
        try {
            if (target.equals("select")) {
                ElementBean data = null;
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    data = gson.fromJson(json, ElementBean.class);
                }
                slideListener.onElementSelected(data);
            } else if (target.equals("attrs")) {
                ElementAttrsBean data = null;
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    data = gson.fromJson(json, ElementAttrsBean.class);
                }
                slideListener.onElementAttrsChanged(data);
            }
        } catch (Exception e) {
        }
    }

    public final void dispatchFont(String target, String json) {
        if (slideListener == null) {
            return;
        }
        try {
            if (target.equals("fonts")) {
                // Starts as an empty list, so an empty payload reports no fonts rather than null;
                // a non-empty payload replaces it with Gson's result.
                List<FontBean> data = new ArrayList<>();
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the List<FontBean> element type, so
                    // Gson builds FontBean objects rather than generic maps.
                    data = gson.fromJson(json, new TypeToken<List<FontBean>>() {
                    }.getType());
                }
                slideListener.onFontsLoaded(data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only 'paste' is recognised and the payload is unused; this method has no try block, so its
     * exceptions reach the catch in onMessage.
     */
    public final void dispatchSlide(String target, String json) {
        if (slideListener == null) {
            return;
        }
        if (target.equals("paste")) {
            slideListener.onPasteRequested();
        }
    }

    /**
     * The annotation exposes this method to page JavaScript; WebView calls it on its own bridge
     * thread rather than the main thread, so the listener callbacks run on that thread too.
     */
    @JavascriptInterface
    public void onMessage(String message) {
        try {
            // Expected shape, e.g. {"target":"element","data":{"target":"select","data":"{...}"}}:
            // the inner data is read with getString and parsed again by the dispatch method.
            JSONObject json = new JSONObject(message);
            if (json.has("target")) {
                String target = json.getString("target");
                if (!TextUtils.isEmpty(target)) {
                    JSONObject data = null;
                    if (json.has("data")) {
                        data = json.getJSONObject("data");
                    }
                    // If the message has no data object, data stays null and the has call below
                    // throws, so the catch at the end drops the message.
                    if (target.equals("all")) {
                        String targetData = "";
                        if (data.has("target")) {
                            targetData = data.getString("target");
                        }
                        // An empty or missing inner target skips dispatch, while a missing inner
                        // data is passed on as an empty string.
                        if (!TextUtils.isEmpty(targetData)) {
                            String contentData = "";
                            if (data.has("data")) {
                                contentData = data.getString("data");
                            }
                            dispatchAll(targetData, contentData);
                        }
                    } else if (target.equals("slide")) {
                        String targetData = "";
                        if (data.has("target")) {
                            targetData = data.getString("target");
                        }
                        if (!TextUtils.isEmpty(targetData)) {
                            String contentData = "";
                            if (data.has("data")) {
                                contentData = data.getString("data");
                            }
                            dispatchSlide(targetData, contentData);
                        }
                    } else if (target.equals("element")) {
                        String targetData = "";
                        if (data.has("target")) {
                            targetData = data.getString("target");
                        }
                        if (!TextUtils.isEmpty(targetData)) {
                            String contentData = "";
                            if (data.has("data")) {
                                contentData = data.getString("data");
                            }
                            dispatchElement(targetData, contentData);
                        }
                    } else if (target.equals("font")) {
                        String targetData = "";
                        if (data.has("target")) {
                            targetData = data.getString("target");
                        }
                        if (!TextUtils.isEmpty(targetData)) {
                            String contentData = "";
                            if (data.has("data")) {
                                contentData = data.getString("data");
                            }
                            dispatchFont(targetData, contentData);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier listener; passing null turns every dispatch into a no-op.
     */
    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }
}

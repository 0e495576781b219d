/*
 * Turns editor actions into JSON messages for the slide page and queues them for delivery. Each
 * public action builds a JsDataBean, usually through one of the build*Bean helpers, which tag it
 * with a target (command, shape, create, handle, setting, config or image) and wrap a typed
 * payload; mode, paste, fonts and order messages set target and data directly. The bean is
 * serialized with Gson and passed to executeScript with a routing name (element, all or slide).
 * executeScript Base64-encodes the JSON on a shared worker thread and hands an exec call to
 * dispatchScript in the parent class.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.JsActionBean;
import cc.norsavio.slidelib.bean.JsCommandBean;
import cc.norsavio.slidelib.bean.JsConfigBean;
import cc.norsavio.slidelib.bean.JsCreateElementBean;
import cc.norsavio.slidelib.bean.JsDataBean;
import cc.norsavio.slidelib.bean.JsSettingBean;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SlideWebView extends SlideWebViewAbstract {

    /**
     * Static, so every instance shares this one worker thread, and tasks from different views also
     * run one at a time in submission order.
     */
    private static final ExecutorService SCRIPT_EXECUTOR = Executors.newSingleThreadExecutor();

    public SlideWebView(Context context) {
        super(context);
    }

    public SlideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With a null value, buildCommandBean leaves the command's value unset, so only the command
     * name is sent.
     */
    public void applyBold() {
        JsDataBean bean = buildCommandBean("bold", null);
        executeScript("element", new Gson().toJson(bean));
    }

    public void requestCursorPosition() {
        // buildCommandBean treats an empty string like null, so this command is also sent without
        // a value.
        JsDataBean bean = buildCommandBean("cursorposition", "");
        executeScript("element", new Gson().toJson(bean));
    }

    public void increaseFontSize() {
        JsDataBean bean = buildCommandBean("fontsize-add", null);
        executeScript("element", new Gson().toJson(bean));
    }

    public void decreaseFontSize() {
        JsDataBean bean = buildCommandBean("fontsize-reduce", null);
        executeScript("element", new Gson().toJson(bean));
    }

    public void increaseIndent() {
        // The signed strings +1 and -1 pick the direction for the same indent command, which
        // decreaseIndent also uses.
        JsDataBean bean = buildCommandBean("indent", "+1");
        executeScript("element", new Gson().toJson(bean));
    }

    public void applyEmphasis() {
        JsDataBean bean = buildCommandBean("em", null);
        executeScript("element", new Gson().toJson(bean));
    }

    public void decreaseIndent() {
        JsDataBean bean = buildCommandBean("indent", "-1");
        executeScript("element", new Gson().toJson(bean));
    }

    public void applyStrikethrough() {
        JsDataBean bean = buildCommandBean("strikethrough", null);
        executeScript("element", new Gson().toJson(bean));
    }

    public void applyUnderline() {
        JsDataBean bean = buildCommandBean("underline", null);
        executeScript("element", new Gson().toJson(bean));
    }

    /**
     * The result may be any object, which Gson serializes as the action value; a null result
     * leaves the value unset. Unlike the formatting commands, this message is routed to all rather
     * than element.
     */
    public void sendUpdate(String commandType, Object result) {
        JsDataBean bean = buildHandleBean("update", commandType, result);
        executeScript("all", new Gson().toJson(bean));
    }

    public void insertImage(String id, String src) {
        // The image source becomes the element value. The id is set only when it is non-empty, so
        // the empty ids passed for line, shape and text are left out.
        JsDataBean bean = buildCreateElementBean("image", src, id);
        executeScript("element", new Gson().toJson(bean));
    }

    public void insertLine(String style) {
        JsDataBean bean = buildCreateElementBean("line", style, "");
        executeScript("element", new Gson().toJson(bean));
    }

    public void insertShape(String style) {
        JsDataBean bean = buildCreateElementBean("shape", style, "");
        executeScript("element", new Gson().toJson(bean));
    }

    public void insertText(int fontSize) {
        // The font size is sent as a plain number string, so 24 becomes "24", unlike setFontSize,
        // which appends px.
        JsDataBean bean = buildCreateElementBean("text", String.valueOf(fontSize), "");
        executeScript("element", new Gson().toJson(bean));
    }

    // The JSON payload is Base64-encoded so it can be passed safely inside the quoted JS call.
    public void executeScript(final String target, final String script) {
        // Encoding runs on a single background thread, so calls reach dispatchScript in call order.
        SCRIPT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty payload is passed through unencoded, and string concatenation
                // turns a null into the text null inside the exec call.
                String data = script;
                if (!TextUtils.isEmpty(data)) {
                    // NO_WRAP keeps the output on one line, and the Base64 alphabet has no quote
                    // characters, so the result fits between the single quotes of the exec call.
                    data = Base64.encodeToString(script.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                // dispatchScript keeps retrying until the page has loaded, so calls made before
                // the page is ready are delivered later rather than dropped.
                dispatchScript("exec('" + target + "','" + data + "')");
            }
        });
    }

    /**
     * Unlike the String-valued builders, this one checks data only against null, so an empty
     * string is still set as the value; notifyLoaded passes "", which is therefore sent.
     */
    public final JsDataBean buildHandleBean(String action, String type, Object data) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("handle");

        JsActionBean action_bean = new JsActionBean();
        action_bean.setAction(action);
        action_bean.setType(type);
        if (data != null) {
            action_bean.setValue(data);
        }
        bean.setData(action_bean);
        return bean;
    }


    /**
     * Both null and empty values are skipped through TextUtils.isEmpty, so the command then goes
     * out with no value.
     */
    public final JsDataBean buildCommandBean(String command, String value) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("command");

        JsCommandBean command_bean = new JsCommandBean();
        command_bean.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            command_bean.setValue(value);
        }
        bean.setData(command_bean);
        return bean;
    }

    /**
     * The only caller here, setKeyboardStatus, passes a number converted to a string, which is
     * never empty, so the value is always set on that path.
     */
    public final JsDataBean buildConfigBean(String key, String value) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("config");

        JsConfigBean config_bean = new JsConfigBean();
        config_bean.setKey(key);
        if (!TextUtils.isEmpty(value)) {
            config_bean.setValue(value);
        }
        bean.setData(config_bean);
        return bean;
    }

    /**
     * The value is set even when it is null or empty; only the id is optional.
     */
    public final JsDataBean buildCreateElementBean(String type, String src, String id) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("create");

        JsCreateElementBean element_bean = new JsCreateElementBean();
        element_bean.setType(type);
        element_bean.setValue(src);
        if (!TextUtils.isEmpty(id)) {
            element_bean.setId(id);
        }
        bean.setData(element_bean);
        return bean;
    }

    /**
     * Reuses JsCommandBean under the image target. The result and the id are each skipped when
     * they are empty.
     */
    public final JsDataBean buildImageBean(String command, String result, String id) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("image");

        JsCommandBean image_bean = new JsCommandBean();
        image_bean.setCommand(command);
        if (!TextUtils.isEmpty(result)) {
            image_bean.setValue(result);
        }

        if (!TextUtils.isEmpty(id)) {
            image_bean.setId(id);
        }
        bean.setData(image_bean);
        return bean;
    }

    /**
     * Accepts any object, such as a Boolean or a String. A null value, for example a null Boolean
     * passed to setPreview, leaves the value unset.
     */
    public final JsDataBean buildSettingBean(String key, Object value) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("setting");

        JsSettingBean setting_bean = new JsSettingBean();
        setting_bean.setKey(key);
        if (value != null) {
            setting_bean.setValue(value);
        }
        bean.setData(setting_bean);
        return bean;
    }

    /**
     * Shape messages share JsCommandBean with text commands and differ only in their target.
     * Colour, style, width, fill and opacity for both shapes and lines go through here.
     */
    public final JsDataBean buildShapeBean(String command, String value) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("shape");

        JsCommandBean command_bean = new JsCommandBean();
        command_bean.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            command_bean.setValue(value);
        }
        bean.setData(command_bean);
        return bean;
    }

    /**
     * Mode messages put the mode name straight into data instead of a nested bean; editor, player
     * and preview are the names sent.
     */
    public void setEditorMode() {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("mode");
        bean.setData("editor");
        executeScript("all", new Gson().toJson(bean));
    }

    public void setPlayerMode() {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("mode");
        bean.setData("player");
        executeScript("all", new Gson().toJson(bean));
    }

    public void setAlign(String value) {
        JsDataBean bean = buildCommandBean("align", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setBorderColor(String value) {
        JsDataBean bean = buildShapeBean("color", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setBorderStyle(String value) {
        JsDataBean bean = buildShapeBean("style", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setBorderWidth(int width) {
        JsDataBean bean = buildShapeBean("width", String.valueOf(width));
        executeScript("element", new Gson().toJson(bean));
    }

    public void setBulletList(String value) {
        JsDataBean bean = buildCommandBean("bulletList", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setFill(String url) {
        JsDataBean bean = buildShapeBean("fill", url);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setFontColor(String color) {
        JsDataBean bean = buildCommandBean("color", color);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setFontName(String value) {
        JsDataBean bean = buildCommandBean("fontname", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setFontSize(int size) {
        // The size gets a px suffix, so 18 becomes "18px".
        JsDataBean bean = buildCommandBean("fontsize", size + "px");
        executeScript("element", new Gson().toJson(bean));
    }

    public void setHistoryRestore(Boolean restore) {
        JsDataBean bean = buildSettingBean("restore", restore);
        executeScript("all", new Gson().toJson(bean));
    }

    public void setKeyboardStatus(int keyboard_status) {
        // Concatenating with "" turns the int into a string, so 1 becomes "1". The result is sent
        // as a config message to all.
        JsDataBean bean = buildConfigBean("keyboardstatus", keyboard_status + "");
        executeScript("all", new Gson().toJson(bean));
    }

    public void setLineColor(String value) {
        JsDataBean bean = buildShapeBean("color", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setLineHeight(float lineHeight) {
        // String.valueOf on a float always includes a decimal part, so 1.5f gives "1.5" and 2f
        // gives "2.0".
        JsDataBean bean = buildCommandBean("lineheight", String.valueOf(lineHeight));
        executeScript("element", new Gson().toJson(bean));
    }

    public void setLineStyle(String value) {
        JsDataBean bean = buildShapeBean("style", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setLineWidth(int width) {
        JsDataBean bean = buildShapeBean("width", String.valueOf(width));
        executeScript("element", new Gson().toJson(bean));
    }

    public void setOpacity(int opacity) {
        JsDataBean bean = buildShapeBean("opacity", String.valueOf(opacity));
        executeScript("element", new Gson().toJson(bean));
    }

    public void setOrderList(String value) {
        JsDataBean bean = buildCommandBean("orderedList", value);
        executeScript("element", new Gson().toJson(bean));
    }

    public void setParagraphSpace(int space) {
        JsDataBean bean = buildCommandBean("paragraphspace", String.valueOf(space));
        executeScript("element", new Gson().toJson(bean));
    }

    public void setPasteSlide(String content) {
        JsDataBean bean = new JsDataBean();
        // Paste is the only message routed to slide. The content goes into data as a raw string
        // and is encoded together with the rest of the bean.
        bean.setTarget("paste");
        bean.setData(content);
        executeScript("slide", new Gson().toJson(bean));
    }

    public void setPreview(Boolean preview) {
        JsDataBean bean = buildSettingBean("preview", preview);
        executeScript("all", new Gson().toJson(bean));
    }

    public void setPreviewMore(Boolean preview_more) {
        JsDataBean bean = buildSettingBean("more", preview_more);
        executeScript("all", new Gson().toJson(bean));
    }

    public void setTitleBgColor(String color) {
        // A null or empty colour sends nothing at all, rather than a setting without a value.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        JsDataBean bean = buildSettingBean("bgcolor", color);
        executeScript("all", new Gson().toJson(bean));
    }

    public void setTitleIconHighlight(Boolean highlight) {
        JsDataBean bean = buildSettingBean("highlight", highlight);
        executeScript("all", new Gson().toJson(bean));
    }

    public void setWordSpace(int space) {
        JsDataBean bean = buildCommandBean("wordspace", String.valueOf(space));
        executeScript("element", new Gson().toJson(bean));
    }


    public void setPreviewMode() {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("mode");
        bean.setData("preview");
        executeScript("all", new Gson().toJson(bean));
    }

    public void save(String commandType, Map<String, String> data) {
        // Gson serializes the map as a JSON object in the action value.
        JsDataBean bean = buildHandleBean("save", commandType, data);
        executeScript("all", new Gson().toJson(bean));
    }

    public void load(String commandType, Object value) {
        JsDataBean bean = buildHandleBean("load", commandType, value);
        executeScript("all", new Gson().toJson(bean));
    }

    public void setFonts(List<FontBean> fonts) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("fonts");
        // Gson serializes the font list as a JSON array in data.
        bean.setData(fonts);
        executeScript("all", new Gson().toJson(bean));
    }

    public void notifyLoaded() {
        JsDataBean bean = buildHandleBean("loaded", "", "");
        executeScript("all", new Gson().toJson(bean));
    }


    public void setOrder(String order) {
        JsDataBean bean = new JsDataBean();
        // Order is sent to element, with the order string placed directly in data.
        bean.setTarget("order");
        bean.setData(order);
        executeScript("element", new Gson().toJson(bean));
    }

    public void replaceElement(String id, String path) {
        // The new path goes into the value, and the id selects the element to replace; an empty id
        // leaves the id unset.
        JsDataBean bean = buildImageBean("replace", path, id);
        executeScript("element", new Gson().toJson(bean));
    }
}

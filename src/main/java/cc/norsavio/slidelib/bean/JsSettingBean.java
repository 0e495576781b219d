package cc.norsavio.slidelib.bean;

/**
 * Setting sent to the page (restore, preview, more, bgcolor, highlight).
 */
public class JsSettingBean {
    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

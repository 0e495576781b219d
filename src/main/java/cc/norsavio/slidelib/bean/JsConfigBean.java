package cc.norsavio.slidelib.bean;

/**
 * Config entry sent to the page, such as keyboardstatus.
 */
public class JsConfigBean {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

package cc.norsavio.slidelib.bean;

/**
 * Handle request sent to the page: action (save, load, update, loaded), type and value.
 */
public class JsActionBean {
    private String action;
    private String type;
    private Object value;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

package cc.norsavio.slidelib.bean;

/**
 * Element to create on the page: type (image, line, shape, text), value and id.
 */
public class JsCreateElementBean {
    private String type;
    private String value;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

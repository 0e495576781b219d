package cc.norsavio.slidelib.bean;

/**
 * Mode message from the page: type is editor, player or preview; action is switch or complete.
 */
public class HandleModeBean {
    private String type;
    private String action;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

package cc.norsavio.slidelib.bean;

/**
 * Element command sent to the page: command name, its value and the target element id.
 */
public class JsCommandBean {
    private String command;
    private String value;
    private String id;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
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

/*
 * Pairs a target string with a payload of any type; readers must cast data back to its real class.
 */
package cc.norsavio.slidelib.bean;

public class JsDataBean {
    private String target;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getTarget() {
        return target;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}

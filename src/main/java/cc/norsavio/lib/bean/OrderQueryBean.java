/*
 * Another response wrapper, pairing an OrderBean in data with msg and stateCode. It only stores
 * what the setters receive, so data is null and stateCode is 0 by default.
 */
package cc.norsavio.lib.bean;

public class OrderQueryBean {
    private OrderBean data;
    private String msg;
    private int stateCode;

    public OrderBean getData() {
        return data;
    }

    public void setData(OrderBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

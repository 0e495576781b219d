/*
 * Wraps an OrderBean payload with a msg string and an int stateCode. Until set, stateCode reads 0
 * and data and msg read null.
 */
package cc.norsavio.lib.bean;

public class OrderCreateBean {

    private OrderBean data;
    private String msg;
    private int stateCode;

    public OrderBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(OrderBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

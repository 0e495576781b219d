/*
 * Has the same shape as the other response wrappers: an OrderBean in data plus msg and stateCode,
 * with no logic. An unset stateCode reads 0 and unset data reads null.
 */
package cc.norsavio.lib.bean;

public class OrderDetailsBean {
    private  OrderBean data;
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

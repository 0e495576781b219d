/*
 * Response wrapper carrying a DocBean in data together with msg and stateCode. It only stores
 * values, so unset data is null and an unset stateCode reads 0.
 */
package cc.norsavio.lib.bean;

public class RecoverDocBean {
    private DocBean data;
    private String msg;
    private int stateCode;

    public DocBean getData() {
        return data;
    }

    public void setData(DocBean data) {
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

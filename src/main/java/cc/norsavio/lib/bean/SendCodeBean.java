/*
 * Response wrapper carrying a CodeBean in data together with msg and stateCode. The class adds no
 * checks, so an unset stateCode reads 0 and unset data is null.
 */
package cc.norsavio.lib.bean;

public class SendCodeBean {
    private CodeBean data;
    private String msg;
    private int stateCode;

    public CodeBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(CodeBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

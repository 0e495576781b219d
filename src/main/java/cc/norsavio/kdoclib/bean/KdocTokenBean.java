/*
 * Response envelope of the token exchange call: a numeric state code, a message and the issued
 * AccessTokenBean, set by setters and returned unchanged.
 */
package cc.norsavio.kdoclib.bean;

public class KdocTokenBean {
    private int stateCode;
    private String msg;
    private AccessTokenBean data;

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public AccessTokenBean getData() {
        return data;
    }

    public void setData(AccessTokenBean data) {
        this.data = data;
    }
}

/*
 * Carries just an int status code and a message; the other response wrappers here repeat both
 * fields instead of extending this class.
 */
package cc.norsavio.lib.bean;

public class CommonBean {

    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

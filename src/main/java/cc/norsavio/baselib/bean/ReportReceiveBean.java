/*
 * Pairs a ReportBean with a message and an integer state code, with plain getters and setters and
 * no checks.
 */
package cc.norsavio.baselib.bean;

public class ReportReceiveBean {
    private ReportBean data;
    private String msg;
    /**
     * A primitive int, so an unset state code reads as 0, while unset data and msg read as null.
     */
    private int stateCode;

    public ReportBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(ReportBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

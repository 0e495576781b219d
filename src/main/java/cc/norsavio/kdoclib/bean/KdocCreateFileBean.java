/*
 * Response envelope of the file creation call: a numeric state code, a message and the created
 * file record, set by setters and returned unchanged.
 */
package cc.norsavio.kdoclib.bean;

public class KdocCreateFileBean {

    private int stateCode;
    private String msg;
    private KdocFileBean data;

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(KdocFileBean data) {
        this.data = data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public KdocFileBean getData() {
        return data;
    }

}

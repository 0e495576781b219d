/*
 * Response envelope of the file link call: a numeric state code, a message and the file record
 * carrying link_url, set by setters and returned unchanged.
 */
package cc.norsavio.kdoclib.bean;

public class KdocFileLinkBean {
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

/*
 * Response envelope of the download URL call: a numeric state code, a message and a
 * KdocDownloadBean payload, set by setters and returned unchanged.
 */
package cc.norsavio.kdoclib.bean;

public class KdocDownloadUrlBean {
    private int stateCode;
    private String msg;
    private KdocDownloadBean data;

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(KdocDownloadBean data) {
        this.data = data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public KdocDownloadBean getData() {
        return data;
    }
}

/*
 * Pairs a status code and message with one DocBean in data, in the same shape as CreateDocBean and
 * DeleteDocBean.
 */
package cc.norsavio.lib.bean;

public class DocDetailsBean {
    private int stateCode;
    private String msg;
    /**
     * Null until setData runs, so check it before reading document fields.
     */
    private DocBean data;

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

    public DocBean getData() {
        return data;
    }

    public void setData(DocBean data) {
        this.data = data;
    }
}

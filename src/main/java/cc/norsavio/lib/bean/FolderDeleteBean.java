/*
 * Pairs a status code and message with one FolderBean in data, in the same shape as
 * FolderCreateBean and FolderUpdateBean.
 */
package cc.norsavio.lib.bean;

public class FolderDeleteBean {
    private int stateCode;
    private String msg;
    /**
     * Null until setData runs, so check it before reading folder fields.
     */
    private FolderBean data;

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

    public FolderBean getData() {
        return data;
    }

    public void setData(FolderBean data) {
        this.data = data;
    }
}

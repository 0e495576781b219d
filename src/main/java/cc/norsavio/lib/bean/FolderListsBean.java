/*
 * Wraps a list of FolderBean entries with an int status code and message, as the list counterpart
 * of the single-folder wrappers.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class FolderListsBean {
    private int stateCode;
    private String msg;
    /**
     * setData keeps the caller's list reference, and the field is null until set.
     */
    private List<FolderBean> data;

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

    public List<FolderBean> getData() {
        return data;
    }

    public void setData(List<FolderBean> data) {
        this.data = data;
    }
}

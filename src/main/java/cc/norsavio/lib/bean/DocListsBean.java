/*
 * Wraps a list of DocBean records with an int status code and message; it is the list counterpart
 * of DocDetailsBean.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class DocListsBean {
    private int stateCode;
    private String msg;
    /**
     * setData keeps the caller's list reference, and the field is null until set.
     */
    private List<DocBean> data;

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

    public List<DocBean> getData() {
        return data;
    }

    public void setData(List<DocBean> data) {
        this.data = data;
    }
}

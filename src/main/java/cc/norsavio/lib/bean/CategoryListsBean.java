/*
 * Wraps a list of CategoryBean entries with an int status code and message, in the same shape as
 * BannerListsBean.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class CategoryListsBean {

    private int stateCode;
    private String msg;
    /**
     * Null until setData runs; the status code defaults to 0 and the message to null when no
     * setter has been called.
     */
    private List<CategoryBean> data;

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

    public List<CategoryBean> getData() {
        return data;
    }

    public void setData(List<CategoryBean> data) {
        this.data = data;
    }

}

/*
 * Wraps a list of BannerBean groups with the same int status code and message pair that CommonBean
 * carries, without extending it.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class BannerListsBean {

    private int stateCode;
    private String msg;
    /**
     * Null until setData runs; an empty list and a missing list are different states here.
     */
    private List<BannerBean> data;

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

    public List<BannerBean> getData() {
        return data;
    }

    public void setData(List<BannerBean> data) {
        this.data = data;
    }

}

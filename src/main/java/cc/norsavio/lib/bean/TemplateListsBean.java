/*
 * Response wrapper whose data is a list of TemplateBean. The getter returns the stored list
 * itself, which is null rather than empty when it was never set.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class TemplateListsBean {
    private List<TemplateBean> data;
    private String msg;
    private int stateCode;

    public List<TemplateBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<TemplateBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

/*
 * Response wrapper whose data is a TemplateInfoBean, not a TemplateBean, alongside msg and
 * stateCode. With no logic, unset data is null and an unset stateCode is 0.
 */
package cc.norsavio.lib.bean;

public class TemplateDownAddrBean {
    private  TemplateInfoBean data;
    private String msg;
    private int stateCode;

    public TemplateInfoBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(TemplateInfoBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

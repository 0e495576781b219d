/*
 * Response wrapper whose data is a single TemplateBean, alongside msg and stateCode. It only
 * stores values, so unset data is null and an unset stateCode reads 0.
 */
package cc.norsavio.lib.bean;

public class TemplateDetailsBean {
    private TemplateBean data;
    private String msg;
    private int stateCode;

    public TemplateBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(TemplateBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

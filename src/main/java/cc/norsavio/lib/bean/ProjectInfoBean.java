/*
 * Response wrapper whose data is the whole ProjectConfBean, next to msg and stateCode. It has no
 * logic, so data stays null and stateCode stays 0 until the setters run.
 */
package cc.norsavio.lib.bean;

public class ProjectInfoBean {
    private ProjectConfBean data;
    private String msg;
    private int stateCode;

    public ProjectConfBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(ProjectConfBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

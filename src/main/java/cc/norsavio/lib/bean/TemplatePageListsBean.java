package cc.norsavio.lib.bean;

/**
 * Response envelope; stateCode 200 with msg "success" marks a good reply, and data can be null
 * otherwise.
 */
public class TemplatePageListsBean {

    /**
     * data : {}
     * msg : success
     * stateCode : 200
     */

    private TemplateBean data;   // 模板数据
    /**
     * Holds "success" on a good reply.
     */
    private String msg;         // 响应消息
    private int stateCode;      // 响应状态

    /**
     * 获得模板数据
     * @return 模板数据
     */
    public TemplateBean getData() {
        // Check stateCode before using this; it may be null on failure.
        return data;
    }

    /**
     * 获取消息
     * @return 消息
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 获取状态码
     * @return 状态码
     */
    public int getStateCode() {
        return stateCode;
    }

    /**
     * 设置模板数据
     * @param data 模板数据
     */
    public void setData(TemplateBean data) {
        this.data = data;
    }

    /**
     * 设置消息
     * @param msg 消息
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 设置状态码
     * @param stateCode 状态码
     */
    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

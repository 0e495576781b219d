package cc.norsavio.lib.bean;

/**
 * @ClassName: UpdateDocBean
 * @Description: 文档信息
 */
public class UpdateDocBean {

    /**
     * data : {}
     * msg : success
     * stateCode : 200
     */

    private DocBean data;      // 文档信息
    /**
     * Null unless the reply succeeded.
     */
    private String msg;         // 消息
    /**
     * 200 marks success; check this before reading data.
     */
    private int stateCode;      // 状态码

    /**
     * 获取文档数据
     * @return 文档数据
     */
    public DocBean getData() {
        // Check stateCode before using this value.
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
     * 设置文档数据
     * @param data 文档数据
     */
    public void setData(DocBean data) {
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

package cc.norsavio.lib.bean;

/**
 * @ClassName: WithdrawBean
 * @Description: 撤回
 */
public class WithdrawBean {

    /**
     * msg :
     * stateCode : 200
     */

    private String msg;             // 消息
    /**
     * 200 marks success; there is no data payload.
     */
    private int stateCode;          // 状态码

    /**
     * 获取消息
     * @return 消息
     */
    public String getMsg() {
        // May be an empty string even on success.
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

package cc.norsavio.lib.bean;

/**
 * @ClassName: UserRewardBean
 * @Description: 用户打赏
 */
public class UserRewardBean {

    /**
     * data : {}
     * msg : success
     * stateCode : 200
     */

    private UserBean data;      // 数据
    /**
     * Holds "success" on a good reply.
     */
    private String msg;         // 消息
    /**
     * 200 marks success.
     */
    private int stateCode;      // 状态

    /**
     * 获取用户数据
     * @return 用户数据
     */
    public UserBean getData() {
        // Returns UserBean, the same type a login reply carries.
        return data;
    }

    /**
     * 获取响应消息
     * @return 响应消息
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 获取响应码
     * @return 响应码
     */
    public int getStateCode() {
        return stateCode;
    }

    /**
     * 设置用户数据
     * @param data 用户数据
     */
    public void setData(UserBean data) {
        this.data = data;
    }

    /**
     * 设置响应信息
     * @param msg 响应信息
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 设置响应码
     * @param stateCode 响应码
     */
    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}

package cc.norsavio.lib.bean;

/**
 * @ClassName: UserLoginBean
 * @Description: 用户登录信息
 */
public class UserLoginBean {

    /**
     * data : {}
     * msg : success
     * stateCode : 200
     */

    private UserBean data;      // 用户数据
    /**
     * Holds "success" on a good reply.
     */
    private String msg;         // 响应信息
    /**
     * 200 marks success.
     */
    private int stateCode;      // 响应码

    /**
     * 获取用户信息
     * @return 用户信息
     */
    public UserBean getData() {
        // Null on a failed login.
        return data;
    }

    /**
     * 获取响应信息
     * @return 响应信息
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
     * 设置用户信息
     * @param data 用户信息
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

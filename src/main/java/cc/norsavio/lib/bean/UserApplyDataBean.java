package cc.norsavio.lib.bean;

/**
 * @ClassName: UserApplyDataBean
 * @Description: 用户申领信息
 */
public class UserApplyDataBean {

    /**
     * data : {}
     * msg : success
     * stateCode : 200
     */

    private UserApplyBean data;    // 数据
    /**
     * Holds "success" on a good reply.
     */
    private String msg;             // 信息
    /**
     * 200 marks success.
     */
    private int stateCode;          // 状态码

    /**
     * 获取领取数据
     * @return 领取数据
     */
    public UserApplyBean getData() {
        // May be null; check stateCode first.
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
     * 设置申领数据
     * @param data 数据
     */
    public void setData(UserApplyBean data) {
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

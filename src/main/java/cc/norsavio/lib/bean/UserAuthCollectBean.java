package cc.norsavio.lib.bean;

/*
 * @ClassName: UserAuthCollectBean
 * @Description: 用户授权收藏
 */
public class UserAuthCollectBean {

    /**
     * data : {}
     * msg : success
     * stateCode : 200
     */

    private UserCollectBean data;   // 数据
    /**
     * Holds "success" on a good reply.
     */
    private String msg;             // 消息
    /**
     * 200 marks success.
     */
    private int stateCode;          // 状态码

    /**
     * 获取授权收藏数据
     * @return 授权收藏数据
     */
    public UserCollectBean getData() {
        // May be null when the reply failed.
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
     * 设置收藏授权数据
     * @param data 数据
     */
    public void setData(UserCollectBean data) {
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

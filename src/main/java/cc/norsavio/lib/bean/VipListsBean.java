package cc.norsavio.lib.bean;

import java.util.List;

/**
 * @ClassName: VipListsBean
 * @Description: VIP列表
 */
public class VipListsBean {

    /**
     * data : [{},{},{},{},{},{},{},{},{},{}]
     * msg : success
     * stateCode : 200
     */

    private List<VipBean> data;     // VIP 列表
    /**
     * Holds "success" on a good reply.
     */
    private String msg;             // 消息
    /**
     * 200 marks success.
     */
    private int stateCode;          // 状态码

    /**
     *  获取VIP列表
     * @return 列表数据
     */
    public List<VipBean> getData() {
        // The sample holds ten objects; the list may be null.
        return data;
    }

    /**
     * 获取信息
     * @return 信息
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
     * 设置VIP列表
     * @param vipListsBean 列表
     */
    public void setData(List<VipBean> vipListsBean) {
        // The parameter name differs from the field, but it still fills data.
        this.data = vipListsBean;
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

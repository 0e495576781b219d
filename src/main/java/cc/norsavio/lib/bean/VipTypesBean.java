package cc.norsavio.lib.bean;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: VipTypesBean
 * @Description: VIP类型
 */
public class VipTypesBean {

    /**
     * data : {"11":[2,3,4,5,6,7,8,9,10,12]}
     * msg : success
     * stateCode : 200
     */
    private Map<Integer, List<Integer>> data;           // 类型
    /**
     * Holds "success" on a good reply.
     */
    private String msg;                                 // 信息
    /**
     * 200 marks success.
     */
    private int stateCode;                              // 状态码

    /**
     * 获取VIP类型数据
     * @return VIP类型数据
     */
    public Map<Integer, List<Integer>> getData() {
        // JSON object keys are strings such as "11"; the Integer key type depends on the parser
        // converting them, so look up with Integer keys.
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
     * 设置VIP类型数据
     * @param data VIP类型数据
     */
    public void setData(Map<Integer, List<Integer>> data) {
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

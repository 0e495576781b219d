package cc.norsavio.lib.bean;

import java.util.List;

/**
 * @ClassName: TemplateThemeListsBean
 * @Description: 模板主题列表信息
 */
public class TemplateThemeListsBean {

    /**
     * data : [{"categoryItemId":0,"id":8,"name":"全部作品","rec":1,"recTime":1641779304450,"status":0},{"categoryItemId":0,"id":5,"name":"端午节","rec":1,"recTime":1573374303000,"status":0},{"categoryItemId":0,"id":4,"name":"春节专集","rec":1,"recTime":1552613836000,"status":0},{"categoryItemId":0,"id":3,"name":"通知","rec":1,"recTime":1632450902000,"status":0},{"categoryItemId":0,"id":2,"name":"新媒体","rec":0,"status":0},{"categoryItemId":0,"id":1,"name":"公益行业","rec":1,"recTime":1573374285000,"status":0}]
     * msg : success
     * stateCode : 200
     */

    private List<TemplateThemeBean> data;   // 分类列表数据
    /**
     * Themes arrive in server order; null when the key is absent.
     */
    private String msg;                     // 响应信息
    /**
     * 200 on success.
     */
    private int stateCode;                  // 状态码

    /**
     * 获取模板主题列表数据
     * @return 模板主题列表数据
     */
    public List<TemplateThemeBean> getData() {
        // Returns the stored list itself, not a copy.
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
     * 设置模板列表数据
     * @param data 模板列表数据
     */
    public void setData(List<TemplateThemeBean> data) {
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
     * 设置响应状态码
     * @param stateCode 状态码
     */
    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

}

package cc.norsavio.lib.bean;

/**
 * @ClassName: TemplatePageDataBean
 * @Description: 模板页面信息
 */
public class TemplatePageDataBean {

    /**
     * background : {}
     * elements : pagejson/7305/63d0ab67326a0eb7819b80e9727df549.json.txt
     * id : 7305
     * remark :
     */

    private TemplatePageBackgroundBean background;      // 背景信息
    /**
     * A relative path to a JSON text file, not the element data itself; it must be fetched on its
     * own.
     */
    private String elements;                            // 元素信息
    /**
     * A string here, while other page beans use int ids; parse it only if it is numeric.
     */
    private String id;                                  // ID
    /**
     * The sample sends an empty string.
     */
    private String remark;                              // 备注

    /**
     * 获取页面背景
     * @return 页面背景
     */
    public TemplatePageBackgroundBean getBackground() {
        // Null when the response sends no background object.
        return background;
    }

    /**
     * 获取元素JSON文件链接
     * @return 元素JSON文件链接
     */
    public String getElements() {
        return elements;
    }

    /**
     * 获取ID
     * @return ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获取备注
     * @return 备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置页面背景
     * @param background 页面背景
     */
    public void setBackground(TemplatePageBackgroundBean background) {
        this.background = background;
    }

    /**
     * 设置页面详情链接
     * @param elements 元素JSON文件链接
     */
    public void setElements(String elements) {
        this.elements = elements;
    }

    /**
     * 设置ID
     * @param id ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置备注
     * @param remark 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}

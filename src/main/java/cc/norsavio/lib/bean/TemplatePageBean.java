package cc.norsavio.lib.bean;

/**
 * @ClassName: TemplatePageBean
 * @Description: 模板页面实体类
 */
public class TemplatePageBean {

    /**
     * id : 35
     * k : aRSt3uW8
     * nodeNum : 3
     * slide : /media/album/horizontal/dc97b28303199f96b92eaee393a48e9b.jpg
     * type : 0
     */

    private int id;             // 模板ID
    /**
     * The sample value is an opaque short key; keep it as a string and do not parse it.
     */
    private String k;           // 模板key
    /**
     * The getter's comment calls this a page number, but the field holds the child-node count from
     * the response.
     */
    private int nodeNum;        // 子节点数
    /**
     * The sample is a site-relative path, so callers must prefix a host before loading it.
     */
    private String slide;       // 展示图
    /**
     * A primitive int, so an absent type reads as 0, the same value the sample carries.
     */
    private int type;           // 类型

    /**
     * 获取 ID
     * @return ID
     */
    public int getId() {
        return id;
    }

    /**
     * 获取key
     * @return key
     */
    public String getK() {
        return k;
    }

    /**
     * 获取页码
     * @return 页码
     */
    public int getNodeNum() {
        return nodeNum;
    }

    /**
     * 获取展示图链接
     * @return 展示图链接
     */
    public String getSlide() {
        return slide;
    }

    /**
     * 获取类型
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置ID
     * @param id id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置key
     * @param k key
     */
    public void setK(String k) {
        this.k = k;
    }

    /**
     * 设置页码
     * @param nodeNum 页码
     */
    public void setNodeNum(int nodeNum) {
        this.nodeNum = nodeNum;
    }

    /**
     * 设置展示图
     * @param slide 展示图
     */
    public void setSlide(String slide) {
        this.slide = slide;
    }

    /**
     * 设置类型
     * @param type 类型
     */
    public void setType(int type) {
        this.type = type;
    }
}

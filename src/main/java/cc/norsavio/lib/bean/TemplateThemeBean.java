package cc.norsavio.lib.bean;

/**
 * @ClassName: TemplateThemeBean
 * @Description: 模板主题信息
 */
public class TemplateThemeBean {

    /**
     * categoryItemId : 0
     * id : 8
     * name : 全部作品
     * rec : 1
     * recTime : 1641779304450
     * status : 0
     */

    private int categoryItemId;             // 所属分类id
    /**
     * The sample list puts id 8 ("全部作品") first, so the order is not by id.
     */
    private int id;                         // 主题ID
    private String name;                    // 主题名称
    /**
     * 1 means recommended; the sample also uses 0.
     */
    private int rec;                        // 是否推荐 1 推荐
    /**
     * Epoch milliseconds; 1641779304450 is a 13-digit value. It is absent when rec is 0 and then
     * reads as 0.
     */
    private long recTime;                   // 推荐时间戳
    /**
     * The sample uses 0 for themes that are shown.
     */
    private int status;                     // 是否展示

    /**
     * 获取所属分类id
     * @return 所属分类id
     */
    public int getCategoryItemId() {
        // The sample always carries 0 here.
        return categoryItemId;
    }

    /**
     * 获取ID
     * @return ID
     */
    public int getId() {
        return id;
    }

    /**
     * 获取主题名称
     * @return 主题名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取推荐状态
     * @return 推荐状态
     */
    public int getRec() {
        return rec;
    }

    /**
     * 获取推荐时间
     * @return 推荐时间
     */
    public long getRecTime() {
        // Returns 0 when the response omitted recTime.
        return recTime;
    }

    /**
     * 获取展示状态
     * @return 展示状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置所属分类ID
     * @param categoryItemId 所属分类ID
     */
    public void setCategoryItemId(int categoryItemId) {
        this.categoryItemId = categoryItemId;
    }

    /**
     * 设置主题ID
     * @param id 主题id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置主题名称
     * @param name 主题名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置推荐状态
     * @param rec 推荐状态
     */
    public void setRec(int rec) {
        this.rec = rec;
    }

    /**
     * 设置推荐时间
     * @param recTime 推荐时间
     */
    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    /**
     * 设置展示状态
     * @param status 展示状态
     */
    public void setStatus(int status) {
        this.status = status;
    }
}

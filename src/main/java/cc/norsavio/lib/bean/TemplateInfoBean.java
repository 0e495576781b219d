/*
 * Holds the detail record of one template, reached from TemplateBean.getInfo and as the data of
 * TemplateDownAddrBean. Its fields are plain values: int ids, type codes and counters, descriptive
 * strings, two address strings and a nested UserApplyBean. No method parses, validates or derives
 * anything, so text such as scale, size, colors or format is returned exactly as set.
 */
package cc.norsavio.lib.bean;

public class TemplateInfoBean {
    private int id;
    /**
     * templateId is a separate int from id. Nothing here checks that it matches the id of the
     * TemplateBean holding this record.
     */
    private int templateId;
    private int origType;
    private int extType;
    /**
     * scale and size are kept as strings, not numbers, so any comparison or arithmetic on them
     * requires the caller to parse them first.
     */
    private String scale;
    private String size;
    private int pageNum;
    private String colors;
    private String format;
    private String description;
    private int shareNum;
    private String code;
    /**
     * downAddr and videoAddr are plain strings that are null until set and are never checked for
     * form here.
     */
    private String downAddr;
    private String videoAddr;
    private int buyNum;
    /**
     * Both this class and TemplateBean have an apply field of type UserApplyBean. The two are
     * independent references, and setting one does not update the other.
     */
    private UserApplyBean apply;

    public UserApplyBean getApply() {
        return apply;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public String getCode() {
        return code;
    }

    public String getColors() {
        return colors;
    }

    public String getDescription() {
        return description;
    }

    public String getDownAddr() {
        return downAddr;
    }

    public int getExtType() {
        return extType;
    }

    public String getFormat() {
        return format;
    }

    public int getId() {
        return id;
    }

    public int getOrigType() {
        return origType;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getScale() {
        return scale;
    }

    public int getShareNum() {
        return shareNum;
    }

    public String getSize() {
        return size;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getVideoAddr() {
        return videoAddr;
    }

    public void setApply(UserApplyBean apply) {
        this.apply = apply;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownAddr(String downAddr) {
        this.downAddr = downAddr;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrigType(int origType) {
        this.origType = origType;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setVideoAddr(String videoAddr) {
        this.videoAddr = videoAddr;
    }
}

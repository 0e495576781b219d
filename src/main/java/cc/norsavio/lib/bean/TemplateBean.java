/*
 * Describes one template as plain fields: scalar ids, counters and flags, text and image fields,
 * and nested beans for apply, collect and info. It also holds lists of pages, master pages,
 * connections and recommended templates. No method computes or checks anything; each getter
 * returns the stored value or reference. Because recommends holds TemplateBean itself, one
 * template can carry others to whatever depth the setter calls build. It is the payload type of
 * TemplateDetailsBean and TemplateListsBean and is returned by OrderBean.getTemplate.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class TemplateBean {
    private int id;

    public int getId() {
        return id;
    }

    public int getBroNum() {
        return broNum;
    }

    public int getCategoryItemId() {
        return categoryItemId;
    }

    public int getColNum() {
        return colNum;
    }

    public int getEditType() {
        return editType;
    }

    public int getRec() {
        return rec;
    }

    public long getRecTime() {
        return recTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public List<String> getImages() {
        return images;
    }

    public UserApplyBean getApply() {
        return apply;
    }

    public UserCollectBean getCollect() {
        return collect;
    }

    public TemplateInfoBean getInfo() {
        return info;
    }

    /**
     * Each TemplateConnPageBean in this list holds templateId, masterId and pageId ints. Nothing
     * here checks them against this template's id or against the entries in masters and pages.
     */
    public List<TemplateConnPageBean> getConns() {
        return conns;
    }

    public List<TemplatePageBean> getMasters() {
        return masters;
    }

    public List<TemplatePageBean> getPages() {
        return pages;
    }

    /**
     * The list element type is this class, so a recommended template can itself hold recommends.
     * The getter returns the stored list rather than a copy, and it is null until set.
     */
    public List<TemplateBean> getRecommends() {
        return recommends;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBroNum(int broNum) {
        this.broNum = broNum;
    }

    public void setCategoryItemId(int categoryItemId) {
        this.categoryItemId = categoryItemId;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setApply(UserApplyBean apply) {
        this.apply = apply;
    }

    public void setCollect(UserCollectBean collect) {
        this.collect = collect;
    }

    public void setInfo(TemplateInfoBean info) {
        this.info = info;
    }

    public void setConns(List<TemplateConnPageBean> conns) {
        this.conns = conns;
    }

    public void setMasters(List<TemplatePageBean> masters) {
        this.masters = masters;
    }

    public void setPages(List<TemplatePageBean> pages) {
        this.pages = pages;
    }


    public void setRecommends(List<TemplateBean> recommends) {
        this.recommends = recommends;
    }

    /**
     * These fields are declared after the accessors that use them. Java resolves instance fields
     * by name regardless of where they are declared.
     */
    private int broNum;
    private int categoryItemId;
    private int colNum;
    private int editType;
    private int rec;
    /**
     * recTime is the only long scalar here, while the other ids and counters are int, so it can
     * hold values beyond 2147483647 that they cannot.
     */
    private long recTime;
    private int status;
    private String title;
    private int useNum;
    private String imgUrl;
    private float price;
    private List<String> images;
    private UserApplyBean apply;
    private UserCollectBean collect;
    private TemplateInfoBean info;
    private List<TemplateConnPageBean> conns;
    private List<TemplatePageBean> masters;
    private List<TemplatePageBean> pages;
    private List<TemplateBean> recommends;

}

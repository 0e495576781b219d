/*
 * Stores one connection record as four int ids (its own, a template, a master and a page) with
 * plain accessors. Nothing here checks that these ids exist, and each unset id reads 0.
 */
package cc.norsavio.lib.bean;

public class TemplateConnPageBean {
    private int id;
    private int templateId;
    private int masterId;
    private int pageId;

    public int getId() {
        return id;
    }

    public int getMasterId() {
        return masterId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }
}

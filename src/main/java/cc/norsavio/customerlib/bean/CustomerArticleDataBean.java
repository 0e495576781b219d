package cc.norsavio.customerlib.bean;

import java.io.Serializable;

/**
 * Goods card shown at the bottom of the chat page (sent as the goodsData JSON parameter).
 */
public class CustomerArticleDataBean implements Serializable {
    private int sendByUser;
    private String actionText;
    private String actionTextColor;
    private String title;
    private String desc;
    private String picture;
    private String note;
    private String url;

    public int getSendByUser() {
        return sendByUser;
    }

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getActionTextColor() {
        return actionTextColor;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

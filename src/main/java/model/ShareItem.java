package model;

/**
 * One entry of the ShareLinkView menu: icon, label and share type (0 WeChat, 1 timeline, 2 QQ,
 * 3 Qzone, 4 DingTalk, 999 system chooser).
 */
public class ShareItem {
    private int iconRes;
    private String title;
    private int type;

    public int getIconRes() { return iconRes; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}

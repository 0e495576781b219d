package model;

/**
 * Link to share (ShareLinkView): web page url with title, description and thumbnail, or a WeChat
 * mini-program page (path, thumbnail).
 */
public class ShareData {
    private String title;
    private String url;
    private String imageUrl;
    private String description;
    private String miniProgramPath;
    private String miniProgramThumbUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getMiniProgramPath() { return miniProgramPath; }
    public void setMiniProgramPath(String miniProgramPath) { this.miniProgramPath = miniProgramPath; }
    public String getMiniProgramThumbUrl() { return miniProgramThumbUrl; }
    public void setMiniProgramThumbUrl(String miniProgramThumbUrl) { this.miniProgramThumbUrl = miniProgramThumbUrl; }
}

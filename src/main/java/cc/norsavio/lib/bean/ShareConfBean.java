/*
 * Holds three string settings for the share section of ProjectConfBean. The class never checks or
 * joins them, so each starts null and returns exactly what its setter stored, including null or
 * empty text.
 */
package cc.norsavio.lib.bean;

public class ShareConfBean {
    private String  shareUrl;
    private String  templateMpPath;
    private String  templateUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTemplateMpPath() {
        return templateMpPath;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTemplateMpPath(String templateMpPath) {
        this.templateMpPath = templateMpPath;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }
}

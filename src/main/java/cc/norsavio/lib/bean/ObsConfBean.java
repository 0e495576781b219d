/*
 * Holds a flat set of configuration values, reached from ProjectConfBean through its obs field, as
 * plain fields with getters and setters and no logic between them. Most values are strings that
 * the class never checks or joins, and the only number is confidence. Nothing is computed on read
 * or write, so a value is whatever the last setter call stored.
 */
package cc.norsavio.lib.bean;

public class ObsConfBean {
    /**
     * Every String field starts null, and the setters accept null or empty text without complaint,
     * so callers must check before building anything from these values.
     */
    private String imgBaseUrl;
    private String baseUrl;
    private String vioImgStyle;
    private String ossImgStyle;
    private String historyBaseUrl;
    private String backupsBaseUrl;
    private String categories;
    private String dataBaseUrl;
    /**
     * The only non-string field. As a primitive float it reads 0.0f until set, so a caller cannot
     * tell an unset value from an explicit zero.
     */
    private float confidence;
    private String imgBase64BaseUrl;
    private String serverBaseUrl;

    public String getBackupsBaseUrl() {
        return backupsBaseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCategories() {
        return categories;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getDataBaseUrl() {
        return dataBaseUrl;
    }

    public String getHistoryBaseUrl() {
        return historyBaseUrl;
    }

    public String getImgBase64BaseUrl() {
        return imgBase64BaseUrl;
    }

    public String getImgBaseUrl() {
        return imgBaseUrl;
    }

    public String getOssImgStyle() {
        return ossImgStyle;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public String getVioImgStyle() {
        return vioImgStyle;
    }

    public void setBackupsBaseUrl(String backupsBaseUrl) {
        this.backupsBaseUrl = backupsBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setDataBaseUrl(String dataBaseUrl) {
        this.dataBaseUrl = dataBaseUrl;
    }

    public void setHistoryBaseUrl(String historyBaseUrl) {
        this.historyBaseUrl = historyBaseUrl;
    }

    public void setImgBase64BaseUrl(String imgBase64BaseUrl) {
        this.imgBase64BaseUrl = imgBase64BaseUrl;
    }

    public void setImgBaseUrl(String imgBaseUrl) {
        this.imgBaseUrl = imgBaseUrl;
    }

    public void setOssImgStyle(String ossImgStyle) {
        this.ossImgStyle = ossImgStyle;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    public void setVioImgStyle(String vioImgStyle) {
        this.vioImgStyle = vioImgStyle;
    }
}

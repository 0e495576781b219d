package cc.norsavio.slideextlib.bean;

/**
 * One file to download: a type tag (e.g. FONT), the url, and the folder and file name to save to.
 */
public class FileDownBean {
    private String type;
    private String url;
    private String basePath;
    private String fileName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

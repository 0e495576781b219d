package cc.norsavio.kdoclib.bean;

/**
 * Data of the download-URL reply: the address the edited file is fetched from.
 */
public class KdocDownloadBean {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Holds a font family name together with a url string; both start null and are stored unchecked.
 */
package cc.norsavio.slidelib.bean;

public class FontBean {
    private String family;
    private String url;

    public String getFamily() {
        return family;
    }

    public String getUrl() {
        return url;
    }
    public void setFamily(String family) {
        this.family = family;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

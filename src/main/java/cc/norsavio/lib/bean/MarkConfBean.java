/*
 * Holds an int version number and three URL strings, all with plain getters and setters and no
 * logic between them.
 */
package cc.norsavio.lib.bean;

public class MarkConfBean {

    /**
     * An int that reads 0 until set, so 0 also means that no version was supplied.
     */
    private int versionMob;
    private String loadingImageUrl;
    /**
     * Kept separately from loadingImageUrl; setting one never fills in the other.
     */
    private String upLoadingImageUrl;
    private String vfsFontsUrl;

    public int getVersionMob() {
        return versionMob;
    }

    public void setVersionMob(int versionMob) {
        this.versionMob = versionMob;
    }

    public String getLoadingImageUrl() {
        return loadingImageUrl;
    }

    public void setLoadingImageUrl(String loadingImageUrl) {
        this.loadingImageUrl = loadingImageUrl;
    }

    public String getUpLoadingImageUrl() {
        return upLoadingImageUrl;
    }

    public void setUpLoadingImageUrl(String upLoadingImageUrl) {
        this.upLoadingImageUrl = upLoadingImageUrl;
    }

    public String getVfsFontsUrl() {
        return vfsFontsUrl;
    }

    public void setVfsFontsUrl(String vfsFontsUrl) {
        this.vfsFontsUrl = vfsFontsUrl;
    }

}

/*
 * Holds the sheet section of ProjectConfBean: two image address strings and an int versionMob,
 * with no logic between them.
 */
package cc.norsavio.lib.bean;

public class SheetConfBean {
    private String loadingImageUrl;
    private String upLoadingImageUrl;
    /**
     * This is a primitive int, so it reads 0 until set, and a caller cannot tell an unset value
     * from an explicit zero.
     */
    private int versionMob;

    public String getLoadingImageUrl() {
        return loadingImageUrl;
    }

    public String getUpLoadingImageUrl() {
        return upLoadingImageUrl;
    }

    public int getVersionMob() {
        return versionMob;
    }

    public void setLoadingImageUrl(String loadingImageUrl) {
        this.loadingImageUrl = loadingImageUrl;
    }

    public void setUpLoadingImageUrl(String upLoadingImageUrl) {
        this.upLoadingImageUrl = upLoadingImageUrl;
    }

    public void setVersionMob(int versionMob) {
        this.versionMob = versionMob;
    }
}

/*
 * Holds one URL string setting, which stays null until its setter assigns a value.
 */
package cc.norsavio.lib.bean;

public class AiConfBean {

    private String aipptGenerateImgUrl;

    public String getAipptGenerateImgUrl() {
        return aipptGenerateImgUrl;
    }

    public void setAipptGenerateImgUrl(String aipptGenerateImgUrl) {
        this.aipptGenerateImgUrl = aipptGenerateImgUrl;
    }
}

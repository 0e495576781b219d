/*
 * Holds the slide section of ProjectConfBean: an int versionMob and a list of font strings,
 * returned as the same list reference that was set.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class SlideConfBean {
    private int   versionMob;
    private List<String> fonts;

    public List<String> getFonts() {
        return fonts;
    }

    public int getVersionMob() {
        return versionMob;
    }

    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
    }

    public void setVersionMob(int versionMob) {
        this.versionMob = versionMob;
    }
}

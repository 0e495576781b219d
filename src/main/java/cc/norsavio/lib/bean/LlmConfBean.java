/*
 * Holds four LlmBean settings, one per named stage, each independent and null until set.
 */
package cc.norsavio.lib.bean;

public class LlmConfBean {

    /**
     * Each field is a separate reference; storing the same LlmBean in two fields makes them share
     * one object, so a change made through one getter shows through the other.
     */
    private LlmBean subject;
    private LlmBean language;
    private LlmBean outline;
    private LlmBean text;

    public LlmBean getSubject() {
        return subject;
    }

    public void setSubject(LlmBean subject) {
        this.subject = subject;
    }

    public LlmBean getLanguage() {
        return language;
    }

    public void setLanguage(LlmBean language) {
        this.language = language;
    }

    public LlmBean getOutline() {
        return outline;
    }

    public void setOutline(LlmBean outline) {
        this.outline = outline;
    }

    public LlmBean getText() {
        return text;
    }

    public void setText(LlmBean text) {
        this.text = text;
    }

}

/*
 * Pairs one matched text segment with the name of the glossary it matched; ModerationDetailBean
 * holds a list of these.
 */
package cc.norsavio.obslib.bean;

public class ModerationTextSegmentBean {
    private String segment;
    private String glossary_name;

    public String getSegment() {
        return segment;
    }

    public String getGlossary_name() {
        return glossary_name;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setGlossary_name(String glossary_name) {
        this.glossary_name = glossary_name;
    }
}

/*
 * Top-level verdict of a moderation check, with suggestion, label and category, plus a list of
 * ModerationDetailBean entries that break the verdict down.
 */
package cc.norsavio.obslib.bean;

import java.util.List;

public class ModerationReslutBean {

    private String suggestion;
    private String label;
    private String category;
    /**
     * Null until setDetails runs; each detail can carry its own text segments, giving a result,
     * detail, segment chain.
     */
    private List<ModerationDetailBean> details;

    public String getSuggestion() {
        return suggestion;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public List<ModerationDetailBean> getDetails() {
        return details;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDetails(List<ModerationDetailBean> details) {
        this.details = details;
    }

}

/*
 * Describes one finding within a moderation result: category, label, confidence score, suggestion
 * and the matched text segments. ModerationReslutBean keeps a list of these as its details.
 */
package cc.norsavio.obslib.bean;

import java.util.List;

public class ModerationDetailBean {
    private String category;
    private String label;
    /**
     * Defaults to 0.0 when never set, so an absent score cannot be told apart from a real zero.
     */
    private float confidence;
    private String suggestion;
    /**
     * Null when no segments were set; each element is a ModerationTextSegmentBean.
     */
    private List<ModerationTextSegmentBean> segments;

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public List<ModerationTextSegmentBean> getSegments() {
        return segments;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setSegments(List<ModerationTextSegmentBean> segments) {
        this.segments = segments;
    }
}

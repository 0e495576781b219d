/*
 * Carries an event type and a nested text payload for text moderation.
 */
package cc.norsavio.obslib.bean;

public class ModerationTextBean {
    private String event_type;
    private DataBean data;

    public String getEvent_type() {
        return event_type;
    }

    /**
     * Returns a fresh DataBean tied to this instance but does not store it; the caller must pass
     * it to setData, otherwise getData stays null.
     */
    public DataBean initData() {
        return new DataBean();
    }

    public DataBean getData() {
        return data;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each DataBean holds a reference to its outer ModerationTextBean
     * and can only be created through an outer instance, as initData does.
     */
    public class DataBean{
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }
}

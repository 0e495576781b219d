/*
 * Carries an event type, an image URL and a list of category strings for image moderation.
 */
package cc.norsavio.obslib.bean;

import java.util.List;

public class ModerationImageBean {
    private String event_type;
    private String url;
    /**
     * The list reference is stored as given; null and an empty list stay distinct.
     */
    private List<String> categories;

    public String getEvent_type() {
        return event_type;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}

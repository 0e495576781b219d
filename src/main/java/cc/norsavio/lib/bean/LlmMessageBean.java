package cc.norsavio.lib.bean;

/**
 * One chat message sent to the model: its role (system, user, assistant) and its text.
 */
public class LlmMessageBean {

    private String role;
    private String content;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

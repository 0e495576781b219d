package cc.norsavio.lib.bean;

/**
 * The message of one model reply choice: who wrote it and its text.
 */
public class ChoiceMessageBean {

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

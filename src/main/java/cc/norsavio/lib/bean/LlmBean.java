/*
 * Describes one model request setup: an endpoint, a model name, a platform, prompt text, a list of
 * LlmMessageBean messages and a long prompt token count, all with plain accessors.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class LlmBean {

    private String uri;
    private String model;
    private String platform;
    private String prompt;
    /**
     * setMessages keeps the caller's list reference, so later edits to that list show through
     * getMessages; it is null until set.
     */
    private List<LlmMessageBean> messages;
    /**
     * Stored exactly as given and never derived from prompt or messages, so it can disagree with
     * them; it defaults to 0.
     */
    private long promptTokens;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public List<LlmMessageBean> getMessages() {
        return messages;
    }

    public void setMessages(List<LlmMessageBean> messages) {
        this.messages = messages;
    }

    public long getPromptTokens() {
        return promptTokens;
    }

    public void setPromptTokens(long promptTokens) {
        this.promptTokens = promptTokens;
    }

}

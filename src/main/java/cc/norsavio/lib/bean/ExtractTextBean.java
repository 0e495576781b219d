package cc.norsavio.lib.bean;

import java.util.List;

/**
 * A chat-completion reply of the model: the answer choices and the token usage.
 */
public class ExtractTextBean {

    private List<ChoiceBean> choices;
    private UsageTokenBean usage;

    public List<ChoiceBean> getChoices() {
        return choices;
    }

    public void setChoices(List<ChoiceBean> choices) {
        this.choices = choices;
    }

    public UsageTokenBean getUsage() {
        return usage;
    }

    public void setUsage(UsageTokenBean usage) {
        this.usage = usage;
    }
}

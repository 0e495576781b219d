/*
 * Models one choice entry as a finish reason string, a long index and a ChoiceMessageBean payload.
 */
package cc.norsavio.lib.bean;

public class ChoiceBean {

    /**
     * Unlike the other fields, this one keeps an underscore, and its accessors use the same
     * spelling, so renaming it means renaming getFinish_reason and setFinish_reason too.
     */
    private String finish_reason;
    private long index;
    private ChoiceMessageBean message;

    public String getFinish_reason() {
        return finish_reason;
    }

    public void setFinish_reason(String finish_reason) {
        this.finish_reason = finish_reason;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public ChoiceMessageBean getMessage() {
        return message;
    }

    public void setMessage(ChoiceMessageBean message) {
        this.message = message;
    }
}

package cc.norsavio.lib.bean;

/**
 * The message of one model reply choice: who wrote it and its text, as in a message sent.
 */
public class ChoiceMessageBean extends LlmMessageBean {
}

package cc.norsavio.lib.bean;

/**
 * @ClassName: UsageTokenBean
 * @Description: 用量
 */
public class UsageTokenBean {

    /**
     * completion_tokens : 0
     * prompt_tokens : 0
     * total_tokens : 0
     */

    private long completion_tokens;         // 模型生成的补全内容用量
    /**
     * All three counts are long so that large running totals cannot overflow an int.
     */
    private long prompt_tokens;             // 用户输入文本用量
    /**
     * Holds whatever the server sends; nothing here checks that it equals prompt plus completion.
     */
    private long total_tokens;              // 总用量

    /**
     * 获取补全内容用量
     * @return 补全内容用量
     */
    public long getCompletion_tokens() {
        // Returns 0 when the field was absent.
        return completion_tokens;
    }

    /**
     * 获取用户输入文本用量
     * @return 用户输入文本用量
     */
    public long getPrompt_tokens() {
        return prompt_tokens;
    }

    /**
     * 总用量
     * @return 总用量
     */
    public long getTotal_tokens() {
        // Not computed locally; the server's value is returned as is.
        return total_tokens;
    }

    /**
     * 设置补全内容用量
     * @param completion_tokens 补全内容用量
     */
    public void setCompletion_tokens(long completion_tokens) {
        this.completion_tokens = completion_tokens;
    }

    /**
     * 设置用户输入文本用量
     * @param prompt_tokens 用户输入文本用量
     */
    public void setPrompt_tokens(long prompt_tokens) {
        this.prompt_tokens = prompt_tokens;
    }

    /**
     * 设置总用量
     * @param total_tokens 总用量
     */
    public void setTotal_tokens(long total_tokens) {
        this.total_tokens = total_tokens;
    }
}

package cc.norsavio.obslib.bean;

/**
 * Nested error of a Huawei content-moderation reply.
 */
public class ModerationErrorBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

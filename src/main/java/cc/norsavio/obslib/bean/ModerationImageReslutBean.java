/*
 * Wraps the outcome of an image moderation call: a ModerationReslutBean result or error
 * information, the latter both as a nested error object and as separate code and message strings.
 * Its field layout matches ModerationTextReslutBean.
 */
package cc.norsavio.obslib.bean;

public class ModerationImageReslutBean {
    private ModerationReslutBean result;
    private ModerationErrorBean error;
    /**
     * error_code and error_msg are independent of error; nothing here fills one from the other, so
     * a failure check may need to inspect both forms.
     */
    private String error_code;
    private String error_msg;

    public ModerationReslutBean getResult() {
        return result;
    }

    public ModerationErrorBean getError() {
        return error;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setResult(ModerationReslutBean result) {
        this.result = result;
    }

    public void setError(ModerationErrorBean error) {
        this.error = error;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}

/*
 * Holds the message, request id, code and a list of per-item error entries for the outcome of a
 * delete. All four are plain stored references with no defaults beyond null.
 */
package cc.norsavio.obslib.bean;

import java.util.List;

public class BaiduDeleteResultBean {
    private String message;
    private String requestId;
    private String code;
    /**
     * Stays null until setErrors runs; the getter returns the very list it was given, so changes
     * made through it show to every holder.
     */
    private List<BaiduDeleteErrorBean> errors;

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCode() {
        return code;
    }

    public List<BaiduDeleteErrorBean> getErrors() {
        return errors;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrors(List<BaiduDeleteErrorBean> errors) {
        this.errors = errors;
    }
}

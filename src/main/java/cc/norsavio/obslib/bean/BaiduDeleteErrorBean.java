package cc.norsavio.obslib.bean;

/**
 * One failed key of a Baidu BOS multi-object delete (errors[] of the reply).
 */
public class BaiduDeleteErrorBean {
    private String key;
    private String code;
    private String message;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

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

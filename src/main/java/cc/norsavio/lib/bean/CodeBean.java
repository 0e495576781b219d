package cc.norsavio.lib.bean;

/**
 * Result of an SMS code request; code is "ok" when the code was sent.
 */
public class CodeBean {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

package cc.norsavio.lib.bean;

/**
 * SMS settings from the project config: the sending platform, the signature and the template id.
 */
public class SmsConfBean {

    private String platform;
    private String sign;
    private int template;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }
}

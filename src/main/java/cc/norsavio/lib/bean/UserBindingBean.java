package cc.norsavio.lib.bean;

/**
 * The account's phone binding: the bound mobile number and the password (masked by the server).
 */
public class UserBindingBean {

    private String mobile;
    private String pwd;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}

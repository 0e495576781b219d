/*
 * Holds an access key, a secret, a security token and two forms of expiry; HuaweiTokenBean keeps
 * one of these as its credential.
 */
package cc.norsavio.obslib.bean;

public class HuaweiIAMBean {
    private String access;
    private String secret;
    private String securitytoken;
    /**
     * The two expiry fields coexist, one numeric and one text; nothing here derives one from the
     * other, so setting one leaves the other at its old value (0 or null by default).
     */
    private long expiration;
    private String expires_at;

    public String getAccess() {
        return access;
    }

    public String getSecret() {
        return secret;
    }

    public String getSecuritytoken() {
        return securitytoken;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSecuritytoken(String securitytoken) {
        this.securitytoken = securitytoken;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }
}

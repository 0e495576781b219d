/*
 * Carries one set of access credentials (key id, key secret, security token) together with the
 * endpoint, bucket and base URL they apply to, as a mutable bean with a getter and setter per
 * field. Nothing is checked or computed: each setter stores its argument as given, so nulls, empty
 * strings and any numbers pass through unchanged, and fields can be filled and read in any order.
 */
package cc.norsavio.obslib.bean;

public class AliOssStsTokenBean {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * expiration is a long while tempExpireIn is an int; the two are separate fields and nothing
     * in this class relates one to the other, checks their units or keeps them in step.
     */
    private long expiration;
    private int tempExpireIn;
    private String endpoint;
    private String bucket;
    private String baseUrl;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getTempExpireIn() {
        return tempExpireIn;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setTempExpireIn(int tempExpireIn) {
        this.tempExpireIn = tempExpireIn;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}

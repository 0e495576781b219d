/*
 * Aggregates the values for one session: a nested credential object, four HuaweiBucketBean slots
 * (backups, history, img, data), base URLs for moderation and IAM, a token string, a project id,
 * an endpoint and two expiry values. Nested beans are held by reference, so getCredential or
 * getImg returns the same object that was set and edits to it show through this bean. No slot is
 * created here; each stays null until its setter runs, so readers must check for null before
 * reaching into nested fields.
 */
package cc.norsavio.obslib.bean;

public class HuaweiTokenBean {

    private HuaweiIAMBean credential;
    /**
     * The four bucket slots share one type but are distinct fields; a slot never set returns null
     * rather than an empty HuaweiBucketBean.
     */
    private HuaweiBucketBean backups;
    private HuaweiBucketBean history;
    private HuaweiBucketBean img;
    private HuaweiBucketBean data;
    private String moderationBaseUrl;
    private String iamBaseUrl;
    private String token;
    private String projectId;
    private String endpoint;
    /**
     * expireIn (int) and expiration (long) are separate from the credential's own expiration; none
     * of the three is kept in step by this class.
     */
    private int expireIn;
    private long expiration;

    public HuaweiIAMBean getCredential() {
        return credential;
    }

    public HuaweiBucketBean getBackups() {
        return backups;
    }

    public HuaweiBucketBean getHistory() {
        return history;
    }

    public HuaweiBucketBean getImg() {
        return img;
    }

    public HuaweiBucketBean getData() {
        return data;
    }

    public String getModerationBaseUrl() {
        return moderationBaseUrl;
    }

    public String getIamBaseUrl() {
        return iamBaseUrl;
    }

    public String getToken() {
        return token;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setCredential(HuaweiIAMBean credential) {
        this.credential = credential;
    }

    public void setBackups(HuaweiBucketBean backups) {
        this.backups = backups;
    }

    public void setHistory(HuaweiBucketBean history) {
        this.history = history;
    }

    public void setImg(HuaweiBucketBean img) {
        this.img = img;
    }

    public void setData(HuaweiBucketBean data) {
        this.data = data;
    }

    public void setModerationBaseUrl(String moderationBaseUrl) {
        this.moderationBaseUrl = moderationBaseUrl;
    }

    public void setIamBaseUrl(String iamBaseUrl) {
        this.iamBaseUrl = iamBaseUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }
}

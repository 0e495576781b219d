/*
 * Pairs a bucket name with its base URL; HuaweiTokenBean holds four of these, each set and read on
 * its own.
 */
package cc.norsavio.obslib.bean;

public class HuaweiBucketBean {
    private String bucket;
    private String baseUrl;

    public String getBucket() {
        return bucket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}

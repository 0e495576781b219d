/*
 * Groups an access key, a signing key, a timestamp, an expiry span, an endpoint and base URL, a
 * date string and an auth version string into a mutable bean. Each setter stores its argument
 * unchanged and each getter returns it, so the object does no signing or date handling itself;
 * whatever fills it must keep timestamp, expire_in and date consistent.
 */
package cc.norsavio.obslib.bean;

public class BaiduBosAuthBean {

    /**
     * Field and accessor names keep their underscores as they stand, so anything that binds by
     * accessor name sees, for example, getAccess_key; renaming a field or accessor changes that
     * bound name.
     */
    private String access_key;
    private String signing_key;
    private long timestamp;
    private long expire_in;
    private String end_point;
    private String base_url;
    private String date;
    private String bce_auth_version;

    public String getAccess_key() {
        return access_key;
    }

    public String getSigning_key() {
        return signing_key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public String getEnd_point() {
        return end_point;
    }

    public String getBase_url() {
        return base_url;
    }

    public String getDate() {
        return date;
    }

    public String getBce_auth_version() {
        return bce_auth_version;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public void setSigning_key(String signing_key) {
        this.signing_key = signing_key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public void setEnd_point(String end_point) {
        this.end_point = end_point;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setBce_auth_version(String bce_auth_version) {
        this.bce_auth_version = bce_auth_version;
    }
}

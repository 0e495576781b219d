/*
 * Mutable holder for an access token and its metadata, used as the data of both the token and
 * refresh responses. The snake_case field names are the keys a name-based JSON mapper matches, so
 * renaming a field changes which response key fills it. Nothing here combines expires_in with
 * stamptime; any expiry check belongs to callers.
 */
package cc.norsavio.kdoclib.bean;

public class AccessTokenBean {
    private String access_token;

    private long expires_in;

    private long stamptime;

    private String appid;

    private String openid;

    private String refresh_token;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public void setStamptime(long stamptime) {
        this.stamptime = stamptime;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public long getStamptime() {
        return stamptime;
    }

    public String getAppid() {
        return appid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}

/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken (the QQ SDK is not served by
 * the Maven registry): the app id and the login's access token, expiry and openid.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private final String appId;
    private String accessToken;
    private long expiresAtMillis;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the token's lifetime in seconds, as a login response gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                seconds = Long.parseLong(expiresIn.trim());
            } catch (NumberFormatException e) {
                seconds = 0;
            }
        }
        expiresAtMillis = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
    }

    /** A token and an openid are set and the token has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && (expiresAtMillis == 0 || System.currentTimeMillis() < expiresAtMillis);
    }
}

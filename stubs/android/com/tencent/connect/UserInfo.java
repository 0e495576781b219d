/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo (the QQ SDK is not served by the
 * Maven registry): fetches the logged-in user's QQ profile from the Open API user/get_user_info
 * and hands the JSON (nickname, figureurl, gender, ...) to the listener.
 */
package com.tencent.connect;

import android.content.Context;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || token.getAccessToken() == null || token.getOpenId() == null) {
            listener.onError(new UiError(-1, "not logged in to QQ", null));
            return;
        }
        String url = Uri.parse(USER_INFO_URL).buildUpon()
                .appendQueryParameter("access_token", token.getAccessToken())
                .appendQueryParameter("oauth_consumer_key", token.getAppId())
                .appendQueryParameter("openid", token.getOpenId())
                .appendQueryParameter("format", "json")
                .build().toString();
        OpenApiRequest.get(url, listener);
    }
}

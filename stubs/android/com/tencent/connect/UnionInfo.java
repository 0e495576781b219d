/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.UnionInfo (the QQ SDK is not served by
 * the Maven registry): asks the Open API oauth2.0/me for the token's client_id, openid and unionid
 * and hands that JSON to the listener.
 */
package com.tencent.connect;

import android.content.Context;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UnionInfo {

    private static final String ME_URL = "https://graph.qq.com/oauth2.0/me";

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        if (token == null || token.getAccessToken() == null) {
            listener.onError(new UiError(-1, "not logged in to QQ", null));
            return;
        }
        String url = Uri.parse(ME_URL).buildUpon()
                .appendQueryParameter("access_token", token.getAccessToken())
                .appendQueryParameter("unionid", "1")
                .build().toString();
        OpenApiRequest.get(url, listener);
    }
}

/*
 * Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.message.SendAuth
 * (the DingTalk SDK is not served by the Maven registry): DingTalk's sign-in answer, with the
 * authorisation code and the state the request carried.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public final class SendAuth {

    /** The type number the app checks for a sign-in answer. */
    private static final int TYPE_SEND_AUTH = 100;

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE_SEND_AUTH;
        }
    }
}

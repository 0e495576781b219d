/*
 * Stand-in for the DingTalk share SDK's
 * com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD (the DingTalk SDK is not served
 * by the Maven registry): the request that shares a message and its response.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public final class SendMessageToDD {

    /** The stand-in's own type number for a message share. */
    private static final int TYPE_SEND_MESSAGE = 1;

    private SendMessageToDD() {
    }

    public static class Req extends BaseReq {
        public DDMediaMessage mMediaMessage;

        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }
    }
}

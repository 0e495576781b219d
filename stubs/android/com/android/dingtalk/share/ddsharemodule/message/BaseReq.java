/*
 * Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.message.BaseReq
 * (the DingTalk SDK is not served by the Maven registry): a request to or from DingTalk.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseReq {

    public abstract int getType();
}

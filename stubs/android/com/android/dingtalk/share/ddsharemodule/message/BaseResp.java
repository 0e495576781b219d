/*
 * Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.message.BaseResp
 * (the DingTalk SDK is not served by the Maven registry): DingTalk's answer to a request.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseResp {
    public int mErrCode;
    public String mErrStr;

    public abstract int getType();
}

/*
 * Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.IDDShareApi (the
 * DingTalk SDK is not served by the Maven registry).
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {

    /** Whether the DingTalk app is on the device. */
    boolean isDDAppInstalled();

    /** Sends req to DingTalk; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Reads a DingTalk callback intent and tells handler; false when intent is not one. */
    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}

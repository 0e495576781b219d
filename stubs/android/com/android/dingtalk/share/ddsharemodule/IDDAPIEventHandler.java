/*
 * Stand-in for the DingTalk share SDK's
 * com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler (the DingTalk SDK is not served by
 * the Maven registry): receives requests and responses DingTalk sends back to the app.
 */
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public interface IDDAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

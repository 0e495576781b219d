package app.plugin;

import android.content.Context;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

/**
 * IntentHandler backed by the DingTalk share SDK: requests go out through IDDShareApi.sendReq,
 * DingTalk's replies come back through handleIntent (request -> onSuccess, response -> onFailure).
 */
public class DDShareHandler implements IntentHandler {

    private final IDDShareApi api;

    public DDShareHandler(Context context, String appId, boolean isDebug) {
        this.api = DDShareApiFactory.createDDShareApi(context, appId, isDebug);
    }

    @Override
    public boolean handleIntent(Intent intent, DDShareCallback callback) {
        return api.handleIntent(intent, new IDDAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                if (callback != null) {
                    callback.onSuccess(req);
                }
            }

            @Override
            public void onResp(BaseResp resp) {
                if (callback != null) {
                    callback.onFailure(resp);
                }
            }
        });
    }

    @Override
    public boolean handleEvent(BaseReq e) {
        return api.sendReq(e);
    }

    @Override
    public boolean isReady() {
        return api.isDDAppInstalled();
    }
}

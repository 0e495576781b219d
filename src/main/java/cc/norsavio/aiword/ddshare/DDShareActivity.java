/*
 * Receives DingTalk share SDK callbacks. onCreate builds an API object and hands it the launching
 * intent with this activity as the event handler, so the parsed message comes back to onReq or
 * onResp. onResp then finishes the activity, so the screen stays open only for that one callback.
 */
package cc.norsavio.aiword.ddshare;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    public IDDShareApi ddApi;

    @Override
    public void onReq(BaseReq dDShareRequest) {
    }

    @Override
    public void onResp(BaseResp shareBaseMessage) {
        final int type = shareBaseMessage.getType();
        if (shareBaseMessage.getType() == 100 && shareBaseMessage instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) shareBaseMessage;
        }
        // 处理完回调后关闭页面
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ddApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_ID", false);
            // If creating the API or parsing the intent throws, the error is only logged, onResp
            // never runs and nothing here calls finish.
            ddApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

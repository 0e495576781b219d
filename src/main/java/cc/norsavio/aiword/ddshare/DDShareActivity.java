package cc.norsavio.aiword.ddshare;

import android.app.Activity;
import android.os.Bundle;

import ddshare.DDShareApi;
import ddshare.DDShareCallback;
import ddshare.DDShareFactory;

import ddmessage.DDShareBaseMessage;
import ddmessage.DDShareRequest;
import ddmessage.DDShareTextMessage;

/**
 * Receives the DingTalk share SDK callback and exists only to handle one result before closing.
 */
public class DDShareActivity extends Activity implements DDShareCallback {

    public DDShareApi ddApi;

    @Override
    public void onReq(DDShareRequest dDShareRequest) {
    }

    @Override
    public void onResp(DDShareBaseMessage shareBaseMessage) {
        final int type = shareBaseMessage.type;
        if (shareBaseMessage.getType() == 100 && shareBaseMessage instanceof DDShareTextMessage) {
            DDShareTextMessage resp = (DDShareTextMessage) shareBaseMessage;
        }
        // 处理完回调后关闭页面
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If creation or intent handling throws, the error is only printed, ddApi may stay
            // null, and the activity is not finished here.
            ddApi = DDShareFactory.create(this, "YOUR_DINGTALK_APP_ID", false);
            ddApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

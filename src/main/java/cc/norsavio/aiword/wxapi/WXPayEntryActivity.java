package cc.norsavio.aiword.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import common.AppConstants;

/**
 * WeChat's callback screen for the pay requests OrderPayActivity, RechargeVipActivity and
 * SlideEditorActivity send: handles the intent as WXEntryActivity does, sets AppConstants.payReturn,
 * so the paying screen queries the order on its next resume (the server decides whether it was
 * paid), then closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppConstants.payReturn = true;
        }
        finish();
    }
}

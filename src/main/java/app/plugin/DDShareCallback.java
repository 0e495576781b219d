/*
 * Callback for a share outcome: onSuccess receives the request, and onFailure receives the
 * response.
 */
package app.plugin;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface DDShareCallback {

    void onSuccess(BaseReq request);

    void onFailure(BaseResp exception);
}

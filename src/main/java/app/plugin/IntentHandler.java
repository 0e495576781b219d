package app.plugin;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

/**
 * The boolean return values tell the caller whether this handler accepted the intent or request.
 */
public interface IntentHandler {

    /**
     * 处理外部intent
     *
     * @param intent   外部intent
     * @param callback 回调
     *
     * @return 该intentHandler能否处理这个intent
     */
    boolean handleIntent(Intent intent, DDShareCallback callback);

    /**
     * 处理请求
     *
     * @param e 请求
     */
    boolean handleEvent(BaseReq e);

    boolean isReady();
}

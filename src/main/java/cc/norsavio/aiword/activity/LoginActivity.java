/*
 * Signs the user in through QQ, WeChat or a separate account screen, each allowed only after the
 * agreement icon is toggled on. QQ authorisation arrives in onComplete(), which may chain
 * user-info and union-id requests and caches their results per openid before loginWithQq() builds
 * the parameter map. WeChat returns an auth code through AppConstants, which onPageResume() sends.
 * Both paths go through requestLogin() to the login API, and onSuccess() posts the body to the
 * handler, which stores the user, switches the local database user and closes the screen. Message
 * 10002 is the common path that dismisses the loading popup on failures.
 */
package cc.norsavio.aiword.activity;

import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.doc.RequestHeaders;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.AppConstants;
import common.UserSession;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.image2.AppPrefs;

import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements IUiListener so the QQ SDK reports login, user-info and union-id results to the same
 * onComplete, onError and onCancel methods.
 */
public class LoginActivity extends BaseActivity implements IUiListener {

    public RelativeLayout accountLoginLayout, wxLoginLayout;
    public LinearLayout agreeLayout;
    public ImageView agreeCheck, qqLoginButton;
    public TextView privacyText, protocolText;
    public Tencent qqAuth;
    public IWXAPI wxApi;
    /**
     * Profile JSON from the QQ user-info call or the disk cache; null means it still has to be
     * fetched.
     */
    public JSONObject qqUserInfo;
    /**
     * An empty unionId means it is not yet known; openId is the key for both cache entries.
     */
    public String unionId, openId;
    public Message message;
    /**
     * Set when a WeChat auth request is sent, so the next resume knows to check its outcome.
     */
    public Boolean wxLoginPending = false;
    public UserLoginBean loginResult;

    /**
     * Built with the looper of the thread that creates the activity, so both message kinds run on
     * that thread. 10002 only dismisses the loading popup; 20001 carries a UserLoginBean.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 10002:
                    dismissLoadingPopup();
                    break;
                case 20001:
                    loginResult = (UserLoginBean) msg.obj;
                    if (loginResult != null) {
                        ToastUtils.show(LoginActivity.this, loginResult.getMsg());
                        // Only state code 0 with data continues; any other result just shows its
                        // msg and falls through to dismissing the popup.
                        if (loginResult.getStateCode() == 0 && loginResult.getData() != null) {
                            // A data status of 0 marks a disabled account: stored user info is
                            // cleared, and the dialog of type 20001 lets onDialogConfirm open
                            // customer service.
                            if (loginResult.getData().getStatus() != 0) {
                                UserSession.user = loginResult.getData();
                                DocDbManager.getInstance(LoginActivity.this).addUser(
                                        UserSession.user.getUnionid(),
                                        UserSession.user.getNickname(),
                                        UserSession.user.getInfo() != null ? UserSession.user.getInfo().getImgUrl() : null,
                                        UserSession.user.getType()
                                );
                                // addUser followed by switchUser makes this account the current
                                // local database user before its JSON is saved to preferences.
                                DocDbManager.getInstance(LoginActivity.this).switchUser(UserSession.user.getUnionid());
                                AppPrefs.setUserInfo(LoginActivity.this, new Gson().toJson(loginResult.getData()));
                                afterLoginSuccess();
                                // Closing waits 150 ms, and afterLoginSuccess may already have
                                // started the binding screen by then.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 150);
                            } else {
                                AppPrefs.setUserInfo(LoginActivity.this, "");
                                showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服",
                                        "取消", "联系客服", Color.parseColor("#fd3456"), 20001);
                            }
                        }
                    }
                    // Sent after every 20001 result, success or not, so the loading popup closes.
                    sendEmptyMessage(10002);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        wxLoginLayout = findViewById(R.id.rlWxLogin);
        accountLoginLayout = findViewById(R.id.rlAccountLogin);
        agreeLayout = findViewById(R.id.llAgreeProtocol);
        agreeCheck = findViewById(R.id.ivAgreeProtocol);
        protocolText = findViewById(R.id.tvProtocol);
        privacyText = findViewById(R.id.tvPrivacy);
        qqLoginButton = findViewById(R.id.ivQQLogin);
    }

    // 统一的同意图标切换逻辑
    public final void toggleAgreement() {
        // The tag holds the state before this toggle; the icon shows the new state, then the tag
        // flips.
        Boolean isAgreed = agreeCheck.getTag() != null ? (Boolean) agreeCheck.getTag() : false;
        agreeCheck.setImageResource(isAgreed ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        agreeCheck.setTag(!isAgreed);
    }

    /**
     * Reads loginResult, so it is only valid after the handler has stored a non-null result with
     * data.
     */
    public final void afterLoginSuccess() {
        // A missing binding or an empty mobile number opens the binding page with isLogon true;
        // otherwise nothing happens here and the delayed finish closes the screen.
        if (loginResult.getData().getBinding() == null || TextUtils.isEmpty(loginResult.getData().getBinding().getMobile())) {
            // 跳转绑定页
            intent = new Intent(this, UserBindingActivity.class);
            intent.putExtra("isLogon", true);
            startIntent(intent);
        }
    }

    /**
     * Mutates the caller's map, adding project (the package name), source (app name plus "OP") and
     * codeId before the login call. Request tag 0 is what onSuccess and onFailure receive as what.
     */
    public final void requestLogin(Map<String, String> params) {
        if (params == null) return;
        params.put("project", getPackageName());
        params.put("source", getString(R.string.app_name) + "OP");
        params.put("codeId", AppPrefs.getCodeId(this));
        request(((ApiAskService) apiService).login(params, RequestHeaders.buildHeaders(LoginActivity.this)), 0);
    }

    public final void loginWithQq() {
        // Both the union id and the profile must be present; otherwise it returns without sending
        // anything.
        if (TextUtils.isEmpty(unionId) || qqUserInfo == null) return;
        try {
            headers = new HashMap<>();
            headers.put("way", "qq");
            headers.put("unionid", unionId);
            headers.put("nickname", qqUserInfo.getString("nickname"));
            String imgUrl = "";
            // Prefers figureurl_2, then figureurl, else an empty string.
            imgUrl = qqUserInfo.has("figureurl_2") ? qqUserInfo.getString("figureurl_2") : (qqUserInfo.has("figureurl") ? qqUserInfo.getString("figureurl") : imgUrl);
            headers.put("imgUrl", imgUrl);
            String sex = "0";
            // Sex is "1" or "2" only when gender_type is positive or gender is non-empty, else
            // "0"; either key may be absent.
            sex = qqUserInfo.has("gender_type") && qqUserInfo.getInt("gender_type") > 0 || qqUserInfo.has("gender") && !TextUtils.isEmpty(qqUserInfo.getString("gender")) ?
                    (qqUserInfo.optInt("gender_type") == 2 || qqUserInfo.optString("gender").equals("男") ? "1" : "2") : sex;
            headers.put("sex", sex);
            String birthday = "";
            // Only the year field is sent, under the key brith.
            birthday = qqUserInfo.has("year") ? qqUserInfo.getString("year") : birthday;
            headers.put("brith", birthday);
            String address = "";
            // Province then city are joined with no separator; a missing key adds nothing, since
            // address is still empty at that point.
            address += qqUserInfo.has("province") ? qqUserInfo.getString("province") : address;
            address += qqUserInfo.has("city") ? qqUserInfo.getString("city") : "";
            headers.put("addr", address);

            requestLogin(headers);
        } catch (JSONException e) {
            handler.sendEmptyMessage(10002);
        }
    }

    public final void showAuthError() {
        // -1 shows nothing; -2 and -4 have their own texts, while -5 or any other code shows the
        // unknown-error text.
        if (AppConstants.authErrorCode == -1) return;
        String info = "未知错误";
        switch (AppConstants.authErrorCode) {
            case -2:
                info = "授权取消";
                break;
            case -4:
                info = "授权被拒绝";
                break;
            case -5:
                break;
        }
        ToastUtils.show(this, info);
    }

    @Override
    public void onSuccess(Response response, int what, Object tag) {
        super.onSuccess(response, what, tag);
        // Unsuccessful responses or null bodies post nothing. Bodies that are not UserLoginBean
        // are still posted with what 0, which the handler's default branch ignores.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                message.what = 20001;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(Throwable t, int what, Object tag) {
        super.onFailure(t, what, tag);
        handler.sendEmptyMessage(10002);
    }

    /**
     * Empty override, so nothing runs when a request ends.
     */
    public void onRequestEnd(int what) {
    }

    @Override
    public void onPageResume() {
        // 微信登录
        if (UserSession.user != null) {
            finish();
            return;
        }
        if (wxLoginPending) {
            wxLoginPending = false;
            // An empty code after a pending WeChat request means no code arrived, so the popup is
            // dismissed; a non-zero authErrorCode also shows its text and is reset to 0.
            if (TextUtils.isEmpty(AppConstants.wxAuthCode)) {
                handler.sendEmptyMessage(10002);
            }
            if (AppConstants.authErrorCode != 0) {
                dismissLoadingPopup();
                showAuthError();
                AppConstants.authErrorCode = 0;
            }
        }
        // The code is cleared after one use, so a later resume does not send it again.
        if (!TextUtils.isEmpty(AppConstants.wxAuthCode)) {
            headers = new HashMap<>();
            headers.put("way", "wx");
            headers.put("code", AppConstants.wxAuthCode);
            requestLogin(headers);
            AppConstants.wxAuthCode = null;
        }
    }

    @Override
    public void onError(UiError authError) {
        handler.sendEmptyMessage(10002);
    }

    @Override
    public void onComplete(Object response) {
        try {
            // One handler serves three QQ callbacks, told apart by content: a login result has ret
            // 0 and openid, a user-info result has ret 0 and nickname, and a union-id result is
            // recognised by its client_id.
            JSONObject result = new JSONObject(response.toString());
            if (result.has("ret") && result.getInt("ret") == 0) {
                // Login result: stores the token and openid, then tries the per-openid cache. With
                // both cached values it logs in at once; otherwise it asks for the profile first,
                // or only for the union id when the profile is cached.
                if (result.has("openid") && !TextUtils.isEmpty(result.getString("openid"))) {
                    openId = result.getString("openid");
                    qqAuth.setAccessToken(result.has("access_token") ? result.getString("access_token") : "", result.has("expires_in") ? result.getString("expires_in") : "");
                    qqAuth.setOpenId(openId);
                    unionId = DiskLruCacheUtils.read(LoginActivity.this, openId);
                    String userInfo = DiskLruCacheUtils.read(LoginActivity.this, openId + "_info");
                    if (!TextUtils.isEmpty(userInfo)) {
                        qqUserInfo = new JSONObject(userInfo);
                    }
                    if (!TextUtils.isEmpty(unionId) && qqUserInfo != null) {
                        loginWithQq();
                    } else {
                        if (qqUserInfo == null) {
                            new UserInfo(this, qqAuth.getQQToken()).getUserInfo(this);
                        } else {
                            new UnionInfo(this, qqAuth.getQQToken()).getUnionId(this);
                        }
                    }
                } else if (result.has("nickname")) {
                    qqUserInfo = result;
                    DiskLruCacheUtils.write(LoginActivity.this, openId + "_info", result.toString());
                    if (TextUtils.isEmpty(unionId)) {
                        new UnionInfo(this, qqAuth.getQQToken()).getUnionId(this);
                    } else {
                        loginWithQq();
                    }
                } else {
                    handler.sendEmptyMessage(10002);
                    ToastUtils.show(this, "授权失败");
                }
            } else if (result.has("client_id") && result.getString("client_id").equals("YOUR_QQ_APP_ID")) {
                unionId = result.has("unionid") ? result.getString("unionid") : "";
                DiskLruCacheUtils.write(LoginActivity.this, openId, unionId);
                loginWithQq();
            } else {
                handler.sendEmptyMessage(10002);
                ToastUtils.show(this, "授权失败");
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(10002);
            ToastUtils.show(this, "授权失败");
        }
    }

    @Override
    public void initData() {
        setAppTitle(getString(R.string.user_login));
        // Starts unagreed, so every login entry in onClick is refused until the agreement row is
        // tapped.
        agreeCheck.setTag(false);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        Tencent.setIsPermissionGranted(true);
        qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only these two request codes are forwarded to the QQ SDK, with this activity as
        // listener, which then calls onComplete, onError or onCancel.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        handler.sendEmptyMessage(10002);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivQQLogin:
                if (agreeCheck.getTag() != null && (Boolean) agreeCheck.getTag()) {
                    if (qqAuth.isQQInstalled(this)) {
                        // Clearing the token and openid makes isSessionValid() false, so a fresh
                        // login runs; unionId and qqUserInfo are reset so onComplete fetches
                        // current data instead of reusing old values.
                        qqAuth.setAccessToken(null, null);
                        qqAuth.setOpenId(null);
                        if (!qqAuth.isSessionValid()) {
                            showLoading("登录中...");
                            unionId = "";
                            qqUserInfo = null;
                            qqAuth.login(this, "all", this);
                        }
                    } else {
                        ToastUtils.show(this, "未安装QQ");
                    }
                } else {
                    ToastUtils.show(this, "请先同意协议后登录");
                }
                break;
            case R.id.rlWxLogin:
                if (agreeCheck.getTag() != null && (Boolean) agreeCheck.getTag()) {
                    if (wxApi.isWXAppInstalled()) {
                        // The WeChat result is picked up on resume through this flag and
                        // AppConstants.wxAuthCode.
                        wxLoginPending = true;
                        showLoading("登录中...");
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "docapp";
                        wxApi.sendReq(req);
                    } else {
                        ToastUtils.show(this, "手机未安装微信");
                    }
                } else {
                    ToastUtils.show(this, "请先同意协议后登录");
                }
                break;
            case R.id.rlAccountLogin:
                if (agreeCheck.getTag() != null && (Boolean) agreeCheck.getTag()) {
                    openActivity(AccountLoginActivity.class);
                } else {
                    ToastUtils.show(this, "请先同意协议后登录");
                }
                break;
            case R.id.llAgreeProtocol:
                toggleAgreement();
                break;
            case R.id.tvProtocol:
                intent = new Intent(this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.docs-host.example/m/docapp/protocol.html?name=" + getString(R.string.app_name));
                startIntent(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.docs-host.example/m/docapp/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
                startIntent(intent);
                break;
        }
    }

    @Override
    public void bindListeners() {
        wxLoginLayout.setOnClickListener(this);
        accountLoginLayout.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
    }

    @Override
    public void onDialogConfirm(int type) {
        // 20001 is the type passed by the disabled-account dialog.
        if (type == 20001) {
            openActivity(CustomerOnlineActivity.class);
        }
    }
}

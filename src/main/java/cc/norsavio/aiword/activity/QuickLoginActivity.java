/*
 * Offers one-tap login for the account whose JSON is stored in AppPrefs. initData parses it and
 * shows the nickname and avatar, or opens LoginActivity and closes when nothing usable is stored.
 * The login button sends a session request with the cached unionid only once the agreement toggle
 * is on, and the result travels through onResponse to loginHandler. A disabled account clears the
 * stored info and offers customer service. Otherwise the user becomes UserSession.user, is saved
 * to the local database and preferences, and the page closes.
 */
package cc.norsavio.aiword.activity;

import app.util.DensityUtils;
import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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

import app.doc.RequestHeaders;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import common.UserSession;

import app.image2.AppPrefs;

import java.util.HashMap;

import retrofit2.Response;

public class QuickLoginActivity extends BaseActivity {
    public ImageView avatarView, agreementCheckIcon;
    public TextView nicknameView, userProtocolView, privacyPolicyView,
            switchAccountView;
    public RelativeLayout loginButton;
    public LinearLayout agreementLayout;
    /**
     * Parsed from the stored JSON; it stays null when nothing is stored, which sends the user to
     * LoginActivity.
     */
    public UserBean cachedUser;
    public UserLoginBean loginResult;
    public Message message;

    /**
     * Created on the constructing thread's looper; only what code 20001 is handled.
     */
    public Handler loginHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:
                    //登录
                    loginResult = (UserLoginBean) msg.obj;

                    if (loginResult != null) {
                        if (loginResult.getStateCode() == 0 && loginResult.getData() != null) {
                            // Status 0 marks a disabled account. Blanking the stored info means
                            // the next initData finds nothing and goes straight to LoginActivity.
                            if (loginResult.getData().getStatus() == 0) {
                                //用户已被禁用
                                AppPrefs.setUserInfo(QuickLoginActivity.this, "");

                                // The id 20001 is the one onDialogConfirm matches to open customer
                                // service.
                                showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服", "取消", "联系客服",
                                        Color.parseColor("#fd3456"), 20001);
                            } else {
                                //更新当前登录用户
                                UserSession.user = loginResult.getData();

                                //保存用户信息到数据库
                                DocDbManager.getInstance(QuickLoginActivity.this).addUser(UserSession.user.getUnionid(),
                                        UserSession.user.getNickname(),
                                        UserSession.user.getInfo() != null ? UserSession.user.getInfo().getImgUrl() : null,
                                        UserSession.user.getType());
                                // Runs after addUser so that the unionid being switched to is
                                // already stored.
                                DocDbManager.getInstance(QuickLoginActivity.this).switchUser(UserSession.user.getUnionid());

                                AppPrefs.setUserInfo(QuickLoginActivity.this, new Gson().toJson(loginResult.getData()));

                                // Closing is delayed by 150 ms after the session is saved.
                                postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 150L);
                            }
                        } else {
                            // A non-zero stateCode or missing data shows the server's msg; the
                            // cached user is kept for another try.
                            ToastUtils.show(QuickLoginActivity.this, loginResult.getMsg());

                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_quick_login);
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.ivUserAvatar);
        nicknameView = findViewById(R.id.tvNickname);
        loginButton = findViewById(R.id.rlQuickLogin);
        agreementLayout = findViewById(R.id.llAgreeProtocol);
        agreementCheckIcon = findViewById(R.id.ivAgreeProtocol);
        userProtocolView = findViewById(R.id.tvProtocol);
        privacyPolicyView = findViewById(R.id.tvPrivacy);
        switchAccountView = findViewById(R.id.tvSwitchLogin);
    }

    /**
     * 勾选或取消勾选用户协议
     */
    public final void toggleAgreement() {
        // The tag holds the checked state as a Boolean, and a null tag counts as unchecked. Each
        // call flips it and shows the icon for the new state: false becomes true with the selected
        // icon.
        boolean isChecked = agreementCheckIcon.getTag() != null ? (boolean) agreementCheckIcon.getTag() : false;
        agreementCheckIcon.setImageResource(isChecked ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        agreementCheckIcon.setTag(!isChecked);

    }

    /**
     * 请求登录接口
     */
    public final void requestSession() {
        headers = new HashMap<>();
        headers.put("project", getPackageName());
        // Needs a non-null cachedUser; onClick checks this before calling.
        headers.put("unionid", cachedUser.getUnionid());
        headers.put("codeId", AppPrefs.getCodeId(this));

        request(((ApiAskService) apiService).session(headers,
                RequestHeaders.buildHeaders(this)), 1);
    }

    /**
     * 显示缓存的用户信息
     */
    public final void showCachedUser() {
        if (cachedUser != null) {
            if (!TextUtils.isEmpty(cachedUser.getNickname())) {
                nicknameView.setText(cachedUser.getNickname());
            } else {
                // Fallback label when the cached nickname is empty.
                nicknameView.setText("当前账号");
            }

            if (cachedUser.getInfo() != null && !TextUtils.isEmpty(cachedUser.getInfo().getImgUrl())) {
                // Rounds the avatar with a 33 dp corner radius converted to pixels, skips the
                // memory cache, and shows the default avatar while loading or on error.
                int padding = (int) DensityUtils.dp2px(this, 33.0F);
                RoundedCorners roundedCorners = new RoundedCorners(padding);
                RequestOptions options = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
                        .error(R.mipmap.icon_default_user_avatar).placeholder(R.mipmap.icon_default_user_avatar);
                Glide.with(this).load(cachedUser.getInfo().getImgUrl()).apply(options).into(avatarView);
            }
        }
    }

    @Override
    public void initData() {
        switchAccountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        switchAccountView.getPaint().setAntiAlias(true);

        String userInfo = AppPrefs.getUserInfo(this);

        if (!TextUtils.isEmpty(userInfo)) {
            cachedUser = new Gson().fromJson(userInfo, UserBean.class);
            if (cachedUser != null) {
                //显示缓存中的账号信息
                showCachedUser();
            }
        }

        // Covers both an empty stored string and JSON that parses to null; the full login opens
        // and this page closes.
        if (cachedUser == null) {
            //显示登录
            openActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onResponse(Response response, int id, Object tag) {
        super.onResponse(response, id, tag);

        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();

            // Other body types keep what 0, which loginHandler ignores.
            if (response.body() instanceof UserLoginBean) {
                message.what = 20001;
            }

            loginHandler.sendMessage(message);
        }
    }


    @Override
    public void bindListeners() {
        loginButton.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        switchAccountView.setOnClickListener(this);
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.user_login));

        // Starts unchecked, so tapping login only shows the reminder until the agreement row is
        // toggled.
        agreementCheckIcon.setTag(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlQuickLogin:
                // The tag is read the same way toggleAgreement reads it; login proceeds only when
                // it is true.
                if (agreementCheckIcon.getTag() != null && (boolean) agreementCheckIcon.getTag()) {
                    //登录
                    if (cachedUser != null) {
                        requestSession();
                    }
                } else {
                    ToastUtils.show(this, "请先同意协议后登录");

                }
                break;
            case R.id.llAgreeProtocol:
                toggleAgreement();
                break;
            case R.id.tvProtocol:
                intent = new Intent(this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.pages.example/m/app/protocol.html?name=" + getString(R.string.app_name));
                startIntent(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.pages.example/m/app/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
                startIntent(intent);
                break;
            case R.id.tvSwitchLogin:
                // Opens LoginActivity without finishing; onPageResume closes this page on return
                // if that login set a user.
                openActivity(LoginActivity.class);
                break;
        }
    }

    @Override
    public void onDialogConfirm(int id) {
        switch (id) {
            case 20001:
                //联系客服
                openActivity(CustomerOnlineActivity.class);
                break;
        }
    }

    @Override
    public void onPageResume() {
        // Any login that set UserSession.user while this page was hidden closes it on return.
        if (UserSession.user != null) {
            finish();
        }
    }
}

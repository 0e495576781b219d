/*
 * Signs a user in with phone and password and, on success, makes that user the current one across
 * the app. requestLogin sends the credentials through the inherited request method, and onResponse
 * forwards a UserLoginBean body to the Handler, which checks the state code and the account
 * status. An allowed account is stored in UserSession.user, recorded and selected in DocDbManager
 * and serialized to preferences before the screen closes. A disabled account clears the stored
 * user info and shows a dialog that leads to customer service. The last phone used is prefilled
 * from preferences.
 */
package cc.norsavio.aiword.activity;

import app.util.PasswordValidator;
import app.util.StringEncryptor;
import app.util.ToastUtils;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.doc.RequestHeaders;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.viewlib.view.ClearEditText;

import com.google.gson.Gson;

import common.UserSession;

import app.image2.AppPrefs;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 登录
 */
public class AccountLoginActivity extends BaseActivity {

    public ClearEditText phoneInput;
    public ClearEditText passwordInput;

    public Button loginButton;
    public TextView registerText;
    public TextView forgetPasswordText;

    // 实时UI交互
    public Message message;
    public UserLoginBean loginResult;
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001: {
                    loginResult = (UserLoginBean) msg.obj;
                    if (null != loginResult) {
                        ToastUtils.show(AccountLoginActivity.this, loginResult.getMsg());
                        // Success needs stateCode 0 and non-null data; otherwise only the server
                        // message is shown and the user stays on this screen.
                        if (loginResult.getStateCode() == 0
                                && loginResult.getData() != null) {
                            // Status 0 marks a disabled account; any other value lets the user
                            // sign in.
                            if (loginResult.getData().getStatus() != 0) {
                                // 保存登录信息
                                AppPrefs.setUserMobile(AccountLoginActivity.this, phoneInput.getText().toString());
                                // UserSession.user is set before the database calls because they
                                // read the id, nickname, avatar URL and type from it; a null info
                                // object stores a null avatar.
                                UserSession.user = loginResult.getData();
                                DocDbManager.getInstance(AccountLoginActivity.this)
                                        .addUser(UserSession.user.getUnionid(),
                                                UserSession.user.getNickname(),
                                                UserSession.user.getInfo() != null ? UserSession.user.getInfo().getImgUrl() : null,
                                                UserSession.user.getType());
                                // addUser and switchUser use the same unionid, so the switch
                                // targets the record for the user who just signed in.
                                DocDbManager.getInstance(AccountLoginActivity.this).switchUser(UserSession.user.getUnionid());

                                // The full login data is also stored as JSON via Gson, alongside
                                // the in-memory session.
                                AppPrefs.setUserInfo(AccountLoginActivity.this, new Gson().toJson(loginResult.getData()));
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 150);
                            } else {
                                // 账号已被禁用，不允许登录
                                AppPrefs.setUserInfo(AccountLoginActivity.this, "");
                                // The last argument, 20001, comes back as whats in
                                // onDialogConfirm. It is separate from the Handler's message code
                                // of the same value.
                                showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服", "取消", "联系客服", Color.parseColor("#fd3456"), 20001);
                            }
                        }
                    }
                    // This is sent after every login reply that reaches the Handler, whatever the
                    // outcome, so dismissLoadingPopup always runs once a body arrives.
                    sendEmptyMessage(10002);
                    break;
                }
                case 10002: {
                    dismissLoadingPopup();
                    break;
                }
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_account_login);
    }

    @Override
    public void initViews() {
        this.phoneInput = findViewById(R.id.etMobile);
        this.passwordInput = findViewById(R.id.etPassword);

        this.loginButton = findViewById(R.id.btnLogin);
        this.registerText = findViewById(R.id.tvRegister);
        this.forgetPasswordText = findViewById(R.id.tvForget);
    }

    // 登录
    public final void requestLogin() {
        this.headers = new HashMap<>();
        // The request carries way set to account, the encrypted password, the package name as
        // project, the app name plus OP as source, and a stored codeId.
        this.headers.put("way", "account");
        this.headers.put("mobile", this.phoneInput.getText().toString());
        this.headers.put("pwd", StringEncryptor.encrypt(this.passwordInput.getText().toString()));
        this.headers.put("project", this.getPackageName());
        this.headers.put("source", this.getString(R.string.app_name) + "OP");
        this.headers.put("codeId", AppPrefs.getCodeId(this));
        request(((ApiAskService) apiService).login(this.headers, RequestHeaders.buildHeaders(this)), 1);
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(AppPrefs.getUserMobile(this))) {
            this.phoneInput.setText(AppPrefs.getUserMobile(this));
        }
    }

    @Override
    public void onResponse(Response response, int whats, Object tag) {
        super.onResponse(response, whats, tag);
        // When the response failed or its body is null, nothing is sent, so the Handler's 10002
        // step does not run from here.
        if (response.isSuccessful() && null != response.body()) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                message.what = 20001;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void open() {
        this.setAppTitle(getString(R.string.account_login));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin: {
                // Login checks only that the fields are present and that the phone format is
                // valid; password strength is not checked here, unlike in registration and reset.
                if (TextUtils.isEmpty(this.phoneInput.getText())) {
                    ToastUtils.show(this, "请输入手机号");
                } else if (!PasswordValidator.isValidPhone(this.phoneInput.getText().toString())) {
                    ToastUtils.show(this, "手机号格式错误");
                } else if (TextUtils.isEmpty(this.passwordInput.getText())) {
                    ToastUtils.show(this, "请输入密码");
                } else {
                    requestLogin();
                }
                break;
            }
            case R.id.tvRegister:
                // 注册
                openActivity(AccountRegisterActivity.class);
                break;
            case R.id.tvForget:
                // 忘记密码
                openActivity(AccountForgetActivity.class);
                break;
        }
    }

    @Override
    public void bindListeners() {
        this.loginButton.setOnClickListener(this);
        this.registerText.setOnClickListener(this);
        this.forgetPasswordText.setOnClickListener(this);
    }

    @Override
    public void onDialogConfirm(int whats) {
        // Only the disabled-account dialog's confirm button, tagged 20001, opens the customer
        // service screen.
        if (whats == 20001) {
            openActivity(CustomerOnlineActivity.class);
        }
    }
}

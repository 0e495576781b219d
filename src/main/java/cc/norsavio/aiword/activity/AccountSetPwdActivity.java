/*
 * Lets the user set a password, or change an existing one, and keeps the shared UserSession in
 * step with the result. initData hides the original-password row when the session user has no
 * stored password. onClick validates the fields and calls submitResetPwd, which sends the
 * encrypted values with request type 1. onResponse hands each successful body to the handler as a
 * Message. The handler shows the server message and, on stateCode 0, writes the returned password
 * binding into UserSession.user, saves the user to AppPrefs as JSON, then closes the screen.
 */
package cc.norsavio.aiword.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.viewlib.view.ClearEditText;

import com.google.gson.Gson;

import common.UserSession;

import app.image2.AppPrefs;

import java.util.HashMap;

import app.util.PasswordValidator;
import app.util.StringEncryptor;
import app.util.ToastUtils;

import retrofit2.Response;

public class AccountSetPwdActivity extends BaseActivity {
    public Button submitButton;
    public LinearLayout pwdLayout;
    public ClearEditText origPwdInput;
    public ClearEditText newPwdInput;
    /**
     * Reused holder for the last Message built in onResponse; a new Message object is assigned on
     * every successful response.
     */
    public Message msg;
    public UserLoginBean loginBean;

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage, and the UI
     * and session updates in it, run on that thread and not on the network callback thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only code 20001 is handled; onResponse sets it just for UserLoginBean bodies, so any
            // other body arrives with what 0 and is dropped here.
            if (msg.what == 20001) {
                loginBean = (UserLoginBean)msg.obj;
                if (loginBean != null) {
                    ToastUtils.show(AccountSetPwdActivity.this,loginBean.getMsg());
                    // The toast is shown for every reply, but the session update and finish happen
                    // only for stateCode 0.
                    if (loginBean.getStateCode() == 0) {
                        if (loginBean.getData() != null && loginBean.getData().getBinding() != null) {
                            // A user without a binding adopts the whole returned binding object;
                            // otherwise only its pwd is copied, so the other fields of the
                            // existing binding are kept.
                            if (UserSession.user.getBinding() == null) {
                                UserSession.user.setBinding(loginBean.getData().getBinding());
                            } else {
                                UserSession.user.getBinding().setPwd(loginBean.getData().getBinding().getPwd());
                            }
                            // Persists the updated user as JSON; this is the same stored user info
                            // that the token interceptors read back, checking "token" and
                            // "isQuit".
                            AppPrefs.setUserInfo(AccountSetPwdActivity.this,new Gson().toJson(UserSession.user));
                        }
                        // This postDelayed belongs to the Handler itself, so finish runs on the
                        // handler's thread 150 ms later rather than immediately.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },150);
                    }
                }
            }
        }
    };

    @Override
    public void initViews() {
        pwdLayout = findViewById(R.id.llOrgPassword);
        origPwdInput = findViewById(R.id.etOrgPassword);
        newPwdInput = findViewById(R.id.etPassword);
        submitButton = findViewById(R.id.btnSumbit);
    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // With no logged-in user there is nothing to update, so the screen closes at once.
        if (UserSession.user == null) {
            finish();
        } else {
            // The original password field is only shown when a password is already set
            if (UserSession.user.getBinding() == null || TextUtils.isEmpty(UserSession.user.getBinding().getPwd())) {
                pwdLayout.setVisibility(View.GONE);
            } else {
                pwdLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(Response _response, int callType, Object extra) {
        super.onResponse(_response, callType,extra);
        if (_response.isSuccessful()) {
            if (_response.body() != null) {
                msg = new Message();
                msg.obj = _response.body();
                // what stays 0 for other body types, which the handler ignores.
                if (_response.body() instanceof UserLoginBean) {
                    msg.what = 20001;
                }
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.set_pwd));
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_account_set_pwd);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and the first failure shows its toast and returns: original password
        // when one is set, new password present, length, then character mix.
        if (v.getId() == R.id.btnSumbit) {
            // Same condition as initData, so the original password is demanded only when its row
            // is visible.
            if (UserSession.user.getBinding() != null && !TextUtils.isEmpty(UserSession.user.getBinding().getPwd())) {
                if (TextUtils.isEmpty(origPwdInput.getText())) {
                    ToastUtils.show(AccountSetPwdActivity.this,"请输入原密码");
                    return;
                }
            }
            if (TextUtils.isEmpty(newPwdInput.getText())) {
                ToastUtils.show(AccountSetPwdActivity.this,"请输入新密码");
                return;
            }
            // Length counts UTF-16 chars of the raw text: "abc1234" (7) is rejected, while
            // "abc1234!" (8) passes on to PasswordValidator.
            if (newPwdInput.getText().toString().length() < 8) {
                ToastUtils.show(AccountSetPwdActivity.this,"密码长度需8位及以上");
                return;
            }
            if (!PasswordValidator.isValidPassword(newPwdInput.getText().toString())) {
                ToastUtils.show(AccountSetPwdActivity.this,"密码需包含字母、数字、符号");
                return;
            }
            submitResetPwd();
        }
    }

    /**
     * Passwords go in the request query (the map is sent as @QueryMap), each passed through StringEncryptor; origPwd is added only
     * when a password already exists.
     */
    public final void submitResetPwd() {
        // A fresh map per submit, so entries from an earlier attempt never carry over.
        headers = new HashMap<>();
        headers.put("pwd", StringEncryptor.encrypt(newPwdInput.getText().toString()));
        if (UserSession.user.getBinding() != null && !TextUtils.isEmpty(UserSession.user.getBinding().getPwd())) {
            // Uses the same binding check as onClick, so origPwd is included exactly when it was
            // validated as non-empty.
            headers.put("origPwd", StringEncryptor.encrypt(origPwdInput.getText().toString()));
        }
        // Type 1 identifies this call; the reply comes back through onResponse.
        request(((ApiAskService) apiService).resetPwd(headers), 1);
    }
}

/*
 * Resets a forgotten password in two steps: request an SMS code for the entered phone, then submit
 * the phone, the code and a new password. Both requests go through the inherited request method
 * with tag 1. onResponse wraps each successful body in a Message whose what code depends on the
 * body's type, and the Handler applies the result on the thread whose Looper it was built with.
 * The Handler also runs a 60-second resend countdown by re-posting itself, and onDestroy clears
 * its queue. After a successful reset the phone is saved for later prefill and the screen closes.
 */
package cc.norsavio.aiword.activity;

import app.util.PasswordValidator;
import app.util.StringEncryptor;
import app.util.ToastUtils;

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
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.bean.UserRewardBean;
import cc.norsavio.viewlib.view.ClearEditText;

import app.image2.AppPrefs;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 忘记密码
 */
public class AccountForgetActivity extends BaseActivity {

    public ClearEditText phoneInput;
    public TextView sendCodeButton;
    public ClearEditText codeInput;
    public ClearEditText passwordInput;
    public Button submitButton;

    // 实时UI交互
    public Message message;
    /**
     * Seconds left in the resend countdown; it is reset to 60 on reaching zero so the next
     * countdown starts full.
     */
    public int second = 60;
    public SendCodeBean sendCodeResult;
    public UserRewardBean rewardResult;
    /**
     * Message codes: 20001 handles an SMS-code reply, 20002 is one countdown tick and 20003
     * handles a reset reply. Any other code, including the default 0, matches no case and is
     * ignored.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001: {
                    sendCodeResult = (SendCodeBean) msg.obj;
                    if (null != sendCodeResult) {
                        ToastUtils.show(AccountForgetActivity.this, sendCodeResult.getMsg());
                        // The countdown starts only when stateCode is 0, data is present, its
                        // code equals "ok", ignoring case, and no countdown is already running.
                        // Otherwise the button keeps its state and only the toast appears.
                        if (sendCodeResult.getStateCode() == 0
                                && sendCodeResult.getData() != null
                                && sendCodeResult.getData().getCode().toLowerCase().equals("ok")
                                && sendCodeButton.isEnabled()) {
                            // Disabling the button blocks repeat sends and is also the guard the
                            // check above reads, so a second success during a countdown does not
                            // start a parallel one.
                            sendCodeButton.setEnabled(false);
                            sendEmptyMessage(20002);
                        }
                    }
                    break;
                }
                case 20002: {
                    // Trace: the first tick shows 60s and leaves 59, and the sixtieth shows 1s and
                    // leaves 0. The next tick, about 60 seconds after the start, restores the
                    // label and re-enables the button.
                    if (second == 0) {
                        second = 60;
                        sendCodeButton.setText("发送验证码");
                        sendCodeButton.setEnabled(true);
                    } else {
                        sendCodeButton.setText(second + "s");
                        second--;
                        sendEmptyMessageDelayed(20002, 1000);
                    }
                    break;
                }
                case 20003: {
                    rewardResult = (UserRewardBean) msg.obj;
                    if (null != rewardResult) {
                        ToastUtils.show(AccountForgetActivity.this, rewardResult.getMsg());
                        // Only stateCode 0 counts as success; any other code shows the server
                        // message and keeps the screen open for another try.
                        if (rewardResult.getStateCode() == 0) {
                            // 保存手机号
                            AppPrefs.setUserMobile(AccountForgetActivity.this, phoneInput.getText().toString());
                            // Finishing is delayed 150 ms through this Handler, so onDestroy's
                            // removeCallbacksAndMessages also drops it if the activity is
                            // destroyed first.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_account_forget);
    }

    @Override
    public void initViews() {
        this.phoneInput = findViewById(R.id.etMobile);
        this.sendCodeButton = findViewById(R.id.tvSendCode);
        this.codeInput = findViewById(R.id.etCode);
        this.passwordInput = findViewById(R.id.etPassword);
        this.submitButton = findViewById(R.id.btnSumbit);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks and the delayed finish runnable so that none of them
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 发送验证码
    public final void requestSmsCode() {
        // Each call builds a new map, so keys from the other request, such as smsCode or pwd, do
        // not leak in. The SMS platform, sign and template come from stored preferences, and the
        // template is turned into a string by concatenation.
        this.headers = new HashMap<>();
        this.headers.put("mobile", this.phoneInput.getText().toString());
        this.headers.put("project", this.getPackageName());
        this.headers.put("platform", AppPrefs.getSmsPlatform(this));
        this.headers.put("smsSign", AppPrefs.getSmsSign(this));
        this.headers.put("smsTemplate", AppPrefs.getSmsTemplate(this) + "");
        request(((ApiAskService) apiService).sendSms(this.headers, RequestHeaders.buildHeaders(this)), 1);
    }

    // 重置密码
    public final void resetPassword() {
        this.headers = new HashMap<>();
        this.headers.put("mobile", this.phoneInput.getText().toString());
        this.headers.put("project", this.getPackageName());
        this.headers.put("smsCode", this.codeInput.getText().toString());
        // The password goes through StringEncryptor before sending; the phone and the code are
        // sent as typed.
        this.headers.put("pwd", StringEncryptor.encrypt(this.passwordInput.getText().toString()));
        request(((ApiAskService) apiService).reward(this.headers, RequestHeaders.buildHeaders(this)), 1);
    }

    @Override
    public void onResponse(Response response, int whats, Object tag) {
        super.onResponse(response, whats, tag);
        // A failed response or an empty body sends no message, so the countdown and the button
        // state stay as they are.
        if (response.isSuccessful() && null != response.body()) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof SendCodeBean) {
                message.what = 20001;
            } else if (response.body() instanceof UserRewardBean) {
                message.what = 20003;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void open() {
        this.setAppTitle(getString(R.string.account_forget));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSendCode:
                // Sending a code checks only the phone, first for emptiness and then for format,
                // each with its own toast.
                if (TextUtils.isEmpty(this.phoneInput.getText())) {
                    ToastUtils.show(this, "请输入手机号");
                } else if (!PasswordValidator.isValidPhone(this.phoneInput.getText().toString())) {
                    ToastUtils.show(this, "手机号格式错误");
                } else {
                    requestSmsCode();
                }
                break;
            case R.id.btnSumbit: {
                // Checks run in order and stop at the first failure: empty phone, phone format,
                // empty code, empty password, length under 8, then isValidPassword. Length is
                // checked before content, so 'a1!' gets the length message.
                if (TextUtils.isEmpty(this.phoneInput.getText())) {
                    ToastUtils.show(this, "请输入手机号");
                } else if (!PasswordValidator.isValidPhone(this.phoneInput.getText().toString())) {
                    ToastUtils.show(this, "手机号格式错误");
                } else if (TextUtils.isEmpty(this.codeInput.getText())) {
                    ToastUtils.show(this, "请输入验证码");
                } else if (TextUtils.isEmpty(this.passwordInput.getText())) {
                    ToastUtils.show(this, "请输入密码");
                } else if (this.passwordInput.getText().toString().length() < 8) {
                    ToastUtils.show(this, "密码长度需8位及以上");
                } else if (!PasswordValidator.isValidPassword(this.passwordInput.getText().toString())) {
                    ToastUtils.show(this, "密码需包含字母、数字、符号");
                } else {
                    resetPassword();
                }
                break;
            }
        }
    }

    @Override
    public void bindListeners() {
        this.sendCodeButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
    }
}

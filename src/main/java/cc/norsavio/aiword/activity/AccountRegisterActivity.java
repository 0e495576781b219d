/*
 * Registers a new account from nickname, phone and password once the user has ticked the
 * agreement. The agreement state lives in the tag of the checkbox image; toggleAgreement flips it
 * and onClick reads it before any field check. requestRegister sends the form through the
 * inherited request method, onResponse passes a UserLoginBean body to the Handler, and a state
 * code of 0 saves the phone and closes the screen. UserSession is not set, so this screen does not
 * sign the user in. Two text links open the agreement pages in the in-app browser.
 */
package cc.norsavio.aiword.activity;

import app.util.PasswordValidator;
import app.util.StringEncryptor;
import app.util.ToastUtils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.doc.RequestHeaders;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.viewlib.view.ClearEditText;

import app.image2.AppPrefs;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 注册
 */
public class AccountRegisterActivity extends BaseActivity {

    public ClearEditText nicknameInput;
    public ClearEditText phoneInput;
    public ClearEditText passwordInput;

    public Button registerButton;

    public LinearLayout agreementLayout;
    public ImageView agreementCheckBox;
    public TextView protocolText;
    public TextView privacyText;

    // 实时UI交互
    public Message message;
    public UserLoginBean registerResult;
    /**
     * Handles only code 20001. On stateCode 0 the screen closes after 150 ms even when data is
     * null, and the phone is saved only when data is present, for the login screen to prefill.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001: {
                    registerResult = (UserLoginBean) msg.obj;
                    if (null != registerResult) {
                        ToastUtils.show(AccountRegisterActivity.this, registerResult.getMsg());
                        if (registerResult.getStateCode() == 0) {
                            if (registerResult.getData() != null) {
                                // 保存手机号
                                AppPrefs.setUserMobile(AccountRegisterActivity.this, phoneInput.getText().toString());
                            }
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
        setContentView(R.layout.activity_account_register);
    }

    @Override
    public void initViews() {
        this.nicknameInput = findViewById(R.id.etNickname);
        this.phoneInput = findViewById(R.id.etMobile);
        this.passwordInput = findViewById(R.id.etPassword);

        this.registerButton = findViewById(R.id.btnRegister);

        this.agreementLayout = findViewById(R.id.llAgreeProtocol);
        this.agreementCheckBox = findViewById(R.id.ivAgreeProtocol);
        this.protocolText = findViewById(R.id.tvProtocol);
        this.privacyText = findViewById(R.id.tvPrivacy);
    }

    public final void toggleAgreement() {
        // A null tag counts as unticked. Trace: on the first tap the tag is null, so isCheck is
        // false, the selected icon is shown and the tag becomes true; the next tap reads true,
        // shows the unselected icon and stores false.
        Boolean isCheck = false;
        if (null != this.agreementCheckBox.getTag()) {
            isCheck = (Boolean) this.agreementCheckBox.getTag();
        }
        this.agreementCheckBox.setImageResource(isCheck ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        this.agreementCheckBox.setTag(!isCheck);
    }

    // 注册
    public final void requestRegister() {
        // The nickname is sent as typed and is never validated, so it may be empty; only the
        // password is encrypted.
        this.headers = new HashMap<>();
        this.headers.put("project", this.getPackageName());
        this.headers.put("nickname", this.nicknameInput.getText().toString());
        this.headers.put("mobile", this.phoneInput.getText().toString());
        this.headers.put("pwd", StringEncryptor.encrypt(this.passwordInput.getText().toString()));
        this.headers.put("source", this.getString(R.string.app_name) + "OP");
        request(((ApiAskService) apiService).register(this.headers, RequestHeaders.buildHeaders(this)), 1);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResponse(Response response, int whats, Object tag) {
        super.onResponse(response, whats, tag);
        // A failed response or a null body is dropped without a message, leaving the user on the
        // form with no toast from here.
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
        this.setAppTitle(getString(R.string.account_register));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // The agreement check comes first: without it no field is validated and no request
                // is sent.
                if (null == this.agreementCheckBox.getTag() || !((Boolean) this.agreementCheckBox.getTag())) {
                    ToastUtils.show(this, "请先同意协议后登录");
                } else {
                    // Next come the empty phone, phone format, empty password, length under 8 and
                    // isValidPassword checks, stopping at the first failure; for example, 'abc1!'
                    // fails on length before its content is judged.
                    if (TextUtils.isEmpty(this.phoneInput.getText())) {
                        ToastUtils.show(this, "请输入手机号");
                    } else if (!PasswordValidator.isValidPhone(this.phoneInput.getText().toString())) {
                        ToastUtils.show(this, "手机号格式错误");
                    } else if (TextUtils.isEmpty(this.passwordInput.getText())) {
                        ToastUtils.show(this, "请输入密码");
                    } else if (this.passwordInput.getText().toString().length() < 8) {
                        ToastUtils.show(this, "密码长度需8位及以上");
                    } else if (!PasswordValidator.isValidPassword(this.passwordInput.getText().toString())) {
                        ToastUtils.show(this, "密码需包含字母、数字、符号");
                    } else {
                        requestRegister();
                    }
                }
                break;
            case R.id.llAgreeProtocol:
                toggleAgreement();
                break;
            case R.id.tvProtocol:
                // 查看协议页面
                intent = new Intent(this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.service.example/m/app/protocol.html?name=" + this.getString(R.string.app_name));
                startIntent(intent);
                break;
            case R.id.tvPrivacy:
                // 查看隐私页面
                intent = new Intent(this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.service.example/m/app/v2/privacy.html?a=a9&name=" + this.getString(R.string.app_name));
                startIntent(intent);
                break;
        }
    }

    @Override
    public void bindListeners() {
        this.registerButton.setOnClickListener(this);
        // The listener is set on the agreement row, not on the icon, so toggling is dispatched by
        // the row's id.
        this.agreementLayout.setOnClickListener(this);
        this.protocolText.setOnClickListener(this);
        this.privacyText.setOnClickListener(this);
    }
}

/*
 * Screen for binding a mobile number to the logged-in user. A click checks that the number is
 * present and valid, then sends it in a "mobile" header to the binding endpoint. onResponse
 * forwards UserLoginBean bodies to the handler, which shows the server message. On stateCode 0 the
 * handler copies the returned mobile into the session user, saves that user and closes the screen
 * after 150 ms. When the screen is opened with isLogon true, a "跳过" title action lets the user
 * leave without binding.
 */
package cc.norsavio.aiword.activity;

import app.util.PasswordValidator;

import app.util.ToastUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBindingBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.viewlib.view.ClearEditText;

import com.google.gson.Gson;

import common.UserSession;

import app.image2.AppPrefs;

import java.util.HashMap;

import retrofit2.Response;

public class UserBindingActivity extends BaseActivity {
    public Button submitButton;
    public ClearEditText phoneInput;
    public UserLoginBean loginResult;
    public Message responseMessage;
    /**
     * Filled in open() from the "isLogon" extra. start2 reads it to decide whether to show the
     * skip action.
     */
    public Boolean isLogonFlag = false;
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only 20001 messages are handled, so responses of other body types arrive with what 0
            // and are dropped.
            if (msg.what == 20001) {
                loginResult = (UserLoginBean) msg.obj;
                if (loginResult != null) {
                    ToastUtils.show(UserBindingActivity.this, loginResult.getMsg());
                    // The message is shown whatever the state code, but the user is updated and
                    // the screen closed only when stateCode is 0 and data is present.
                    if (loginResult.getStateCode() == 0 && loginResult.getData() != null) {
                        if (UserSession.user != null && loginResult.getData().getBinding() != null) {
                            // Creates the binding object when it is missing, so the mobile has
                            // somewhere to be stored.
                            if (UserSession.user.getBinding() == null) {
                                UserSession.user.setBinding(new UserBindingBean());
                            }
                            UserSession.user.getBinding().setMobile(loginResult.getData().getBinding().getMobile());
                            // Saves the whole session user as JSON to preferences, the same store
                            // the token interceptor falls back to.
                            AppPrefs.setUserInfo(UserBindingActivity.this, new Gson().toJson(UserSession.user));
                        }
                        // Closes the screen only after a 150 ms delay instead of at once.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 150l);
                    }
                }
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_binding);
    }

    @Override
    public void initViews() {
        phoneInput = (ClearEditText) findViewById(R.id.etMobile);
        submitButton = (Button) findViewById(R.id.btnSumbit);
    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    public final void submitBinding() {
        headers = new HashMap<>();
        headers.put("mobile", phoneInput.getText().toString());
        request((((ApiAskService) apiService).binding(headers)), 1);
    }

    @Override
    public void start2() {
        if (isLogonFlag) {
            titleView.setAppMore("跳过");
            titleView.setAppMoreSize(15f);
        }
    }

    /**
     * Failed responses and those with no body are not posted, so the user gets no message from
     * this screen for them.
     */
    @Override
    public void onResponse(Response response, int iResultId, Object tag) {
        super.onResponse(response, iResultId, tag);
        if (response.isSuccessful() && response.body() != null) {
            responseMessage = new Message();
            responseMessage.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                responseMessage.what = 20001;
            }
            handler.sendMessage(responseMessage);
        }
    }

    /**
     * The title's "跳过" action closes the screen without binding.
     */
    @Override
    public void onMoreClick() {
        finish();
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.binding_mobile));
        isLogonFlag = getIntent().getBooleanExtra("isLogon", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSumbit) {
            // The empty check runs first, so an empty field shows its own message instead of the
            // format error.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtils.show(this, "请输入手机号");
                return;
            } else if (!PasswordValidator.isValidPhone(phoneInput.getText().toString())) {
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            submitBinding();
        }
    }
}

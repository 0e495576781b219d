/*
 * Feedback form that checks the contact phone and description on submit and sends both to the
 * feedback API. The reply flows from onResponse into a Message, then to replyHandler. If the reply
 * is a CommonBean, the handler shows its message, and when the state code is 0 it closes the
 * screen 150 ms later. A text watcher shows the live length of the description.
 */
package cc.norsavio.aiword.activity;

import app.util.PasswordValidator;
import app.util.ToastUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CommonBean;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Only what == 20001 is handled. A successful reply whose body is not a CommonBean is still
     * sent, but with what 0, so it is ignored.
     */
    public Handler replyHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:
                    FeedbackActivity.this.result = (CommonBean) msg.obj;
                    if (FeedbackActivity.this.result != null) {
                        ToastUtils.show(FeedbackActivity.this, FeedbackActivity.this.result.getMsg());
                        if (FeedbackActivity.this.result.getStateCode() == 0) {
                            // Only state code 0 closes the screen, after a 150 ms delay. Any other
                            // code leaves the form open with its text intact.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FeedbackActivity.this.finish();
                                }
                            }, 150);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A new Message is assigned to this field on every successful response.
     */
    public Message replyMessage;
    public CommonBean result;
    public Button submitButton;
    public EditText contactInput, descriptionInput;
    public TextView wordCountView;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        contactInput = findViewById(R.id.etContact);
        descriptionInput = findViewById(R.id.etDesc);
        wordCountView = findViewById(R.id.tvDescWordNum);
        submitButton = findViewById(R.id.btnSumbit);
    }

    /**
     * This method does no validation itself, so onClick's checks must run before it. It reuses the
     * inherited headers map to carry the form values and sends them with request code 1.
     */
    public final void submitFeedback() {
        headers = new HashMap<>();
        headers.put("contactUs", contactInput.getText().toString());
        headers.put("description", descriptionInput.getText().toString());
        request(((ApiAskService) apiService).feedback(headers), 1);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResponse(Response response, int requestCode, Object replyObject) {
        super.onResponse(response, requestCode, replyObject);
        // Failed responses or empty bodies get only the base handling and never reach the handler.
        if (response.isSuccessful() && response.body() != null) {
            replyMessage = new Message();
            replyMessage.obj = response.body();
            if (response.body() instanceof CommonBean) {
                replyMessage.what = 20001;
            }
            replyHandler.sendMessage(replyMessage);
        }
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.my_feedback));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSumbit) {
            // The checks run in order: empty contact, phone format, empty description. The first
            // failure shows a toast and stops the submit.
            if (TextUtils.isEmpty(contactInput.getText())) {
                ToastUtils.show(this, "请输入手机号");
                return;
            }
            if (!PasswordValidator.isValidPhone(contactInput.getText().toString())) {
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            if (TextUtils.isEmpty(descriptionInput.getText())) {
                ToastUtils.show(this, "请输入反馈内容");
                return;
            }
            submitFeedback();
        }
    }

    @Override
    public void bindListeners() {
        // onClick dispatches by view id, so only the submit button triggers validation.
        submitButton.setOnClickListener(this);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter only displays the limit and does not enforce it. For example, 12
                // characters shows "12/150".
                wordCountView.setText(new StringBuilder()
                        .append(TextUtils.isEmpty(charSequence) ? 0 : charSequence.length())
                        .append("/")
                        .append(150)
                        .toString()
                );
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}

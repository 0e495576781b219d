/*
 * Bottom popup for entering text, with two source buttons, a submit button and a close icon.
 * onCreate binds the views and then the listeners. A text watcher switches the submit button's
 * background between an active border and a grey one as the box fills or empties, and clicks go to
 * OnMarkAiExportListener. setInput schedules clearing the box and enabling or disabling it, and
 * dismissing the popup disables it.
 */
package cc.norsavio.aiword.view;

import app.util.FontUtils;
import app.util.ToastUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;

import com.lxj.xpopup.core.BottomPopupView;

public class MarkAiExportView extends BottomPopupView implements View.OnClickListener {

    public TextView titleText;
    public TextView backButton;
    public TextView confirmButton;
    public EditText inputEditText;
    public Button submitButton;
    public ImageView closeIcon;

    public OnMarkAiExportListener listener;

    public MarkAiExportView(@NonNull Context context) {
        super(context);
    }

    // Popup lifecycle hook: disables the input.
    @Override
    public void onDismiss() {
        super.onDismiss();

        // The box stays disabled until a later setInput(true) runs.
        if(inputEditText != null) {
            inputEditText.setEnabled(false);
        }
    }

    public final void initViews() {
        titleText = (TextView) findViewById(R.id.tvExportTitle);
        backButton = (TextView) findViewById(R.id.tvUploadLocalDoc);
        confirmButton = (TextView) findViewById(R.id.tvUploadCloudDoc);
        inputEditText = (EditText) findViewById(R.id.etTxtContent);
        submitButton = (Button) findViewById(R.id.btnSumbit);
        closeIcon = (ImageView) findViewById(R.id.ivClose);

        FontUtils.applyFakeBold(titleText);
    }

    public final void bindClicks() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Example: typing one character makes the text non-empty and shows the submit border, and
        // deleting it brings back the grey border. The background shows only whether the box is
        // empty, not the 50-character minimum checked on submit.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(text)) {
                    submitButton.setBackgroundResource(R.drawable.submit_border);
                } else {
                    submitButton.setBackgroundResource(R.drawable.gray_border);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.mark_ai_export_view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The tvUploadLocalDoc button calls onBack and the tvUploadCloudDoc button calls
            // onConfirm; neither one closes the popup.
            case R.id.tvUploadLocalDoc:
                if(listener != null) {
                   listener.onBack();
                }
                break;

            case R.id.btnSumbit:
                // Empty input is ignored silently, with no toast.
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    return;
                }

                String text = inputEditText.getText().toString();
                // Length counts UTF-16 chars, so 49 characters show a toast and stop, while 50 or
                // more reach the listener. Submitting neither dismisses the popup nor clears the
                // box.
                if (text.length() < 50) {
                    ToastUtils.show(getContext(), "请输入50字以上内容");
                    return;
                }

                if (listener != null) {
                    listener.onSubmit(text);
                }

                break;

            case R.id.tvUploadCloudDoc:
                if(listener != null) {
                    listener.onConfirm();
                }
                break;

            case R.id.ivClose:
                // Close is the only click here that dismisses the popup.
                dismiss();
                break;
        }
    }

    /**
     * enabled is captured by the Runnable, so the value given in this call is the one applied when
     * it runs.
     */
    public void setInput(boolean enabled) {
        // Runs 350 ms later on the popup's handler and clears the text, so a quick second call
        // overrides the first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(inputEditText != null) {
                    inputEditText.setText("");
                    inputEditText.setEnabled(enabled);
                }
            }
        }, 350);
    }

    public void setOnMarkAiExportListener(OnMarkAiExportListener listener) {
        this.listener = listener;
    }

    // Popup lifecycle hook: binds the views and their listeners.
    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        bindClicks();
    }

    /**
     * onSubmit only receives text of at least 50 characters.
     */
    public interface OnMarkAiExportListener {
        void onSubmit(String text);

        void onBack();

        void onConfirm();
    }
}

/*
 * A dialog for entering the two corner cells of a formula's range, with a live preview and an OK
 * button that sends the result to listener.applyFormula. init must run initViews, then defaultVal,
 * then addListeners: the views must exist before defaults are set, and the defaults are applied
 * before the watchers are attached. Each field's watcher stores its uppercased text and refreshes
 * the preview. OK and the preview join the two values the same way. setFormulaTag resets both
 * fields, so each tag starts with an empty range.
 */
package cc.norsavio.sheetlib.view;

import cc.norsavio.sheetlib.R;
import app.util.ToastUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.viewlib.view.ClearEditText;

/**
 * 公式
 */
public class SheetFormulaView extends SheetBaseFormulaView implements View.OnClickListener {
    public TextView formulaNameText;
    public ClearEditText number1Edit;
    public ClearEditText number2Edit;
    public TextView exampleText;
    public TextView cancelText;
    public TextView okText;
    public String formulaTag;
    /**
     * Uppercased text of the first field, or "" when it is empty; starting at "" means the
     * emptiness checks never meet null.
     */
    public String firstRange = "";
    public String secondRange = "";

    public SheetFormulaView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.sheet_formula_view;
    }

    @Override
    public void init() {
        super.init();

        initViews();
        defaultVal();
        addListeners();
    }

    public final void initViews() {
        formulaNameText = findViewById(R.id.tvFormulaName);
        number1Edit = findViewById(R.id.etNumber1);
        number2Edit = findViewById(R.id.etNumber2);
        exampleText = findViewById(R.id.tvExample);

        cancelText = findViewById(R.id.tvCancel);
        okText = findViewById(R.id.tvOk);

        formulaNameText.getPaint().setFakeBoldText(true);
    }

    public final void defaultVal() {
        // This re-applies a tag set before init, now that the title view exists. The fields are
        // cleared before any watcher is attached, so nothing fires here.
        setFormulaTag(formulaTag);
        number1Edit.setHint("A2");
        number2Edit.setHint("E5");
        refreshExample();
    }

    public final void addListeners() {
        number1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing "a2" stores "A2", and clearing the field resets the value to "".
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    firstRange = charSequence.toString().toUpperCase();
                } else {
                    firstRange = "";
                }

                refreshExample();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        number2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    secondRange = charSequence.toString().toUpperCase();
                } else {
                    secondRange = "";
                }

                refreshExample();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    public final void refreshExample() {
        // Posting runs the update later on the view's message queue instead of inside the
        // text-change callback.
        post(new Runnable() {
            @Override
            public void run() {
                // With both fields empty, the preview shows the tag with the sample range A2:E5,
                // which matches the hints.
                if (TextUtils.isEmpty(firstRange) && TextUtils.isEmpty(secondRange)) {
                    exampleText.setText("取值区域:" + formulaTag + "(A2:E5)");
                    return;
                }

                // Trace: "A2" with "" gives "A2", "" with "E5" gives "E5", and "A2" with "E5"
                // gives "A2:E5".
                String range = "";
                if (!TextUtils.isEmpty(firstRange)) {
                    range = firstRange;
                }
                if (!TextUtils.isEmpty(secondRange)) {
                    if (!TextUtils.isEmpty(range)) {
                        range += ":" + secondRange;
                    } else {
                        range = secondRange;
                    }
                }

                exampleText.setText("取值区域:" + formulaTag + "(" + range + ")");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cancel and any other click skip this block and dismiss. OK without a listener returns
        // before dismissing, and so does OK with both fields empty, after showing a toast.
        if (view.getId() == R.id.tvOk) { // 确定
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(firstRange) && TextUtils.isEmpty(secondRange)) {
                ToastUtils.show(getContext(), "请输入取值区域");
                return;
            }

            // The range is built exactly as in refreshExample, so the preview always matches what
            // is sent.
            String range = "";
            if (!TextUtils.isEmpty(firstRange)) {
                range = firstRange;
            }
            if (!TextUtils.isEmpty(secondRange)) {
                if (!TextUtils.isEmpty(range)) {
                    range += ":" + secondRange;
                } else {
                    range = secondRange;
                }
            }

            listener.applyFormula(formulaTag, range);
        }

        // OK dismisses only after applyFormula has returned.
        dismiss();
    }

    @Override
    public void setFormulaTag(String tag) {
        // The tag is stored even when empty, but the title only changes for a non-empty tag. Once
        // the watchers are attached, clearing the fields fires them, which resets both ranges and
        // refreshes the preview.
        formulaTag = tag;
        if (formulaNameText != null && !TextUtils.isEmpty(tag)) {
            formulaNameText.setText(tag);
        }

        if (number1Edit != null) {
            number1Edit.setText("");
        }
        if (number2Edit != null) {
            number2Edit.setText("");
        }
    }
}

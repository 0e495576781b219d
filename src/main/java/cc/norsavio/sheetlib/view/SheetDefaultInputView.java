/*
 * Provides the formula bar for editing the selected cell: a SheetEditText plus formula and enter
 * buttons. Each text change goes to the listener, either as the new value or as a clear when the
 * field becomes empty. An IME Next action moves to the next cell, with a short window that ignores
 * repeated actions. The host fills the field through setSelectedCellValue and shows the cell name
 * as a hint through setSelectCellTag.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.norsavio.sheetlib.R;

public class SheetDefaultInputView extends SheetBaseView {


    public ImageButton formulaButton;
    public ImageButton enterButton;
    public SheetEditText cellEditText;
    /**
     * Set by armIgnoreWindow for 80 ms; while it is true, Next actions are not forwarded.
     */
    public Boolean ignoreInput = false;
    
    public SheetDefaultInputView(Context context) {
        this(context, null);
    }

    public SheetDefaultInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_input_view, this);
        
        bindViews();

        setupClickListeners();
        setupEditorAction();
        setupTextWatcher();

    }

    public final void bindViews(){

        formulaButton = findViewById(R.id.ibtnFormula);
        enterButton = findViewById(R.id.ibtnEnter);
        cellEditText = findViewById(R.id.etCell);

    }

    public final void setupClickListeners() {

        formulaButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        cellEditText.setOnClickListener(this);
    }

    public final void setupEditorAction(){

        cellEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only when the action is Next and cellEditText.getImeActions() also reports
                // Next. Returning true below consumes every editor action, including the ones not
                // acted on.
                if (actionId == EditorInfo.IME_ACTION_NEXT && cellEditText.getImeActions() == EditorInfo.IME_ACTION_NEXT && listener != null){

                    if (!ignoreInput){
                        armIgnoreWindow();
                        listener.moveToNextCell();
                    }

                }

                return true;
            }
        });

    }

    /**
     * Posts the reset to this view's message queue, so a second Next within 80 ms of
     * moveToNextCell is dropped.
     */
    public final void armIgnoreWindow() {
        ignoreInput = true;

        // Re-enabled after 80ms
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreInput = false;
            }
        }, 80);
    }

    public final void setupTextWatcher(){
        cellEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No implementation needed
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    String text = charSequence.toString();

                    // True for a pure insertion (count > 0, before == 0) or a pure deletion; a
                    // replacement of some characters by others does not trigger scrollToCell.
                    if ((i2 > 0 && i1 == 0) || (i1 > 0 && i2 == 0)){
                        listener.scrollToCell();
                    }

                    // Empty text, for example after deleting the last character, clears the cell
                    // and cancels any pending enter instead of storing "".
                    if (!TextUtils.isEmpty(text)){

                        listener.setCellValue(text);

                    }else{
                        listener.clearCell();
                        listener.cancelEnter();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // No implementation needed
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        // setEnter runs before the newline is appended. Appending fires the text watcher, so the
        // listener then also gets scrollToCell and the text with "\n".
        if (view.getId() == R.id.ibtnEnter) {

            listener.setEnter();

            cellEditText.append("\n");

        }else if (view.getId() == R.id.ibtnFormula) {

            listener.openFormulaPicker();

        }else if (view.getId() == R.id.etCell) {

            listener.scrollToCell();

        }

    }

    /**
     * Takes the part before the first ':' and drops an optional sheet prefix. For example,
     * "Sheet1!A1:B2" gives "A1" and "A1" stays "A1", while a part with two or more '!' sets an
     * empty hint. Empty or null text leaves the hint unchanged.
     */
    @Override
    public void setSelectCellTag(String text) {
        String name = "";
        if (!TextUtils.isEmpty(text)){
            String[] strings = text.split(":");
            if (strings.length >= 1){
                String[] nameStrings = strings[0].split("!");
                if (nameStrings.length == 1){
                    name = nameStrings[0];
                }else if(nameStrings.length == 2){
                    name = nameStrings[1];
                }
            }
            cellEditText.setHint(name);
        }
    }

    @Override
    public void setSelectedCellValue(String text) {

        // setText also fires the text watcher, so loading a value here sends setCellValue back to
        // the listener, or clearCell and cancelEnter when empty. The caret is then put at the end.
        if (!TextUtils.isEmpty(text)){
            cellEditText.setText(text);
            cellEditText.setSelection(text.toString().length());
        }else{
            cellEditText.setText("");
        }
    }

    @Override
    public void reset() {
        // Focus is requested only while this view is visible.
        if (getVisibility() == VISIBLE){
            cellEditText.requestFocus();
        }
    }
}

/*
 * Bottom toolbar with keyboard, typeface, paragraph and add-image toggles plus a save button.
 * highlightAction marks one toggle with a selected background and remembers it in selectedAction,
 * which onClick passes to the panel toggles of markListener. After each forwarded tap the tapped
 * view is disabled, and a delayed message to handler re-enables it 350 ms later, so repeated quick
 * taps on one button are dropped.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.marklib.R;

public class MarkDefaultBottomView extends MarkBaseView {

    public RelativeLayout softKeyboardLayout;
    public RelativeLayout typefaceLayout;
    public RelativeLayout paragraphLayout;
    public RelativeLayout addImageLayout;
    public TextView saveButton;

    /**
     * Toggle last highlighted through highlightAction; stays null until that is first called, and
     * is handed to the controller when a panel toggle is tapped.
     */
    public ToolAction selectedAction;

    public MarkDefaultBottomView(Context context) {
        this(context, null);
    }

    public MarkDefaultBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_bottom_view, this);

        findViews();
        setClickListeners();
    }

    /**
     * The background is always replaced; the label changes only when text is non-empty, so passing
     * null or "" keeps the current text. When saveButton is null the call does nothing.
     */
    @Override
    public void setSaveButton(@DrawableRes int resId, @Nullable String text) {
        if(saveButton != null){
            saveButton.setBackgroundResource(resId);
            if(!TextUtils.isEmpty(text)){
                saveButton.setText(text);
            }
        }
    }

    /**
     * highlight must be non-null, since unboxing a null Boolean throws. With true, all four
     * toggles are first reset to the normal selector, so at most one shows the selected
     * background, and selectedAction becomes action even if it is not one of the four (ALL, for
     * example, leaves none highlighted). With false, only the matching toggle is reset and
     * selectedAction is left unchanged.
     */
    public void highlightAction(ToolAction action, Boolean highlight){
        if(highlight){
            softKeyboardLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            typefaceLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            paragraphLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            addImageLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            selectedAction = ToolAction.NONE;
            if(action == ToolAction.SOFTKEYBOARD){
                softKeyboardLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            }else if(action == ToolAction.TYPEFACE){
                typefaceLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            }else if(action == ToolAction.PARAGRAPH){
                paragraphLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            }else if(action == ToolAction.ADDIMAGE){
                addImageLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            }

            selectedAction = action;
        }else{
            if(action == ToolAction.SOFTKEYBOARD){
                softKeyboardLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            }else if(action == ToolAction.TYPEFACE){
                typefaceLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            }else if(action == ToolAction.PARAGRAPH){
                paragraphLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            }else if(action == ToolAction.ADDIMAGE){
                addImageLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            }
        }

    }

    public final void findViews(){
        softKeyboardLayout = findViewById(R.id.rlSoftKeyboard);
        typefaceLayout = findViewById(R.id.rlTypeface);
        paragraphLayout = findViewById(R.id.rlParagraph);
        addImageLayout = findViewById(R.id.rlAddImage);
        saveButton = findViewById(R.id.tvSaveMark);
    }

    public final void setClickListeners(){
        softKeyboardLayout.setOnClickListener(this);
        typefaceLayout.setOnClickListener(this);
        paragraphLayout.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    // Re-enables a clicked view once its click delay has passed
    public Handler handler = new Handler(Looper.myLooper()) {
        // Handles only messages with what 10000, as posted by onClick, and re-enables the View
        // carried in obj.
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 10000) {
                try {
                    View view = (View) msg.obj;
                    if (view != null) {
                        view.setEnabled(true);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    };

    /**
     * Last message posted by onClick; each tap replaces this reference, while earlier messages
     * stay queued and still fire.
     */
    public Message pendingMessage;

    @Override
    public void onClick(View v) {
        if(markListener == null)
            return;
        if(v.getId() == R.id.rlSoftKeyboard){
            markListener.toggleSoftKeyboard();
        }else if(v.getId() == R.id.rlTypeface){
            markListener.toggleTypefacePanel(selectedAction);
        }else if(v.getId() == R.id.rlParagraph){
            markListener.toggleParagraphPanel(selectedAction);
        }else if(v.getId() == R.id.rlAddImage){
            markListener.toggleImagePanel(selectedAction);
        }else if(v.getId() == R.id.tvSaveMark){
            markListener.save();
        }
        // Reached only when a listener is set. Disabling the view blocks further taps on it until
        // the handler re-enables it 350 ms later; other buttons remain tappable meanwhile.
        v.setEnabled(false);
        pendingMessage = new Message();
        pendingMessage.what = 10000;
        pendingMessage.obj = v;
        handler.sendMessageDelayed(pendingMessage, 350);
    }
}

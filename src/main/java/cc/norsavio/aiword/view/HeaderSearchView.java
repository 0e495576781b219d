/*
 * Search bar view with a back button and a text input that submits on the keyboard's search
 * action. The constructor inflates the layout, binds the two views and then sets the listeners.
 * The editor action handler passes non-empty text to OnHeaderSearchListener.onSearch and clears
 * the box, while back clicks go to onBackClick.
 */
package cc.norsavio.aiword.view;

import app.util.ToastUtils;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.aiword.R;
import cc.norsavio.viewlib.view.ClearEditText;

public class HeaderSearchView extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout backButton;
    public ClearEditText searchInput;

    public OnHeaderSearchListener listener;

    public HeaderSearchView(Context context) {
        this(context, null);
    }

    public HeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.headersearchview, this);

        initViews();

        bindListeners();
    }

    public final void initViews() {
        backButton = findViewById(R.id.rlAppBack);
        searchInput = findViewById(R.id.etSearch);
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this);
        // The search action id set here is the action value the editor listener tests for, so the
        // keyboard's action key starts a search.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Fires on the IME search action (as set above) or an Enter key event.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((i == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    // A non-empty query goes to the listener and the box is then cleared. With no
                    // listener set, the text stays and nothing else happens.
                    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                        if(listener != null) {
                            listener.onSearch(searchInput.getText().toString ());
                            searchInput.setText("");
                        }
                    } else {
                        // Empty input never reaches the listener; a toast is shown instead.
                        ToastUtils.show(getContext(), "搜索关键字不能为空！");
                    }
                    // A handled action is consumed, so the view sends no Enter key events for it
                    // that would run this again; the key up that follows is skipped above.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back clicks are dropped while no listener is set.
        if(listener == null) {
            return;
        }

        if(view.getId() == R.id.rlAppBack) {
            listener.onBackClick();
        }
    }

    public void setOnHeaderSearchListener(OnHeaderSearchListener listener) {
        this.listener = listener;
    }

    /**
     * onSearch receives only non-empty text, read before the box is cleared.
     */
    public interface OnHeaderSearchListener {
        void onBackClick();
        void onSearch(String text);
    }
}

/*
 * An EditText that records the editor's IME action when the keyboard connects. It also clears the
 * no-enter-action flag so the enter key performs that action. getImeActions exposes the recorded
 * action.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class SheetEditText extends AppCompatEditText {

    /**
     * Holds 0 until the first input connection is created, then holds the action from the most
     * recent connection.
     */
    public int imeActions;

    public SheetEditText(@NonNull Context context) {
        super(context);
    }

    public SheetEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getImeActions() {
        return imeActions;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Only the action bits are kept. They are read before the flag below is changed, so
        // clearing that flag does not affect the stored value.
        imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Let the enter key report the IME action instead of inserting a newline
        if (inputConnection != null) {
            // The flag is cleared only when the superclass returned a connection.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return inputConnection;
    }
}

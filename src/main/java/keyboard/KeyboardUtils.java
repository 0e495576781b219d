package keyboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the last measured soft-keyboard height, so tool panels can open at the same height.
 */
public class KeyboardUtils {
    private static final String PREFS = "keyboard";
    private static final String KEY_HEIGHT = "keyboardHeight";

    public static void saveKeyboardHeight(Context context, int height) {
        if (context == null || height <= 0) return;
        prefs(context).edit().putInt(KEY_HEIGHT, height).apply();
    }

    /**
     * Pixels; 260 dp until a height has been saved.
     */
    public static Integer getSavedKeyboardHeight(Context context) {
        int fallback = (int) (260 * context.getResources().getDisplayMetrics().density + 0.5f);
        return prefs(context).getInt(KEY_HEIGHT, fallback);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

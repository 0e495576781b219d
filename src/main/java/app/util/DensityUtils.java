package app.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px conversion and the status bar height.
 */
public class DensityUtils {

    /**
     * Converts dp to px with the context's display density. The result is a float; callers that
     * need whole pixels cast it.
     */
    public static float dp2px(Context context, float dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return dp * resources.getDisplayMetrics().density;
    }

    /**
     * Height of the system status bar in px, or 0 when the platform does not report it.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}

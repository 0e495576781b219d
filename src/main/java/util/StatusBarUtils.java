package util;

import android.app.Activity;
import android.text.TextUtils;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status bar colour through ImmersionBar (the library the app already uses for its status bar).
 */
public class StatusBarUtils {

    /**
     * @param color    "#RRGGBB" (or "#AARRGGBB") background of the status bar
     * @param darkText true for dark status bar icons/text (light background), false for light ones
     */
    public static void setStatusBarColor(Activity activity, String color, boolean darkText) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(color)) {
            return;
        }
        ImmersionBar.with(activity)
                .statusBarColor(color)
                .statusBarDarkFont(darkText)
                .init();
    }
}

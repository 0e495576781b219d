package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads values of theme attributes from a context's theme.
 */
public class ThemeUtils {

    /**
     * The colour an attribute resolves to (e.g. colorPrimary, statusBarColor); 0 when unset.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    /**
     * The raw int data of an attribute (for a boolean attribute 0 means false); 0 when unset.
     */
    public static int getAttrValue(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.data;
    }

    /**
     * A colour attribute as "#RRGGBB"; "" when unset.
     */
    public static String getStringAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return "";
        }
        return String.format("#%06X", getAttrColor(context, attr) & 0xFFFFFF);
    }
}

/*
 * Reads and writes three settings in the SharedPreferences file named EXTSHEET: the loading image
 * URL, the uploading image URL and a version number. Getters return defaults when a key is unset.
 * Each accessor goes through getPrefs, which caches the SharedPreferences in the static prefs
 * field on first use, so later calls reuse it whatever context they pass.
 */
package app.sheets;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Public and static, so other code can replace it; getPrefs only reloads it when it is null.
     */
    public static SharedPreferences prefs;

    public static String getLoadingImageUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("loadingImageUrl", "https://cdn.example/images/loading.gif");
    }

    public static String getUploadingImageUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("upLoadingImageUrl", "https://cdn.example/images/uploading.gif");
    }

    public static int getMobVersion(Context context) {
        prefs = getPrefs(context);
        return prefs.getInt("versionMob", 10);
    }

    public static void setLoadingImageUrl(Context context, String url) {
        prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("loadingImageUrl", url);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        edit.commit();
    }

    public static void setUpLoadingImageUrl(Context context, String url) {
        prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("upLoadingImageUrl", url);
        edit.commit();
    }

    public static void setVersionMob(Context context, int version) {
        prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("versionMob", version);
        edit.commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = context.getSharedPreferences("EXTSHEET", 0);
        }
        return prefs;
    }


}

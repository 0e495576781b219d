/*
 * Reads and writes a few app settings in one private SharedPreferences file, opened on first use
 * and cached in a static field for every later call. Getters return built-in defaults while a key
 * is absent, such as a version of 0x0a, and setters write synchronously with commit.
 */
package app.mark;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * Set by the first getPrefs call; the Context of later calls is not used, and each accessor
     * reassigns the field to the same object.
     */
    public static SharedPreferences prefs;

    public static String getLoadingImageUrl(Context context) {
        prefs = getPrefs(context);
        // The default URL applies only until setLoadingImageUrl stores a value.
        return prefs.getString("loadingImageUrl", "https://cdn.example/images/loading.gif");
    }

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("EXTMARK", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getUploadingImageUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("upLoadingImageUrl", "https://cdn.example/images/uploading.gif");
    }

    public static int getVersion(Context context) {
        prefs = getPrefs(context);
        // 0x0a is 10; MarkManager passes this value on as its history upload interval.
        return prefs.getInt("versionMob", 0x0a);
    }

    public static String getVfsFontsUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("vfsFontsUrl", "https://fonts.example/1.0.2/files/pdf-fonts/vfs_fonts.js");
    }

    public static void setLoadingImageUrl(Context context, String url) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loadingImageUrl", url);
        // commit writes before returning and blocks the calling thread; its boolean result is
        // ignored here.
        editor.commit();
    }

    public static void setUpLoadingImageUrl(Context context, String url) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("upLoadingImageUrl", url);
        editor.commit();
    }

    public static void setVersionMob(Context context, int version) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as an int under versionMob, the key getVersion reads.
        editor.putInt("versionMob", version);
        editor.commit();
    }

    public static void setVfsFontsUrl(Context context, String url) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vfsFontsUrl", url);
        editor.commit();
    }
}

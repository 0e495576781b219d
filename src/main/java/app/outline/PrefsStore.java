package app.outline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide editor settings from the server config (LaunchActivity), kept in the "EXTSLIDE"
 * preferences: the custom font URLs the slides use and the history upload interval.
 */
public class PrefsStore {
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("EXTSLIDE", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * @param json JSON array of font file URLs
     */
    public static void setFonts(Context context, String json) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fonts", json);
        editor.commit();
    }

    /**
     * The stored font URLs; an empty list when none are stored.
     */
    public static List<String> getFonts(Context context) {
        prefs = getPrefs(context);
        String json = prefs.getString("fonts", "");
        List<String> fonts = null;
        if (!TextUtils.isEmpty(json)) {
            fonts = new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
        }
        return fonts != null ? fonts : new ArrayList<>();
    }

    public static void setVersionMob(Context context, int version) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionMob", version);
        editor.commit();
    }

    /**
     * History upload interval; 10 when never stored (as for marks and sheets).
     */
    public static int getVersionMob(Context context) {
        prefs = getPrefs(context);
        return prefs.getInt("versionMob", 0x0a);
    }
}

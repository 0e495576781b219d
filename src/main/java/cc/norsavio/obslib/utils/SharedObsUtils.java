/*
 * Keeps library settings and fetched tokens in one private SharedPreferences file named by
 * PROJECT. Each getter returns a built-in default while its key has never been written, and each
 * setter writes one key with a synchronous commit. Tokens are stored under a key made from type,
 * key name and the suffix "Token". TokenUtils writes them after a fetch, and BaiduBosUtils reads
 * them when its in-memory map has nothing for a serial name.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedObsUtils {
    private static final String PROJECT = "NORSAVIO-OBS";
    /**
     * Bound to whichever context is passed first; later contexts only reach the same cached
     * instance.
     */
    private static SharedPreferences sharedPreferences;

    private static SharedPreferences getSharedPreferences(Context context) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * The key is tokenType + tokenKey + "Token", e.g. ("baidu", "img") reads "baiduimgToken"; a
     * missing key returns "".
     */
    public static String getToken(Context context, String tokenType, String tokenKey) {
        return getSharedPreferences(context).getString(tokenType + tokenKey + "Token", "");
    }

    /**
     * The parameter order (type, value, key) differs from getToken's (type, key), but both build
     * the same preference key.
     */
    public static void setToken(Context context, String tokenType, String tokenValue, String tokenKey) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(tokenType + tokenKey + "Token", tokenValue);
        // commit writes to disk before returning, on the calling thread; its success flag is
        // ignored.
        editor.commit();
    }

    /**
     * Returns the stored style or, while none has been set, a fixed default processing string.
     */
    public static String getAliOssImgStyle(Context context) {
        return getSharedPreferences(context).getString("aliOssImgStyle", "image/resize,w_750/sharpen,100/format,webp");
    }

    public static void setAliOssImgStyle(Context context, String aliOssImgStyle) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("aliOssImgStyle", aliOssImgStyle);
        editor.commit();
    }

    public static String getVioOssImgStyle(Context context) {
        return getSharedPreferences(context).getString("vioOssImgStyle", "image/resize,w_300/quality,q_75/blur,r_8,s_8/format,webp");
    }

    public static void setVioOssImgStyle(Context context, String vioOssImgStyle) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("vioOssImgStyle", vioOssImgStyle);
        editor.commit();
    }

    /**
     * A stored comma-separated string is split into items. split drops trailing empty items, so
     * "porn,politics," gives two entries, and the list from Arrays.asList is fixed-size. When
     * nothing is stored, a growable ArrayList with three default categories is returned instead.
     */
    public static List<String> getModerationCategories(Context context) {
        String categoriesStr = getSharedPreferences(context).getString("moderationCategories", "");
        List<String> categories;
        if (!TextUtils.isEmpty(categoriesStr)) {
            categories = Arrays.asList(categoriesStr.split(","));
        } else {
            categories = new ArrayList<>();
            categories.add("porn");
            categories.add("politics");
            categories.add("terrorism");
        }
        return categories;
    }

    public static void setModerationCategories(Context context, String moderationCategories) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("moderationCategories", moderationCategories);
        editor.commit();
    }

    /**
     * 0.8f is returned until a value has been stored with setModerationConfidence.
     */
    public static float getModerationConfidence(Context context) {
        return getSharedPreferences(context).getFloat("moderationConfidence", 0.8f);
    }

    public static void setModerationConfidence(Context context, float moderationConfidence) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putFloat("moderationConfidence", moderationConfidence);
        editor.commit();
    }

    public static String getImgBase64BaseUrl(Context context) {
        return getSharedPreferences(context).getString("obsImgBase64BaseUrl", "http://img.base64.storage.example/");
    }

    public static void setImgBase64BaseUrl(Context context, String imgBase64BaseUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("obsImgBase64BaseUrl", imgBase64BaseUrl);
        editor.commit();
    }

    /**
     * TokenUtils reads this only when it first builds its Retrofit client, so a later setBaseUrl
     * does not affect that client.
     */
    public static String getBaseUrl(Context context) {
        return getSharedPreferences(context).getString("obsBaseUrl", "https://api.storage.example/");
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("obsBaseUrl", baseUrl);
        editor.commit();
    }

    public static String getDataBaseUrl(Context context) {
        return getSharedPreferences(context).getString("obsDataBaseUrl", "http://data.storage.example/");
    }

    public static void setDataBaseUrl(Context context, String dataBaseUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("obsDataBaseUrl", dataBaseUrl);
        editor.commit();
    }

    public static String getBackupsBaseUrl(Context context) {
        return getSharedPreferences(context).getString("obsBackupsBaseUrl", "http://backups.data.storage.example/");
    }

    public static void setBackupsBaseUrl(Context context, String backupsBaseUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("obsBackupsBaseUrl", backupsBaseUrl);
        editor.commit();
    }

    public static String getHistoryBaseUrl(Context context) {
        return getSharedPreferences(context).getString("obsHistoryBaseUrl", "http://history.data.storage.example/");
    }

    public static void setHistoryBaseUrl(Context context, String historyBaseUrl) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("obsHistoryBaseUrl", historyBaseUrl);
        editor.commit();
    }

}

package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * KDocs (WPS cloud editor) settings, SharedPreferences file "KDOC". LaunchActivity stores the
 * server config here; kdoclib reads it. Unset strings read as "".
 */
public class AppPreferences {

    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("KDOC", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static void putString(Context context, String key, String value) {
        Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static List<String> getList(Context context, String key) {
        String json = getPrefs(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
    }

    /**
     * KDocs open-API base URL (Retrofit base)
     */
    public static void setBaseUrl(Context context, String data) {
        putString(context, "baseUrl", data);
    }

    public static String getBaseUrl(Context context) {
        return getPrefs(context).getString("baseUrl", "");
    }

    /**
     * project name sent to the KDocs API
     */
    public static void setProject(Context context, String data) {
        putString(context, "project", data);
    }

    public static String getProject(Context context) {
        return getPrefs(context).getString("project", "");
    }

    /**
     * KDocs app id
     */
    public static void setAppid(Context context, String data) {
        putString(context, "appid", data);
    }

    public static String getAppid(Context context) {
        return getPrefs(context).getString("appid", "");
    }

    /**
     * OAuth authorize page
     */
    public static void setAuthorizeUrl(Context context, String data) {
        putString(context, "authorizeUrl", data);
    }

    public static String getAuthorizeUrl(Context context) {
        return getPrefs(context).getString("authorizeUrl", "");
    }

    /**
     * OAuth redirect base URL
     */
    public static void setRedirectUri(Context context, String data) {
        putString(context, "redirectUri", data);
    }

    public static String getRedirectUri(Context context) {
        return getPrefs(context).getString("redirectUri", "");
    }

    /**
     * login check URL
     */
    public static void setTestingLoginUrl(Context context, String data) {
        putString(context, "testingLoginUrl", data);
    }

    public static String getTestingLoginUrl(Context context) {
        return getPrefs(context).getString("testingLoginUrl", "");
    }

    /**
     * URL marker of the report page
     */
    public static void setReportUri(Context context, String data) {
        putString(context, "reportUri", data);
    }

    public static String getReportUri(Context context) {
        return getPrefs(context).getString("reportUri", "");
    }

    /**
     * URL marker of the meeting page
     */
    public static void setMeetingUri(Context context, String data) {
        putString(context, "meetingUri", data);
    }

    public static String getMeetingUri(Context context) {
        return getPrefs(context).getString("meetingUri", "");
    }

    /**
     * URL marker of the login page
     */
    public static void setLoginUri(Context context, String data) {
        putString(context, "loginUri", data);
    }

    public static String getLoginUri(Context context) {
        return getPrefs(context).getString("loginUri", "");
    }

    /**
     * URL marker of outgoing links
     */
    public static void setLinkUri(Context context, String data) {
        putString(context, "linkUri", data);
    }

    public static String getLinkUri(Context context) {
        return getPrefs(context).getString("linkUri", "");
    }

    /**
     * URL marker of the WeChat login page
     */
    public static void setWxLoginUri(Context context, String data) {
        putString(context, "wxLoginUri", data);
    }

    public static String getWxLoginUri(Context context) {
        return getPrefs(context).getString("wxLoginUri", "");
    }

    /**
     * URL marker of the AI-PPT page
     */
    public static void setAipptUri(Context context, String data) {
        putString(context, "aipptUri", data);
    }

    public static String getAipptUri(Context context) {
        return getPrefs(context).getString("aipptUri", "");
    }

    /**
     * KDocs parent folder id (open_parentid)
     */
    public static void setParentId(Context context, String data) {
        putString(context, "parentId", data);
    }

    public static String getParentId(Context context) {
        return getPrefs(context).getString("parentId", "");
    }

    /**
     * saved OAuth token JSON (AccessTokenBean)
     */
    public static void setToken(Context context, String data) {
        putString(context, "token", data);
    }

    public static String getToken(Context context) {
        return getPrefs(context).getString("token", "");
    }

    /**
     * WPS session id cookie value
     */
    public static void setWpsSid(Context context, String data) {
        putString(context, "wpsSid", data);
    }

    public static String getWpsSid(Context context) {
        return getPrefs(context).getString("wpsSid", "");
    }

    /**
     * URL marker of the editor's "back" page. Written as setBackUri, read as getBaseUri (KdocWebViewAbstract).
     */
    public static void setBackUri(Context context, String data) {
        putString(context, "backUri", data);
    }

    public static String getBaseUri(Context context) {
        return getPrefs(context).getString("backUri", "");
    }

    /**
     * URL keywords the editor WebView intercepts, as a JSON string array.
     */
    public static void setIntercepts(Context context, String json) {
        putString(context, "intercepts", json);
    }

    public static List<String> getIntercepts(Context context) {
        return getList(context, "intercepts");
    }

    /**
     * URL keywords that mark the OAuth pages, as a JSON string array.
     */
    public static void setAdopts(Context context, String json) {
        putString(context, "adopts", json);
    }

    public static List<String> getAdopts(Context context) {
        return getList(context, "adopts");
    }

    /**
     * Most pages exported as pictures at once.
     */
    public static void setMaxPage(Context context, int data) {
        Editor editor = getPrefs(context).edit();
        editor.putInt("maxPage", data);
        editor.commit();
    }

    public static int getMaxPage(Context context) {
        return getPrefs(context).getInt("maxPage", 0);
    }
}

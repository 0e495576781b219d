package customer2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer-service settings from the project config (customer.*) and the unread message count,
 * kept in the "customer" preferences file.
 */
public class CustomerPrefs {

    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("customer", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static void putString(Context context, String key, String data) {
        Editor editor = getPrefs(context).edit();
        editor.putString(key, data);
        editor.commit();
    }

    private static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * Base URL of the customer-service API (CustomerAskService), ending in "/".
     */
    public static void setBaseUrl(Context context, String data) {
        putString(context, "baseUrl", data);
    }

    public static String getBaseUrl(Context context) {
        return getString(context, "baseUrl", "https://api.customer.example/");
    }

    /**
     * Web chat page; the chat screen appends the user and goods parameters.
     */
    public static void setCustomerUrl(Context context, String data) {
        putString(context, "customerUrl", data);
    }

    public static String getCustomerUrl(Context context) {
        return getString(context, "customerUrl", "");
    }

    /**
     * Message channel polled by WebChatHelper.
     */
    public static void setCmsgUrl(Context context, String data) {
        putString(context, "cmsgUrl", data);
    }

    public static String getCmsgUrl(Context context) {
        return getString(context, "cmsgUrl", "");
    }

    /**
     * Avatar of the customer-service agent; callers take the file extension from its last ".".
     */
    public static void setCustomerLogoUrl(Context context, String data) {
        putString(context, "customerLogoUrl", data);
    }

    public static String getCustomerLogoUrl(Context context) {
        return getString(context, "customerLogoUrl", "https://api.customer.example/images/customer-logo.png");
    }

    /**
     * WeChat Work customer-service id, opened as weixin://biz/ww/kefu/&lt;id&gt;.
     */
    public static void setWxCustomerUrl(Context context, String data) {
        putString(context, "wxCustomerUrl", data);
    }

    public static String getWxCustomerUrl(Context context) {
        return getString(context, "wxCustomerUrl", "");
    }

    /**
     * Host part of the Qiyu chat pages; such URLs stay inside the chat WebView.
     */
    public static void setQyUrl(Context context, String data) {
        putString(context, "qyUrl", data);
    }

    public static String getQyUrl(Context context) {
        return getString(context, "qyUrl", "");
    }

    /**
     * File suffixes (JSON list) that links open in an outside app.
     */
    public static void setDownFormats(Context context, String json) {
        putString(context, "downFormats", json);
    }

    public static List<String> getDownFormats(Context context) {
        String json = getString(context, "downFormats", "");
        List<String> formats = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                formats = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formats != null ? formats : new ArrayList<>();
    }

    /**
     * Number of customer-service messages not yet seen in the chat screen.
     */
    public static void setUnreadMsgNum(Context context, int num) {
        Editor editor = getPrefs(context).edit();
        editor.putInt("unreadMsgNum", num);
        editor.commit();
    }

    public static int getUnreadMsgNum(Context context) {
        return getPrefs(context).getInt("unreadMsgNum", 0);
    }

    /**
     * Id of the last channel message seen for uid (WebChatHelper's since parameter).
     */
    public static void setMsgSince(Context context, String uid, long id) {
        Editor editor = getPrefs(context).edit();
        editor.putLong("msgSince_" + uid, id);
        editor.commit();
    }

    public static long getMsgSince(Context context, String uid) {
        return getPrefs(context).getLong("msgSince_" + uid, 0);
    }
}

/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent (the QQ SDK is not served by the
 * Maven registry). Written from the app's callers.
 *
 * It keeps the app id and the login token (QQToken) and tells whether QQ is installed by asking
 * the package manager. It cannot speak QQ's login protocol: login() reports "QQ is not installed"
 * through onError when QQ is absent, as a device without QQ does, and reports login as
 * unavailable otherwise. shareToQQ() hands the title, summary and link to the QQ app as plain
 * text (ACTION_SEND), or reports "QQ is not installed".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};
    /** Request codes QQ results come back with; the app forwards these to onActivityResultData. */
    private static final int[] QQ_REQUEST_CODES = {11101, 10102, 10103, 10104};
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int ERROR_UNAVAILABLE = -1;

    private static boolean permissionGranted;

    private final QQToken token;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.token = new QQToken(appId);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app's statement that the user agreed to the privacy terms; kept, nothing else. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Hands a QQ activity result to listener. The stand-in starts no QQ screens, so a result can
     * only be a cancel or something it cannot read. Returns whether requestCode was QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        boolean ours = false;
        for (int code : QQ_REQUEST_CODES) {
            ours |= code == requestCode;
        }
        if (!ours || listener == null) {
            return ours;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "unreadable QQ result", null));
        }
        return true;
    }

    public boolean isQQInstalled(Context context) {
        return installedQqPackage(context) != null;
    }

    /** Starts a QQ login; returns 0 when started, otherwise reports the failure and returns -1. */
    public int login(Activity activity, String scope, IUiListener listener) {
        UiError error = installedQqPackage(activity) == null
                ? new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null)
                : new UiError(ERROR_UNAVAILABLE, "QQ login is not available in this build", null);
        if (listener != null) {
            listener.onError(error);
        }
        return -1;
    }

    /**
     * Shares params' "title", "summary" and "targetUrl" to the QQ app as text. Without QQ the
     * listener gets onError.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String qq = installedQqPackage(activity);
        if (qq == null) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            }
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "summary", "targetUrl"}) {
            String value = params == null ? null : params.getString(key);
            if (!TextUtils.isEmpty(value)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(value);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.setPackage(qq);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (params != null && params.getString("title") != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        }
        try {
            activity.startActivity(send);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ cannot receive shares", e.getMessage()));
            }
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAppId() {
        return token.getAppId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    private String installedQqPackage(Context context) {
        PackageManager pm = (context != null ? context : this.context).getPackageManager();
        for (String name : QQ_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }
}

/*
 * Stand-in for the DingTalk share SDK's com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
 * (the DingTalk SDK is not served by the Maven registry). Written from the app's callers.
 *
 * The api it makes asks the package manager whether DingTalk is installed. It cannot speak
 * DingTalk's share protocol: sendReq() hands a SendMessageToDD.Req's title, text and web link to
 * the DingTalk app as plain text (ACTION_SEND), and fails when DingTalk is absent, as on a device
 * without it. DingTalk sends nothing back for such shares, so handleIntent() never recognises an
 * intent.
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public final class DDShareApiFactory {

    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    private DDShareApiFactory() {
    }

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new ShareApi(context);
    }

    private static final class ShareApi implements IDDShareApi {
        private final Context context;

        ShareApi(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public boolean isDDAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(DINGTALK_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendMessageToDD.Req) || !isDDAppInstalled()) {
                return false;
            }
            DDMediaMessage message = ((SendMessageToDD.Req) req).mMediaMessage;
            if (message == null) {
                return false;
            }
            StringBuilder text = new StringBuilder();
            append(text, message.mTitle);
            append(text, message.mContent);
            if (message.mMediaObject instanceof DDWebpageMessage) {
                append(text, ((DDWebpageMessage) message.mMediaObject).mUrl);
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.setPackage(DINGTALK_PACKAGE);
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (message.mTitle != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, message.mTitle);
            }
            send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(send);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
            return false;
        }

        private static void append(StringBuilder text, String part) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
    }
}

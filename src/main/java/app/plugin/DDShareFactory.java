/*
 * Creates the share IntentHandler as a DDShareHandler from the context, app id and debug flag.
 */
package app.plugin;

import android.content.Context;

/**
 * 分享功能工厂
 */
public class DDShareFactory {

    public static IntentHandler create(Context context, String appId, boolean isDebug) {
        return new DDShareHandler(context, appId, isDebug);
    }

}

package common;

import cc.norsavio.lib.bean.UpgradeBean;

/**
 * Values shared across screens while the app runs: the installed version (filled at launch), the
 * upgrade info from the project config, and the results the WeChat callback screens hand back.
 */
public class AppConstants {

    public static String versionName = "";

    public static int versionCode;

    /** Lowest version code the server still supports. */
    public static int minVerCode;

    /** Client type sent as "type" with the start-up login. */
    public static String appType = "android";

    public static UpgradeBean upgrade;

    /** Set true when the app comes back from the WeChat pay screen; the pay screens reset it. */
    public static boolean payReturn;

    /** errCode of the last WeChat auth reply; -1 means none has arrived. */
    public static int authErrorCode = -1;

    /** code of the last successful WeChat auth reply, used once for the login request. */
    public static String wxAuthCode;
}

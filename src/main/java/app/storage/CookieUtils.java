package app.storage;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Cookies of the WebView: the online editor's session cookie is set for each of its domains.
 */
public class CookieUtils {

    /**
     * Sets one cookie for a domain or URL. A bare domain is taken as https. The first call of a
     * group passes true to turn cookie acceptance on before anything is set.
     */
    public static void setCookie(Context context, String urlOrDomain, String cookie, boolean first) {
        CookieManager manager = CookieManager.getInstance();
        if (first) {
            manager.setAcceptCookie(true);
        }
        String url = urlOrDomain.startsWith("http") ? urlOrDomain : "https://" + urlOrDomain;
        manager.setCookie(url, cookie);
        manager.flush();
    }

    public static void clearCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }
}

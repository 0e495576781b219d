package app.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Warms up the system WebView once per process (loads the WebView provider), so the first editor
 * page (slides, sheets, marks, KDocs) opens without that delay.
 */
public class Preloader {

    /**
     * Told when the warm-up has finished; ok is false when the WebView could not be created.
     */
    public interface Callback {
        void onLoaded(boolean ok);
    }

    private static boolean loaded;

    public static void load(Context context, Callback callback) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ok = true;
            if (!loaded) {
                try {
                    WebView webView = new WebView(appContext);
                    webView.destroy();
                    loaded = true;
                } catch (Throwable e) {
                    ok = false;
                }
            }
            if (callback != null) {
                callback.onLoaded(ok);
            }
        });
    }
}

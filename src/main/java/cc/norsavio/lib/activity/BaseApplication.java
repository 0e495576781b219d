/*
 * Application subclass that only calls the platform onCreate.
 */
package cc.norsavio.lib.activity;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Runs once at process start to set up shared app state: it initialises ActivityUtils, stores a
 * generated code id only when none is saved yet, opens the disk LRU cache and makes sure the
 * document database has its root folder.
 */
package cc.norsavio.aiword.activity;

import app.util.ActivityUtils;
import app.util.ConfigUtils;

import android.text.TextUtils;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseApplication;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import app.image2.AppPrefs;

public class NorsavioApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityUtils.init(this);
        if (TextUtils.isEmpty(AppPrefs.getCodeId(this))) {
            AppPrefs.setCodeId(this, ConfigUtils.generateId("CODE"));
        }
        // 62914560 bytes is 60 × 1024 × 1024, so the cache is given 60 MiB.
        DiskLruCacheUtils.initDiskLruCache(getApplicationContext(), "", 62914560l);
        DocDbManager.getInstance(this).ensureRootFolder();
    }
}

package app.helper;

import app.mark.MarkManager;
import app.outline.PrefsStore;
import sync.DataSync;
import sync.callback.ResultCallback;
import sync.model.DocItem;

import android.content.Context;

/**
 * Sync helper for slide documents (type 3), the slide counterpart of MarkManager, through its sync: merges
 * the editor's disk-cache copy with the private data file, encrypts "jsonData" with the doc key, saves
 * it under a new id, then backs it up / archives it through DataSync. init clears the images of
 * deleted slide content ("img_slide_del_ids_key").
 */
public class LoginHelper {

    /**
     * A missing key or callback returns silently, so the callback is never invoked in that case.
     */
    public static void sync(Context context, DocItem docItem, ResultCallback callback) {
        MarkManager.sync(context, docItem, callback, PrefsStore.getVersionMob(context), "jsonData", "SLIDE");
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DataSync.cleanImageKeys(context, "img_slide_del_ids_key");
    }
}

package app.helper;

import app.mark.MarkManager;
import app.outline.PrefsStore;
import sync.callback.ResultCallback;
import sync.model.DocItem;

import android.content.Context;

/**
 * Sync helper for outline documents (type 7, "演示大纲"), the outline counterpart of MarkManager,
 * through its sync: merges the editor's disk-cache copy with the private data file, encrypts
 * "mark" with the doc key, saves it under a new id, then backs it up / archives it through
 * DataSync.
 */
public class ExtraDocSync {

    /**
     * A missing key or callback returns silently, so the callback is never invoked in that case.
     */
    public static void sync(Context context, DocItem docItem, ResultCallback callback) {
        MarkManager.sync(context, docItem, callback, PrefsStore.getVersionMob(context), "mark", "OUTLINE");
    }
}

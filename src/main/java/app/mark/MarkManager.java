/*
 * Syncs one document's edited data. On a CHANGE action, saveMarkFile merges the cached copy with
 * the file on disk and writes the result under a new id. sync then either updates the local
 * database and reports success, or uploads a backup, and archives history when the item asks for
 * it. On a HISTORY action, sync archives the data file named by the stored document's remark. The
 * new id travels in the item's mkey, which sync compares before and after saving to tell whether
 * anything was written.
 */
package app.mark;

import app.db.NorsavioDoc;
import app.util.AesCipher;
import app.util.ConfigUtils;
import app.util.FileUtils2;
import sync.DataSync;
import sync.callback.ResultCallback;
import sync.model.DocItem;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkManager {

    /**
     * The markdown case, using PrefsStore.getVersion as the history interval, the 'markdown' field
     * and the 'MARK' id prefix.
     */
    public static void sync(Context context, DocItem docItem, ResultCallback callback) {
        sync(context, docItem, callback, PrefsStore.getVersion(context), "markdown", "MARK");
    }

    /**
     * The same sync for any document whose data file is a JSON object with one text field to
     * encrypt (slides: "jsonData", outlines: "mark"): historyInterval is the history upload
     * interval of that editor, idPrefix the prefix of the new data-file id.
     */
    public static void sync(Context context, DocItem docItem, ResultCallback callback, int historyInterval, String field, String idPrefix) {
        // A null item, an empty key or a null callback makes the call a no-op, and the callback is
        // never invoked.
        if (docItem == null || TextUtils.isEmpty(docItem.getKey()) || callback == null) {
            return;
        }
        if (docItem.getAction() == DocItem.Action.CHANGE) {
            // This writes the merged file first so that the item's mkey holds the new id before the
            // upload and archive steps read docItem.
            String previousMkey = docItem.getMkey();
            saveMarkFile(context, docItem, field, idPrefix);
            // No new file was written, so the old data is kept and nothing is reported.
            if (TextUtils.equals(previousMkey, docItem.getMkey())) {
                return;
            }
            // The document's remark is used as a data-file id, the same way the HISTORY branch
            // copies it into mkey; its local data is deleted once a newer file exists.
            NorsavioDoc norsavioDoc = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
            if (norsavioDoc != null && !TextUtils.isEmpty(norsavioDoc.getRemark())) {
                DataSync.deleteLocalData(context, norsavioDoc.getRemark());
            }
            // Without upload, the new mkey and version go straight to the database and success is
            // reported at once; with upload, uploadBackup receives the callback instead.
            if (!docItem.isUpload()) {
                if (norsavioDoc != null) {
                    DocDbManager.getInstance(context).updateDocSha1(norsavioDoc.getId(), docItem.getMkey(), docItem.getVersion());
                }
                callback.onSuccess(docItem);
            } else {
                DataSync.uploadBackup(context, docItem, callback);
            }
            // Archiving starts after success has been reported or the backup upload has begun, and
            // history is uploaded only when upload is also set.
            if (docItem.isHistory()) {
                DataSync.archiveData(context, docItem);
                if (docItem.isUpload()) {
                    DataSync.uploadHistory(context, docItem, historyInterval);
                }
            }
        } else if (docItem.getAction() == DocItem.Action.HISTORY) {
            // When the document or its remark is missing nothing happens, and no callback fires.
            NorsavioDoc norsavioDoc = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
            if (norsavioDoc != null && !TextUtils.isEmpty(norsavioDoc.getRemark())) {
                docItem.setMkey(norsavioDoc.getRemark());
                DataSync.archiveData(context, docItem);
                if (docItem.isUpload()) {
                    DataSync.uploadHistory(context, docItem, historyInterval);
                }
            }
        }
    }

    /**
     * A null context is ignored; otherwise DataSync.cleanImageKeys runs with the fixed key
     * img_mark_del_ids_key.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DataSync.cleanImageKeys(context, "img_mark_del_ids_key");
    }

    /**
     * There are two candidates: the disk LRU cache entry for the document key, and a JSON file
     * named after that key in the app-private data directory.
     */
    public static void saveMarkFile(Context context, DocItem docItem, String field, String idPrefix) {
        String mark = DiskLruCacheUtils.read(context, docItem.getKey());
        // App内私有目录
        String cachePath = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String marKCachedJsonFile = cachePath + docItem.getKey() + ".JSON";
        String markCached = "";
        if (FileUtils2.isExistingFile(marKCachedJsonFile)) {
            markCached = FileUtils2.readText(marKCachedJsonFile, "UTF-8").toString();
        }

        try {
            JSONObject markJson = null;
            JSONObject markCachedJson = null;
            // Either source may be missing; if both are missing, or parsing throws, nothing is
            // written and mkey stays unchanged, which sync treats as no change.
            if (!TextUtils.isEmpty(mark)) {
                markJson = new JSONObject(mark);
            }
            if (!TextUtils.isEmpty(markCached)) {
                markCachedJson = new JSONObject(markCached);
            }
            // E.g. a cache timeStamp of 200 against a file timeStamp of 150 keeps the cache copy,
            // while 150 against 150, or a missing stamp on either side, picks the file.
            if (markJson != null) {
                // 以最新时间戳为主, 缺少时间戳时以文件中的数据为主
                if (markCachedJson != null && (!markCachedJson.has("timeStamp") ||
                        !markJson.has("timeStamp") ||
                        markJson.getLong("timeStamp") <= markCachedJson.getLong("timeStamp"))) {
                    markJson = markCachedJson;
                }
            } else {
                markJson = markCachedJson;
            }
            if (markJson != null) {
                // ver, prev and pos are set on whichever copy won the merge.
                markJson.put("ver", docItem.getVersion());
                markJson.put("prev", docItem.getPrev());
                markJson.put("pos", docItem.getPosition());
                // 加密
                if (markJson.has(field)) {
                    // Only a non-empty value is encrypted, with the document key as the cipher
                    // key; an empty value is written as is.
                    String ret = markJson.getString(field);
                    if (!TextUtils.isEmpty(ret)) {
                        String encryRet = AesCipher.encrypt(docItem.getKey(), ret);
                        markJson.put(field, encryRet);
                    }
                }
                // Each save gets a freshly generated id, and any file already at that path is
                // removed before writing.
                String markId = ConfigUtils.generateId(idPrefix);
                String markJsonPath = cachePath + markId + ".JSON";
                if (FileUtils2.isExistingFile(markJsonPath)) {
                    FileUtils2.deleteRecursively(markJsonPath);
                }
                FileUtils2.writeString(markJsonPath, markJson.toString(), false);
                // mkey is set only after the write call, so a JSONException thrown earlier leaves
                // the previous id in place.
                docItem.setMkey(markId);
            }
        } catch (JSONException e) {
        }
    }
}

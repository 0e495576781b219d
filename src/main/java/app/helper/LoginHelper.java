package app.helper;

import app.db.NorsavioDoc;
import app.outline.PrefsStore;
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

/**
 * Sync helper for slide documents (type 3), the slide counterpart of MarkManager: merges the
 * editor's disk-cache copy with the private data file, encrypts "jsonData" with the doc key, saves
 * it under a new id, then backs it up / archives it through DataSync. init clears the images of
 * deleted slide content ("img_slide_del_ids_key").
 */
public class LoginHelper {

    /**
     * A missing key or callback returns silently, so the callback is never invoked in that case.
     */
    public static void sync(Context context, DocItem docItem, ResultCallback callback) {
        if (docItem == null || TextUtils.isEmpty(docItem.getKey()) || callback == null) {
            return;
        }
        if (docItem.getAction() == DocItem.Action.CHANGE) {
            // This writes the merged file first so that the item's mkey holds the new id before the
            // upload and archive steps read docItem.
            saveDataFile(context, docItem);
            NorsavioDoc norsavioDoc = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
            if (norsavioDoc != null && !TextUtils.isEmpty(norsavioDoc.getRemark())) {
                // The previously referenced local data is removed by its stored remark id.
                DataSync.deleteLocalData(context, norsavioDoc.getRemark());
            }
            // Without upload the result is reported straight away; with upload, reporting is left
            // to uploadBackup.
            if (!docItem.isUpload()) {
                if (norsavioDoc != null) {
                    DocDbManager.getInstance(context).updateDocSha1(norsavioDoc.getId(), docItem.getMkey(), docItem.getVersion());
                }
                callback.onSuccess(docItem);
            } else {
                DataSync.uploadBackup(context, docItem, callback);
            }
            // Archiving and history upload run after the callback path has started, whatever its
            // outcome.
            if (docItem.isHistory()) {
                DataSync.archiveData(context, docItem);
                if (docItem.isUpload()) {
                    int version = PrefsStore.getVersionMob(context);
                    DataSync.uploadHistory(context, docItem, version);
                }
            }
        } else if (docItem.getAction() == DocItem.Action.HISTORY) {
            // HISTORY reuses the stored remark as the data file and does nothing if the document
            // or its remark is absent.
            NorsavioDoc norsavioDoc = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
            if (norsavioDoc != null && !TextUtils.isEmpty(norsavioDoc.getRemark())) {
                docItem.setMkey(norsavioDoc.getRemark());
                DataSync.archiveData(context, docItem);
                if (docItem.isUpload()) {
                    int version = PrefsStore.getVersionMob(context);
                    DataSync.uploadHistory(context, docItem, version);
                }
            }
        }
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DataSync.cleanImageKeys(context, "img_slide_del_ids_key");
    }

    /**
     * The disk-cache copy and the private JSON file are merged. The disk copy wins only when both
     * carry timeStamp and its value is strictly newer.
     */
    public static void saveDataFile(Context context, DocItem docItem) {
        String data = DiskLruCacheUtils.read(context, docItem.getKey());
        // App内私有目录
        String cachePath = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String cachedJsonFile = cachePath + docItem.getKey() + ".JSON";
        String cached = "";
        if (FileUtils2.isExistingFile(cachedJsonFile)) {
            cached = FileUtils2.readText(cachedJsonFile, "UTF-8").toString();
        }

        try {
            JSONObject dataJson = null;
            JSONObject cachedJson = null;
            if (!TextUtils.isEmpty(data)) {
                dataJson = new JSONObject(data);
            }
            if (!TextUtils.isEmpty(cached)) {
                cachedJson = new JSONObject(cached);
            }
            if (dataJson != null) {
                // 以最新时间戳为主, 缺少时间戳时以文件中的数据为主
                if (cachedJson != null && (!cachedJson.has("timeStamp") ||
                        !dataJson.has("timeStamp") ||
                        dataJson.getLong("timeStamp") <= cachedJson.getLong("timeStamp"))) {
                    dataJson = cachedJson;
                }
            } else {
                dataJson = cachedJson;
            }
            if (dataJson != null) {
                // ver, prev and pos are set on whichever copy won the merge.
                dataJson.put("ver", docItem.getVersion());
                dataJson.put("prev", docItem.getPrev());
                dataJson.put("pos", docItem.getPosition());
                // 加密
                if (dataJson.has("jsonData")) {
                    String ret = dataJson.getString("jsonData");
                    if (!TextUtils.isEmpty(ret)) {
                        String encryRet = AesCipher.encrypt(docItem.getKey(), ret);
                        dataJson.put("jsonData", encryRet);
                    }
                }
                // Each save writes to a freshly generated id, so the file read above is not
                // overwritten.
                String dataId = ConfigUtils.generateId("SLIDE");
                String jsonPath = cachePath + dataId + ".JSON";
                if (FileUtils2.isExistingFile(jsonPath)) {
                    FileUtils2.deleteRecursively(jsonPath);
                }
                FileUtils2.writeString(jsonPath, dataJson.toString(), false);
                docItem.setMkey(dataId);
            }
        } catch (JSONException e) {
        }
    }
}

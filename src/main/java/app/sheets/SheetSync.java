package app.sheets;

import app.util.ConfigUtils;
import app.util.FileUtils2;
import app.util.AesCipher;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import cc.norsavio.dblib.dao.DocDbManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.NorsavioDoc;

import sync.model.DocItem;

import sync.DataSync;

import sync.callback.ResultCallback;

public class SheetSync {

    /**
     * 表格数据同步的方法操作封装
     *
     * @param context  上下文
     * @param docItem  图表数据对象
     * @param callback 回调方法
     */
    public static void sync(Context context, DocItem docItem, ResultCallback callback) {
        // Returns silently and never invokes the callback when any input is missing or the label
        // is empty.
        if (context == null || docItem == null
                || TextUtils.isEmpty(docItem.getKey())
                || callback == null) {
            return;
        }

        // 更新图表变化的数据
        if (docItem.getAction() == DocItem.Action.CHANGE) {

            // 合并本地以及云端数据
            String previousMkey = docItem.getMkey();
            mergeSheetData(context, docItem);
            // No new file was written, so the old data is kept and nothing is reported.
            if (TextUtils.equals(previousMkey, docItem.getMkey())) {
                return;
            }

            // 查询数据库维护的图表记录
            NorsavioDoc doc = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());

            // 删除本地数据
            if (doc != null && !TextUtils.isEmpty(doc.getRemark())) {
               // The remark holds the previous data path. It is deleted after mergeSheetData has
               // pointed docItem at a new file.
               DataSync.deleteLocalData(context, doc.getRemark());
            }

            // Items without upload update the record and notify the caller here. Upload items
            // pass the callback to uploadBackup instead.
            if (!docItem.isUpload()) {
                if (doc != null) {
                    // Passes docItem's mkey, the merged file that mergeSheetData wrote.
                    DocDbManager.getInstance(context).updateDocSha1(
                            doc.getId(), docItem.getMkey(), docItem.getVersion());
                }

                // 通知调用者，数据更新
                callback.onSuccess(docItem);

            } else {

                // 上传备份记录
                DataSync.uploadBackup(context, docItem, callback);
            }

            // 数据归档
            if (docItem.isHistory()) {
                // History items are archived after the update or upload step has run.
                DataSync.archiveData(context, docItem);
                if (docItem.isUpload()) {

                    // 上传归档记录
                    DataSync.uploadHistory(context, docItem, AppPreferences.getMobVersion(context));
                }
            }
        } else if (docItem.getAction() == DocItem.Action.HISTORY) {
            // 查询数据库维护的图表记录
            NorsavioDoc doc = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());

            // A history item with no record or empty remark is ignored, and the callback is never
            // called.
            if (doc == null || TextUtils.isEmpty(doc.getRemark())) {
                return;
            }

            // The stored remark becomes the path before archiving.
            docItem.setMkey(doc.getRemark());

            // 数据归档
            DataSync.archiveData(context, docItem);
            if (docItem.isUpload()) {

                // 上传归档记录
                DataSync.uploadHistory(context, docItem, AppPreferences.getMobVersion(context));
            }
        }
    }

    /**
     * 清除图表删除标记
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // 清空报表删除标记
        DataSync.cleanImageKeys(context, "img_sheet_del_ids_key");
    }

    /**
     * 合并图表数据，获取最新图表数据
     *
     * @param context 上下文
     * @param docItem 图表数据对象
     */
    public static void mergeSheetData(Context context, DocItem docItem) {
        // 本地数据
        String localContent = DiskLruCacheUtils.read(context, docItem.getKey());

        // The remote file and the merged output both live in this folder under the app's files
        // dir.
        String dataDir = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        // 远程数据
        String dataPath = dataDir + docItem.getKey() + ".JSON";
        // Stays empty when the remote file is absent, which leaves remoteObject null below.
        String remoteContent = "";
        if (FileUtils2.isExistingFile(dataPath)) {
            remoteContent = FileUtils2.readText(dataPath, "UTF-8").toString();
        }

        // Malformed JSON, or a non-numeric timeStamp, ends up in the empty catch. Then no file is
        // written and docItem's mkey is left unchanged.
        try {
            JSONObject localObject = null;
            JSONObject remoteObject = null;

            if (!TextUtils.isEmpty(localContent)) {
                localObject = new JSONObject(localContent);
            }

            if (!TextUtils.isEmpty(remoteContent)) {
                remoteObject = new JSONObject(remoteContent);
            }

            if (localObject != null) {
                // 仅在本地数据较新时使用本地数据，否则使用云端数据
                if (remoteObject != null) {
                    // Local wins only if both copies carry timeStamp and local is strictly newer.
                    // A missing timestamp or a tie keeps the remote copy.
                    if (remoteObject.has("timeStamp") &&
                            localObject.has("timeStamp") &&
                            localObject.getLong("timeStamp") > remoteObject.getLong("timeStamp")) {
                        remoteObject = localObject;
                    }
                } else {
                    remoteObject = localObject;
                }
            }

            if (remoteObject != null) {
                // 更新本地同步数据 (on whichever copy won the merge)
                remoteObject.put("ver", docItem.getVersion());
                remoteObject.put("prev", docItem.getPrev());
                remoteObject.put("pos", docItem.getPosition());
                if (remoteObject.has("data")) {
                    // 数据需要加密
                    String data = remoteObject.getString("data");
                    // Only a non-empty data string is encrypted, keyed by the item's label.
                    if (!TextUtils.isEmpty(data)) {
                        data = AesCipher.encrypt(docItem.getKey(), data);
                        remoteObject.put("data", data);
                    }
                }

                // 存储当前数据到文件中
                String sheetId = ConfigUtils.generateId("SHEET");
                // Each merge writes a new file named by a fresh id, and that id becomes docItem's
                // mkey.
                String dataFile = dataDir + sheetId + ".JSON";
                if (FileUtils2.isExistingFile(dataFile)) {
                    FileUtils2.deleteRecursively(dataFile);
                }
                FileUtils2.writeString(dataFile, remoteObject.toString(), false);
                docItem.setMkey(sheetId);
            }
        } catch (JSONException ignored) {

        }
    }

}

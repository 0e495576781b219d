/*
 * Keeps a document's reading history, backups and image files in step between app-private storage,
 * the local database and remote object storage. History lives remotely as one appendable object
 * per user name and document key, holding comma-separated entries, each an AES-encrypted JSON map.
 * The database keeps the offset already merged. fetchHistoryRange reads from just before that
 * offset, mergeHistory decrypts and stores the new entries and advances the offset, and
 * uploadHistoryEntry appends a pending entry at it. Remote calls go through the Huawei OBS and
 * Alibaba OSS helper classes and report back through callbacks rather than return values.
 */
package sync;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AesCipher;
import app.util.FileUtils2;

import app.db.NorsavioDoc;
import app.db.NorsavioDocInfo;
import app.db.NorsavioUser;

import cc.norsavio.dblib.dao.DocDbManager;

import callback.ObsHandleCallback;
import callback.OssHandleCallback;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import com.obs.services.model.AppendObjectResult;
import com.obs.services.model.ObsObject;
import com.obs.services.model.GenericRequest;

import sync.model.DocItem;

import sync.callback.ResultCallback;

public class DataSync {

    /**
     * 记录历史，版本号满足间隔时先上传历史文件
     *
     * @param context  主要的上下文
     * @param docItem  文档项目对象
     * @param interval 上传间隔
     */
    public static void uploadHistory(Context context, DocItem docItem, int interval) {
        if (context == null || docItem == null || TextUtils.isEmpty(docItem.getMkey())) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
        // Only documents that have been opened and have a positive last page are recorded.
        // getLastPage is a boxed value, so the null check must come first.
        if (docRecord == null || docRecord.getLastOpenTime() <= 0 || docRecord.getLastPage() == null || docRecord.getLastPage() <= 0L) {
            return;
        }
        // The doc info value is the stored remote offset passed as beginIndex below. Without that
        // row nothing is synced.
        NorsavioDocInfo docInfo = DocDbManager.getInstance(context).findDocInfoByDocId(docRecord.getId());
        if (docInfo == null) {
            return;
        }
        // The user is looked up by the document's last-open-time value. The user's name becomes
        // the user segment of every remote object key.
        NorsavioUser user = DocDbManager.getInstance(context).findUserById(docRecord.getLastOpenTime());
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        int version = docItem.getVersion();
        // Entry fields use one-letter keys: n is the document name, p the position, v the version
        // and t the time in seconds. m, the mkey, is added only after a snapshot upload succeeds.
        // mergeHistory reads the same keys back.
        Map<String, Object> map = new HashMap<>();
        map.put("n", docRecord.getName());
        map.put("p", docItem.getPosition());
        map.put("v", docItem.getVersion());
        // When the item carries no positive timestamp, this falls back to the current Unix time in
        // seconds.
        map.put("t", docItem.getTimeStamp() > 0 ? docItem.getTimeStamp() : System.currentTimeMillis() / 1000);
        // A snapshot is uploaded only when version % interval equals 1. With interval 5, versions
        // 1, 6 and 11 upload, while version 7 leaves 2 and only the entry is synced. With interval
        // 1 the remainder is always 0, so no snapshot is ever uploaded. An interval of 0 makes the
        // modulo throw ArithmeticException.
        if (version % interval != 1) {
            // The offset comes from the doc info value, or 0 when it is unset. endIndex -1 reads
            // to the end. start -1 with size 0 and a null callback turn off the listing branch, so
            // only the map is appended.
            DataSync.downloadHistory(context, docItem.getKey(), docInfo.getValue() != null ? docInfo.getValue() : 0,
                    -1, map, -1, 0, null);
            return;
        }
        String historyDir = context.getFilesDir().getPath() + "/assets/norsavio/data/history/";
        String fileName = historyDir + docItem.getMkey() + ".JSON";
        // Without a local history snapshot nothing is synced, not even the entry.
        if (!FileUtils2.isExistingFile(fileName)) {
            return;
        }
        // The snapshot goes to the "history" target under data.mkey/<user>/<mkey>.JSON, the same
        // key shape that uploadBackup writes to the "backups" target.
        HuaweiObsUtils.upload(context, "data", "history", "data.mkey/"
                        + user.getName() + "/" + docItem.getMkey()
                        + ".JSON",fileName,
                new ObsHandleCallback() {
                    @Override
                    public void onSuccess(GenericRequest request, Object data) {
                        super.onSuccess(request, data);
                        // Because m is added only here, an entry names a snapshot only when that
                        // snapshot reached the server.
                        map.put("m", docItem.getMkey());
                        DataSync.downloadHistory(context, docItem.getKey(),
                                docInfo.getValue() != null ? docInfo.getValue() : 0,
                                -1, map, -1, 0, null);
                    }

                    @Override
                    public void onFailure(int code, GenericRequest request, Exception e) {
                        super.onFailure(code, request, e);
                        // A 403 drops the entry entirely. Any other failure still syncs the entry,
                        // without m.
                        if (code != 403) {
                            DataSync.downloadHistory(context, docItem.getKey(),
                                    docInfo.getValue() != null ? docInfo.getValue() : 0,
                                    -1, map, -1, 0, null);
                        }
                    }
                });
    }

    /**
     * 归档数据
     *
     * @param context 主要的上下文
     * @param docItem 文档项目对象
     */
    public static void archiveData(Context context, DocItem docItem) {
        if (context == null || docItem == null || TextUtils.isEmpty(docItem.getMkey())) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
        if (docRecord == null) {
            return;
        }
        String dataDir = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String dataFile = dataDir + docItem.getMkey() + ".JSON";
        String historyDir = context.getFilesDir().getPath() + "/assets/norsavio/data/history/";
        String historyFile = historyDir + docItem.getMkey() + ".JSON";
        // The history directory is prepared only when it is absent, and before anything is copied
        // into it.
        if (!FileUtils2.isExistingDirectory(historyDir)) {
            FileUtils2.prepareParentDir(historyDir);
        }
        // The current data file replaces any older snapshot with the same mkey. When no data file
        // exists, the history row below is still added.
        if (FileUtils2.isExistingFile(dataFile)) {
            if (FileUtils2.isExistingFile(historyFile)) {
                FileUtils2.deleteRecursively(historyFile);
            }
            FileUtils2.copyFile(dataFile, historyFile);
        }
        // The row stores the document name, mkey, position, version and time in seconds (now, when
        // the item has none) against the document id.
        DocDbManager.getInstance(context).addHistoryDoc(docRecord.getName(), docItem.getMkey(), docItem.getPosition(),
                docItem.getVersion(), docItem.getTimeStamp() > 0 ? docItem.getTimeStamp() : System.currentTimeMillis() / 1000, docRecord.getId());
    }

    /**
     * 追加历史记录
     *
     * @param context    主要的上下文
     * @param key        文档键
     * @param map        映射参数
     * @param beginIndex 开始指数
     */
    public static void appendHistory(Context context, String key, Map<String, Object> map, long beginIndex) {
        // Delegates unchanged to uploadHistoryEntry.
        uploadHistoryEntry(context, key, map, beginIndex);
    }

    /**
     * 上传历史记录
     *
     * @param context    主要的上下文
     * @param key        文档键
     * @param map        映射参数
     * @param beginIndex 开始指数
     */
    public static void uploadHistoryEntry(Context context, String key, Map<String, Object> map, long beginIndex) {
        if (context == null || TextUtils.isEmpty(key) || map == null) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(context).findDocByKey(key);
        if (docRecord == null || docRecord.getLastOpenTime() <= 0) {
            return;
        }
        NorsavioUser user = DocDbManager.getInstance(context).findUserById(docRecord.getLastOpenTime());
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        // This is the same object key that fetchHistoryRange reads, so appends and reads address
        // one object per user and document key.
        String objectKey = "data.history/" + user.getName() + "/" + key + ".JSON";
        // Each entry is encrypted with the document key, so mergeHistory needs that same key to
        // read it back.
        String text = AesCipher.encrypt(key, new Gson().toJson(map));
        // Entries after the first get a leading comma, the separator mergeHistory splits on. At
        // offset 0 the object starts fresh with no comma. For example, beginIndex 151 sends
        // ",<cipher>".
        text = (beginIndex > 0 ? "," : "") + text;
        // beginIndex is passed as the append position and is expected to match the end that the
        // database has recorded for this object.
        HuaweiObsUtils.appendUpload(context, "data", "history", objectKey,
                text.getBytes(StandardCharsets.UTF_8), beginIndex, new ObsHandleCallback() {
                    @Override
                    public void onSuccess(GenericRequest request, Object data) {
                        // On success the returned next position becomes the stored offset, so the
                        // next fetch starts right after this entry. A failure leaves the offset
                        // unchanged.
                        if(data!=null){
                            AppendObjectResult result=((AppendObjectResult)data);
                            DocDbManager.getInstance(context).setDocInfoValue(docRecord.getId(), result.getNextPosition());
                        }
                    }
                });
    }

    /**
     * 删除本地数据
     *
     * @param context 主要的上下文
     * @param key     文档键
     */
    public static void deleteLocalData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Removes only the current data file for the key. The history snapshot and the database
        // rows are kept.
        String localDir = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String localFile = localDir + key + ".JSON";
        if (FileUtils2.isExistingFile(localFile)) {
            FileUtils2.deleteRecursively(localFile);
        }
    }

    /**
     * 删除备份
     *
     * @param context 主要的上下文
     * @param userId  用户标识
     * @param docKey  文档键
     */
    public static void deleteBackup(Context context, String userId, String docKey) {
        // Builds the same data.mkey/<user>/<key>.JSON key that uploadBackup writes and deletes it
        // from the "backups" target. The default callback means the outcome is not reported.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(docKey)) {
            return;
        }
        String key = "data.mkey/" + userId + "/" + docKey + ".JSON";
        List<String> objectKeys = new ArrayList<>();
        objectKeys.add(key);
        HuaweiObsUtils.deletes(context, "data", "backups",
                objectKeys, new ObsHandleCallback());
    }

    /**
     * 删除旧备份并记录新的备份信息
     *
     * @param context     主要的上下文
     * @param key         文档键
     * @param backupName  备份文件名
     * @param backupState 备份状态
     */
    public static void resetBackup(Context context, String key, String backupName, int backupState) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(context).findDocByKey(key);
        if (docRecord == null) {
            return;
        }
        // Both the deletion of the backup named by the document's remark and the database update
        // happen only when a named user is found. Otherwise the record stays unchanged.
        NorsavioUser user = DocDbManager.getInstance(context).findUserById(docRecord.getLastOpenTime());
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            if (!TextUtils.isEmpty(docRecord.getRemark())) {
                DataSync.deleteBackup(context, user.getName(), docRecord.getRemark());
            }
            // The new backup name and state are written whatever the deletion's outcome, since
            // that outcome is not reported here.
            DocDbManager.getInstance(context).updateDocSha1(docRecord.getId(), backupName, backupState);
        }
    }

    /**
     * 删除本地图像文件
     *
     * @param context 主要的上下文
     * @param keys    图像键列表
     */
    public static void deleteImages(Context context, List<String> keys) {
        // Delegates unchanged to deleteImageFiles.
        deleteImageFiles(context, keys);
    }

    /**
     * 删除图像文件
     *
     * @param context 主要的上下文
     * @param keys    钥匙
     */
    public static void deleteImageFiles(Context context, List<String> keys) {
        // A null or empty list does nothing. Empty keys inside the list are skipped one by one.
        if (keys == null || keys.size() == 0) {
            return;
        }
        String compressDir = context.getFilesDir().getPath() + "/assets/norsavio/images/compress/";
        String networkDir = context.getFilesDir().getPath() + "/assets/norsavio/images/network/";
        String dataBase64Dir = context.getFilesDir().getPath() + "/assets/norsavio/images/base64/data/";
        String pdfBase64Dir = context.getFilesDir().getPath() + "/assets/norsavio/images/base64/pdf/";
        String aesBase64Dir = context.getFilesDir().getPath() + "/assets/norsavio/images/base64/aes/";
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String compressFile = "";
            String networkFile = "";
            String dataBase64File = "";
            String pdfBase64File = "";
            String aesBase64File = "";
            // A key ending in .BASE64 names an encoded image. Its compressed copy lives under the
            // key without the suffix, and copies may exist in the data, pdf and aes base64
            // folders. Any other key is a network image whose base64 copies carry an added .BASE64
            // suffix, and no aes copy is removed for it. For example, "p.jpg.BASE64" removes
            // compress/p.jpg and three base64 files, while "p.jpg" removes network/p.jpg,
            // data/p.jpg.BASE64 and pdf/p.jpg.BASE64.
            if (key.endsWith(".BASE64")) {
                // replace removes every occurrence of .BASE64 in the key, not only the trailing
                // one.
                compressFile = compressDir + key.replace(".BASE64", "");
                dataBase64File = dataBase64Dir + key;
                pdfBase64File = pdfBase64Dir + key;
                aesBase64File = aesBase64Dir + key;
            } else {
                networkFile = networkDir + key;
                dataBase64File = dataBase64Dir + key + ".BASE64";
                pdfBase64File = pdfBase64Dir + key + ".BASE64";
            }
            // Paths left empty for this kind of key are skipped, and files that do not exist are
            // ignored.
            if (!TextUtils.isEmpty(compressFile) && FileUtils2.isExistingFile(compressFile)) {
                FileUtils2.deleteRecursively(compressFile);
            }
            if (!TextUtils.isEmpty(networkFile) && FileUtils2.isExistingFile(networkFile)) {
                FileUtils2.deleteRecursively(networkFile);
            }
            if (!TextUtils.isEmpty(dataBase64File) && FileUtils2.isExistingFile(dataBase64File)) {
                FileUtils2.deleteRecursively(dataBase64File);
            }
            if (!TextUtils.isEmpty(pdfBase64File) && FileUtils2.isExistingFile(pdfBase64File)) {
                FileUtils2.deleteRecursively(pdfBase64File);
            }
            if (!TextUtils.isEmpty(aesBase64File) && FileUtils2.isExistingFile(aesBase64File)) {
                FileUtils2.deleteRecursively(aesBase64File);
            }
        }
    }

    /**
     * 删除OSS图像
     *
     * @param context  主要的上下文
     * @param keys     OSS对象键列表
     * @param cachekey 成功后清空的缓存键
     */
    public static void deleteOssImages(Context context, List<String> keys, String cachekey) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        // A null STS token stops the call before any request, so the cache entry is left for a
        // later run.
        AliOssStsTokenBean stsTokenBean = TokenUtils.getAliOssStsToken(context, "img.base64");
        if (stsTokenBean == null) {
            return;
        }
        AliOssUtils.deletes(context, "img.base64", stsTokenBean, keys, new OssHandleCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult response) {
                // The cache entry is cleared only on success, so when deletion fails the pending
                // key list stays for a retry.
                if (!TextUtils.isEmpty(cachekey)) {
                    DiskLruCacheUtils.write(context, cachekey, "");
                }
            }
        });
    }

    /**
     * 删除OSS图像
     *
     * @param context  主要的上下文
     * @param keys     OSS对象键列表
     * @param cachekey 成功后清空的缓存键
     */
    public static void removeOssImages(Context context, List<String> keys, String cachekey) {
        // Delegates unchanged to deleteOssImages.
        deleteOssImages(context, keys, cachekey);
    }

    /**
     * 下载记录
     *
     * @param context    主要的上下文
     * @param key        文档键
     * @param beginIndex 开始指数
     * @param endIndex   结束指数
     * @param map        待追加的记录
     * @param start      开始
     * @param size       大小
     * @param callback   回调
     */
    public static void downloadHistory(Context context, String key, long beginIndex, long endIndex,
                                       Map<String, Object> map, int start, int size, ResultCallback callback) {
        // Delegates unchanged to fetchHistoryRange.
        fetchHistoryRange(context, key, beginIndex, endIndex, map, start, size, callback);
    }

    /**
     * 获取历史范围
     *
     * @param context    主要的上下文
     * @param key        文档键
     * @param beginIndex 开始指数
     * @param endIndex   结束指数
     * @param map        待追加的记录
     * @param start      开始
     * @param size       大小
     * @param callback   回调
     */
    public static void fetchHistoryRange(Context context, String key, long beginIndex, long endIndex,
                                         Map<String, Object> map, int start, int size, ResultCallback callback) {
        // A negative offset is rejected. Offset 0 means nothing has been merged yet.
        if (context == null || TextUtils.isEmpty(key) || beginIndex < 0) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(context).findDocByKey(key);
        if (docRecord == null || docRecord.getLastOpenTime() <= 0) {
            return;
        }
        NorsavioUser user = DocDbManager.getInstance(context).findUserById(docRecord.getLastOpenTime());
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        String objectKey = "data.history/" + user.getName() + "/" + key + ".JSON";
        // Reading starts one byte before the stored offset, so the response shows whether the
        // object really ends there: offset 120 reads from 119. The end is endIndex - 1 only when
        // it exceeds beginIndex, otherwise -1. Every call in this file passes endIndex -1.
        HuaweiObsUtils.downRange(context, "data", "history", objectKey,
                beginIndex > 0 ? beginIndex - 1 : beginIndex,
                        beginIndex < endIndex ? endIndex - 1 : -1,
                        new ObsHandleCallback() {
                            @Override
                            public void onSuccess(GenericRequest request, Object data) {
                                // merge marks that the response had a recognised shape and was
                                // handled. If it stays false, a pure listing request gets error
                                // 400.
                                boolean merge = false;
                                if (data != null) {
                                    ObsObject response = (ObsObject) data;
                                    if (response.getObjectContent() != null) {
                                        String json = null;
                                        try {
                                            InputStream is = response.getObjectContent();
                                            byte[] buffer = new byte[2048];
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            int len = -1;
                                            while ((len = is.read(buffer)) != -1) {
                                                baos.write(buffer, 0, len);
                                            }
                                            // The bytes are decoded with the platform default
                                            // charset.
                                            json = new String(baos.toByteArray());
                                            // An empty body means nothing is stored past the
                                            // offset. The pending entry is appended there, or the
                                            // local history page is returned.
                                            if (TextUtils.isEmpty(json)) {
                                                if (map != null) {
                                                    appendHistory(context, key, map, beginIndex);
                                                } else if (callback != null && start >= 0 && size > 0) {
                                                    callback.onSuccess(DocDbManager.getInstance(context).listHistoryDocs(docRecord.getId(), start, size));
                                                }
                                            } else {
                                                // From offset 0 the whole object is new and is
                                                // merged as it is.
                                                if (beginIndex == 0) {
                                                    merge = true;
                                                    applyHistory(context, key, json, beginIndex, map, start, size, callback);
                                                } else {
                                                    // A single character is only the look-back byte.
                                                    // Nothing was appended since the last merge, so the
                                                    // offset is still right.
                                                    if (json.length() == 1) {
                                                        merge = true;
                                                        if (map != null) {
                                                            appendHistory(context, key, map, beginIndex);
                                                        } else if (callback != null && start >= 0 && size > 0) {
                                                            callback.onSuccess(DocDbManager.getInstance(context).listHistoryDocs(docRecord.getId(), start, size));
                                                        }
                                                    } else if (json.indexOf(",") == 1) {
                                                        merge = true;
                                                        applyHistory(context, key, json, beginIndex, map, start, size, callback);
                                                    }
                                                }
                                            }
                                        } catch (IOException exception) {
                                        } finally {
                                            // The stream is closed even when reading fails. A read
                                            // IOException leaves merge false.
                                            try {
                                                response.getObjectContent().close();
                                            } catch (IOException ignored) {
                                            }
                                        }
                                    }
                                }
                                // Errors are reported only for pure listing requests. A call
                                // carrying a pending entry ends silently.
                                if (!merge && map == null && callback != null && start >= 0 && size > 0) {
                                    callback.onError(400, null);
                                }
                            }

                            @Override
                            public void onFailure(int code, GenericRequest request, Exception e) {
                                // Code 504 is handled like an object with no content. The entry is
                                // appended at offset 0, so without a leading comma, or the local
                                // page is returned.
                                if (code == 504) {
                                    if (map != null) {
                                        appendHistory(context, key, map, 0);
                                    } else if (callback != null && start >= 0 && size > 0) {
                                        callback.onSuccess(DocDbManager.getInstance(context).listHistoryDocs(docRecord.getId(), start, size));
                                    }
                                } else {
                                    // Any other failure is reported only to listing requests. A
                                    // pending entry is then not uploaded.
                                    if (map == null && callback != null && start >= 0 && size > 0) {
                                        callback.onError(code, e);
                                    }
                                }
                            }
                        });
    }

    /**
     * 加载记录
     *
     * @param context  主要的上下文
     * @param docId    文档标识
     * @param start    开始
     * @param size     大小
     * @param callback 回调
     */
    public static void loadHistory(Context context, long docId, int start, int size, ResultCallback callback) {
        // Every argument must be valid, or nothing happens and the callback is never invoked.
        if (context == null || docId <= 0 || start < 0 || size <= 0 || callback == null) {
            return;
        }
        // Only the first page syncs with remote storage. Later pages come straight from the
        // database.
        if (start > 0) {
            callback.onSuccess(DocDbManager.getInstance(context).listHistoryDocs(docId, start, size));
        } else {
            NorsavioDoc doc = DocDbManager.getInstance(context).findDocById(docId);
            NorsavioDocInfo docInfo = DocDbManager.getInstance(context).findDocInfoByDocId(docId);
            if (doc == null || doc.getLastOpenTime() <= 0 || docInfo == null) {
                return;
            }
            NorsavioUser user = DocDbManager.getInstance(context).findUserById(doc.getLastOpenTime());
            if (user == null || TextUtils.isEmpty(user.getName())) {
                return;
            }
            // Fetches from the stored offset with no pending entry, so the callback gets the first
            // page after the merge, or an error.
            fetchHistoryRange(context, doc.getName(), docInfo.getValue() != null ? docInfo.getValue() : 0, -1,
                    null, start, size, callback);
        }
    }

    /**
     * 应用记录
     *
     * @param context    主要的上下文
     * @param key        文档键
     * @param text       文本
     * @param beginIndex 开始指数
     */
    public static void applyHistory(Context context, String key, String text, long beginIndex,
                                    Map<String, Object> map, int start, int size, ResultCallback callback) {
        // Delegates unchanged to mergeHistory.
        mergeHistory(context, key, text, beginIndex, map, start, size, callback);
    }

    /**
     * 合并记录
     *
     * @param context    主要的上下文
     * @param key        文档键
     * @param text       文本
     * @param beginIndex 开始指数
     */
    public static void mergeHistory(Context context, String key, String text, long beginIndex,
                                    Map<String, Object> map, int start, int size, ResultCallback callback) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(text) || beginIndex < 0) {
            return;
        }
        NorsavioDoc doc = DocDbManager.getInstance(context).findDocByKey(key);
        if (doc == null) {
            return;
        }
        // For a non-zero offset, the text starts with the look-back byte and a comma, and both are
        // stripped: "q,E1,E2" becomes "E1,E2".
        if (beginIndex > 0) {
            text = text.substring(2);
        }
        // If nothing follows, the offset is not advanced and no callback runs.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        List<Map> histories = new ArrayList<>();
        // Each comma-separated piece is decrypted with the document key and parsed as a JSON
        // object. Pieces that fail either step are dropped silently, yet they still count toward
        // the new offset.
        String[] array = text.split(",");
        if (array != null && array.length > 0) {
            for (String item : array) {
                if (!TextUtils.isEmpty(item)) {
                    try {
                        String parse = AesCipher.decrypt(key, item);
                        if (!TextUtils.isEmpty(parse)) {
                            Map ma = new Gson().fromJson(parse, Map.class);
                            if (ma != null) {
                                histories.add(ma);
                            }
                        }
                    } catch (Exception exception) {
                    }
                }
            }
        }
        if (histories.size() > 0) {
            for (Map item : histories) {
                // An entry needs p and t. n and m default to empty strings and v defaults to 0.
                if (item == null || !item.containsKey("p") || !item.containsKey("t")) {
                    continue;
                }
                String name = item.containsKey("n") ? item.get("n").toString() : "";
                String fileName = item.containsKey("m") ? item.get("m").toString() : "";
                // Gson reads untyped numbers as Double, so each value goes through Double parsing:
                // a p of 12 arrives as 12.0 and becomes 12.
                long page = Double.valueOf(item.get("p").toString()).longValue();
                int version = item.containsKey("v") ? Double.valueOf(item.get("v").toString()).intValue() : 0;
                long time = Double.valueOf(item.get("t").toString()).longValue();
                DocDbManager.getInstance(context).addHistoryDoc(name, fileName, page, version, time, doc.getId());
            }
        }
        // The new offset counts the kept text plus the stripped comma. Offset 100 with 50
        // characters after the comma gives 151, and offset 0 with 80 characters gives 80.
        // Characters are counted as bytes here, which matches the object only while its content is
        // single-byte text.
        long endIndex = beginIndex + text.length() + (beginIndex > 0 ? 1 : 0);
        // The offset is stored before the pending upload. That upload appends at this offset and,
        // once it succeeds, replaces the offset with the server's next position.
        DocDbManager.getInstance(context).setDocInfoValue(doc.getId(), endIndex);
        if (map != null) {
            uploadHistoryEntry(context, key, map, endIndex);
        } else if (callback != null && start >= 0 && size > 0) {
            callback.onSuccess(DocDbManager.getInstance(context).listHistoryDocs(doc.getId(), start, size));
        }
    }

    /**
     * 清理图像键
     *
     * @param context 主要的上下文
     * @param key     缓存键
     */
    public static void cleanImageKeys(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The work runs on a new thread, so this method returns before any file is deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache entry holds a JSON list of objects. Each object has a document key
                // under "key" and a list of image keys under "ids_key".
                String json = DiskLruCacheUtils.read(context, key);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                String docKey = null;
                List<String> keys = null;
                List<String> keysOss = new ArrayList<>();
                List<Map> items = new Gson().fromJson(json, new TypeToken<List<Map>>() {
                }.getType());
                if (items != null && items.size() > 0) {
                    for (Map item : items) {
                        // Items lacking either field are skipped.
                        if (item == null || !item.containsKey("key") || !item.containsKey("ids_key")) {
                            continue;
                        }
                        docKey = item.get("key").toString();
                        keys = (List<String>) item.get("ids_key");

                        if (!TextUtils.isEmpty(docKey) && keys != null && keys.size() > 0) {
                            // Local files are deleted even when no user is found for the document.
                            DataSync.deleteImages(context, keys);

                            NorsavioDoc doc = DocDbManager.getInstance(context).findDocByKey(docKey);
                            if (doc != null && doc.getLastOpenTime() != null && doc.getLastOpenTime() > 0) {
                                NorsavioUser user = DocDbManager.getInstance(context).findUserById(doc.getLastOpenTime());
                                if (user != null && !TextUtils.isEmpty(user.getName())) {
                                    for (String id : keys) {
                                        // Only .BASE64 keys are collected for remote deletion.
                                        // Each becomes img.base64/<user>/<docKey>/<id>.
                                        if (id.endsWith(".BASE64")) {
                                            keysOss.add("img.base64/" + user.getName() + "/" + docKey + "/" + id);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // With remote keys, the cache entry is cleared only after the OSS delete succeeds.
                // Without them it is cleared at once, because local deletion has already run on
                // this thread.
                if (keysOss.size() > 0) {
                    DataSync.removeOssImages(context, keysOss, key);
                } else {
                    DiskLruCacheUtils.write(context, key, "");
                }
            }
        }).start();
    }

    /**
     * 上传备份
     *
     * @param context  主要的上下文
     * @param docItem  文档项目对象
     * @param callback 回调
     */
    public static void uploadBackup(Context context, DocItem docItem, ResultCallback callback) {
        // The callback is required because it is the only way the outcome is reported.
        if (docItem == null || TextUtils.isEmpty(docItem.getKey()) || TextUtils.isEmpty(docItem.getMkey()) ||
                callback == null) {
            return;
        }
        String dataDir = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String dataFile = dataDir + docItem.getMkey() + ".JSON";

        File file = new File(dataFile);
        // The backup source is the current data file. A missing file, or a directory at that path,
        // ends the call silently.
        if (!file.exists() || !file.isFile()) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(context).findDocByKey(docItem.getKey());
        if (docRecord == null || docRecord.getLastOpenTime() <= 0) {
            return;
        }
        NorsavioUser user = DocDbManager.getInstance(context).findUserById(docRecord.getLastOpenTime());
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return;
        }
        // This object key is the one that deleteBackup later removes from the "backups" target.
        String objectKey = "data.mkey/" + user.getName() + "/" + docItem.getMkey() + ".JSON";
        HuaweiObsUtils.upload(context, "data", "backups", objectKey,
                dataFile, new ObsHandleCallback() {
                    // Only success is reported. A failed upload never calls the callback.
                    @Override
                    public void onSuccess(GenericRequest request, Object data) {
                            callback.onSuccess(docItem);
                    }
                });
    }
}

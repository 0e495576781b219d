/*
 * Base slide-editor activity that validates a document from the local database using intent
 * extras, prepares image, camera, crop and download helpers, and then keeps the user's edits in
 * step with stored and remote copies. Edits are compared against the baseline in lastData. A
 * non-empty diff is either written to a local JSON file or appended, encrypted, to an OSS object.
 * An empty diff may record a history snapshot in finalData. Images travel as data URIs held in
 * base64Cache and on disk; lookups fall back to local AES files or an OSS download.
 * initViewsAndPaths must run first, because it sets slideInfo, docInfo, jsonParser and the engines
 * that the other methods read.
 */
package cc.norsavio.slideextlib.activity;

import app.util.AesCipher;
import app.util.ConfigUtils;
import app.util.FileContentReader;
import app.util.FileUtils2;
import app.util.StringEncryptor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import json.JsonObjectNode;
import json.JsonParser;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.viewlib.view.LoadingIndicatorView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import db.DocEntity;
import db.DocInfoEntity;
import db.HistoryDocEntity;
import db.UserEntity;
import app.sync.DocItem;
import app.outline.PrefsStore;
import callback.OssCallback;
import loader.ImageEngineFactory;
import engine.CameraEngine;
import engine.CameraHelper;
import engine.DisplayConfig;
import engine.DisplayConfigImpl;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import oss.OssRequest;
import oss.OssResponse;
import oss.OssUploadResult;

import listener.SlideActivityHost;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jsonpatch.JsonPatchException;
import jsondiff.JsonDiffUtils;

import network.ApiService;
import network.NetworkInitializer;

import support.CameraHelperImpl;
import support.CropFactory;
import support.EngineFactory;
import support.FileDownloader;

import media.MediaSource;
import image.ImageEngine;

/**
 * Shared editor base whose subclasses supply the helpers called here, such as runWhenWebReady,
 * uploadToOss and reportEvent; it also answers SlideActivityHost callbacks.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements SlideActivityHost {

    public static final Random RANDOM = new Random();
    // Base64数据缓存
    public Map<String, String> base64Cache;
    /**
     * Page keys passed to addIgnoredIds whenever applyRemoteData records a new history snapshot.
     */
    public List<String> pageKeys;
    public LoadingPopupView loadingPopup;
    public LoadingIndicatorView loadingIndicator;
    public ImageEngine imageEngine;
    public String compressImageDir;
    public CameraEngine cameraEngine;
    public String base64Dir;
    public CameraHelper cameraHelper;
    public String base64AesDir;
    public FileDownloader fileDownloader;
    public String cacheDir;
    public DisplayConfig displayConfig;
    public MediaPickResultListener callback;
    public com.yalantis.ucrop.a_2.a_3 cropOptions;
    public String cacheDir2;
    // 当前用户ID
    public String currentDocId;
    public JsonParser jsonParser;
    /**
     * Parsed form of lastData's JSON. applyRemoteData parses it once and reuses it as the diff
     * baseline on later calls.
     */
    public JsonObjectNode currentJson;
    public long docId;
    /**
     * Parsed form of finalData, built lazily. It is nulled after each snapshot so the next
     * comparison reparses the new finalData.
     */
    public JsonObjectNode historyJson;
    /**
     * Filled from the "historyDocId" extra. A value above 0 makes initViewsAndPaths load that
     * history record and open in restore preview.
     */
    public long diffOffset;
    public OkHttpClient httpClient;
    /**
     * Filled from the "outlineId" extra. Above 0 it names an outline document that must exist with
     * state 7. It is zeroed when the document has a last page.
     */
    public long lastTickTime;
    /**
     * Filled from the "templateId" extra. Together with an outline it starts generation, and it
     * must equal docInfo's type.
     */
    public int retryCount;
    public List<SlideOutlineBean> outlines;
    public DocEntity slideInfo;
    /**
     * Maps outline K and MK keys to page JSON strings, which mergeOutlines combines.
     */
    public Map<String, String> mkeyMap;
    public DocInfoEntity docInfo;
    public HistoryDocEntity historyDoc;
    public DocEntity cacheInfo;
    public BasePopupView popupView;
    public UserEntity documentRecord;
    /**
     * The user's current edits, compared against lastData and persisted by saveLocalData.
     */
    public SlideDataBean localSlideData;
    /**
     * Result of mergeOutlines: the combined pages with image sources rewritten.
     */
    public SlideDataBean latestData;
    /**
     * Baseline for diffs; its pos is also sent as "p" and stored as the previous position.
     */
    public SlideDataBean lastData;
    /**
     * Last history snapshot. applyRemoteData compares against it to decide whether to record a new
     * one.
     */
    public SlideDataBean finalData;
    /**
     * Stays -1 until a login prompt stores the request it came from, such as 2 for the album.
     */
    public int authRequestCode = -1;
    /**
     * Filled from the "isShare" extra. When true, initViewsAndPaths always turns on preview.
     */
    public Boolean busy;
    /**
     * Never incremented here: saved JSON and uploaded diffs both carry version + 1.
     */
    public int version;
    /**
     * True only when the document has a last page and its user record is found. It then routes
     * changes to OSS instead of the local file, and requires login for the album.
     */
    public boolean canBrowse;
    public Boolean dataUnchanged;
    public Boolean isChanged;
    public Boolean needUpload;
    public Boolean cancelled;
    /**
     * Only values 1, 3, 4 and 5 make applyRemoteData save or set flags; any other value only
     * updates the database flag.
     */
    public int loadState;
    public Handler handler;
    public ApiService apiService;
    /**
     * Registered with the process lifecycle in bindListeners and removed in onDestroy, so the same
     * instance must stay in the field between those calls.
     */
    public DefaultLifecycleObserver lifecycleObserver;


    /**
     * Sends a new image source to the web page: the element id, the "src" attribute and the data
     * go to runWhenWebReady 50 ms later through handler.
     */
    public final void applyImageUpdateLocal(String key, String value) {
        final String upKey = key;
        final Map<String, String> params = new HashMap<>();
        params.put("id", upKey);
        params.put("key", "src");
        params.put("data", value);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runWhenWebReady("image", params);
            }
        }, 50);
    }

    /**
     * 比较本地修改并保存或上传
     */
    public final void applyRemoteData() {
        // Stays empty if diffing throws JsonPatchException, so a failed diff takes the
        // no-difference branch.
        String diff = "";
        if (lastData != null && !TextUtils.isEmpty(lastData.getJsonData())) {
            // 获取差分数据
            try {
                // Parsed only while null, so later calls keep diffing against the same baseline
                // object.
                if (currentJson == null)
                    currentJson = jsonParser.parse(lastData.getJsonData());
                diff = JsonDiffUtils.jsonDiffString(currentJson, localSlideData.getJsonData());
            } catch (JsonPatchException ignored) {
            }
        } else {
            // With no baseline, the whole local JSON counts as the diff, so any non-empty document
            // is treated as changed.
            diff = localSlideData.getJsonData();
        }

        if (!TextUtils.isEmpty(diff)) {
            // The document flag is false while changes are pending; the no-difference branch sets
            // it back to true.
            DocDbManager.getInstance(this).setDocFlag(docId, false);
            // States 4 and 5 set needUpload and state 3 sets cancelled before the data is saved.
            // Other states only change the flag.
            if (loadState == 4 || loadState == 1 || loadState == 3 || loadState == 5) {
                if (loadState == 4 || loadState == 5) {
                    needUpload = true;
                }
                if (loadState == 3) {
                    cancelled = true;
                }
                // Without browse rights the edits go to the local JSON file; with them the diff
                // text is uploaded.
                if (!canBrowse) {
                    saveLocalData();
                } else {
                    // 直接执行上传数据
                    uploadToOss(diff);
                }
            }
        } else {
            // 无差异, 保存文档状态
            DocDbManager.getInstance(this).setDocFlag(docId, true);
            // In state 4 an unchanged document may still need a new history snapshot if it differs
            // from finalData.
            if (loadState == 4) {
                needUpload = true;
                boolean save = false;
                // A snapshot is due when no finalData exists or the lengths differ. For example,
                // 1200 characters against 1180 saves without any parsing.
                if (finalData == null || TextUtils.isEmpty(finalData.getJsonData())) {
                    save = true;
                }
                if (!save && finalData.getJsonData().length() != localSlideData.getJsonData().length()) {
                    save = true;
                }
                if (!save) {
                    try {
                        if (historyJson == null)
                            historyJson = jsonParser.parse(finalData.getJsonData());
                        // With equal lengths, the content is compared structurally: any non-empty
                        // patch between historyJson and currentJson forces a snapshot.
                        JsonObjectNode token = JsonDiffUtils.jsonDiff(historyJson, currentJson);
                        save = token != null && token.size() > 0;
                    } catch (JsonPatchException ignored) {
                    }
                }
                if (save) {
                    // finalData becomes a new bean copied from lastData, so later edits to
                    // lastData do not change the snapshot.
                    finalData = buildSlideBean(lastData);
                    addIgnoredIds(pageKeys);
                    historyJson = null;
                    reportEvent(DocItem.RecordType.HISTORY);
                }
            }
            if (loadState == 5) {
                needUpload = true;
            }
            if (loadState == 3) {
                cancelled = true;
            }
            isChanged = false;
            dataUnchanged = false;
            // Posts message 40005 after 50 ms, the same code saveLocalData posts after 150 ms.
            handler.sendEmptyMessageDelayed(40005, 50);
        }
    }

    /**
     * Diff追加上传
     *
     * @param token 授权, 上传对象, 偏移
     */
    public final void uploadDiff(AliOssStsTokenBean token, String data, long offset) {
        // A null token or empty data returns without calling onSaveFailed, so the caller gets no
        // failure signal.
        if (token == null || TextUtils.isEmpty(data)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("d", data);
        // "p" is the baseline position, or 0 when lastData or its pos is missing.
        params.put("p", lastData != null && lastData.getPos() != null ? lastData.getPos() : 0);
        params.put("t", localSlideData.getTimeStamp());
        // 新版本号(版本号+1)
        params.put("v", version + 1);
        // Every diff for a document is appended to one object, keyed by currentDocId and the slide
        // name.
        String diffPath = "data.diff/" + currentDocId + "/" + slideInfo.getName() + ".DIFF";
        String value = new Gson().toJson(params);
        // The JSON record is encrypted with the slide name as the key before upload.
        value = AesCipher.encrypt(slideInfo.getName(), value);
        // Appends after the first (offset above 0) get a leading comma, so the object holds
        // comma-separated encrypted records; the first write at offset 0 has none.
        String patch = offset > 0 ? "," : "";
        AliOssUtils.appendUpload(this, "data", token, diffPath, (patch + value).getBytes(StandardCharsets.UTF_8), offset, new OssCallback() {
            @Override
            public void onFailure(int statusCode, OssRequest request,
                                  Exception exception) {
                // Only HTTP 403 shows the network dialog, but every failure reaches onSaveFailed.
                if (statusCode == 403) {
                    showErrorDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                }
                onSaveFailed();
            }

            @Override
            public void onSuccess(OssRequest request, OssResponse response) {
                // A null upload result counts as a failure; otherwise the server timestamp is
                // passed to syncTimestamp.
                OssUploadResult result = (OssUploadResult) response;
                if (result != null) {
                    syncTimestamp(BaseExtSlideActivity.this, result.getTimestamp());
                } else {
                    onSaveFailed();
                }
            }
        });
    }

    public final void saveLocalData() {
        // 保存数据至本地文件中
        if (localSlideData == null) return;
        // The file at cacheDir2 plus name plus ".JSON" is deleted, then rewritten in full without
        // appending, so it holds only the latest state.
        String tackPath = cacheDir2 + slideInfo.getName() + ".JSON";
        if (FileUtils2.isExistingFile(tackPath)) {
            FileUtils2.deleteRecursively(tackPath);
        }
        // Stores version + 1, the same number uploadDiff sends as "v".
        localSlideData.setVer(version + 1);
        FileUtils2.writeString(tackPath, new Gson().toJson(localSlideData), false);
        resetSession();
        reportEvent(DocItem.RecordType.CHANGE);
        isChanged = false;
        handler.sendEmptyMessageDelayed(40005, 150);
    }

    /**
     * 复原图片显示状态
     */
    public void restoreImage(String imageId) {
        // Redisplay needs both a non-empty cache entry under imageId + ".BASE64" and the matching
        // file in base64Dir; otherwise an image error is shown.
        if (TextUtils.isEmpty(imageId)) return;
        String primitivePath = base64Dir + imageId + ".BASE64";
        if (base64Cache != null && base64Cache.containsKey(imageId + ".BASE64")
                && !TextUtils.isEmpty(base64Cache.get(imageId + ".BASE64"))
                && FileUtils2.isExistingFile(primitivePath)) {
            String base64Data = base64Cache.get(imageId + ".BASE64");
            // Splits at the first comma and keeps the header with its comma. For
            // "data:image/png;base64,AAAA" the header is "data:image/png;base64," and the payload
            // "AAAA" is encrypted with the slide name. Data without a comma is ignored.
            int index = base64Data.indexOf(",");
            if (index > -1) {
                String mimeType = base64Data.substring(0, index + 1);
                base64Data = base64Data.substring(index + 1);
                if (!TextUtils.isEmpty(base64Data)) {
                    downloadImageAsync(imageId, mimeType + AesCipher.encrypt(slideInfo.getName(), base64Data));
                }
            }
        } else {
            showImageError();
        }
    }

    @Override
    public void onAlbumClick() {
        // 未登录时提示登录
        if (canBrowse && TextUtils.isEmpty(currentDocId)) {
            // Stores request code 2 before prompting, so the login result can be traced back to
            // the album. Without browse rights this check is skipped.
            authRequestCode = 2;
            showErrorDialog("登录提醒", "您未登录，请登录使用相册", "取消", "去登录", Color.parseColor("#282828"), false);
            return;
        }
        openMediaPicker(MediaSource.ALBUM);
    }


    public final void updatePosition(long pos) {
        // 记录当前与上一次的位置并保存
        if (localSlideData == null) return;
        // The previous position comes from baseline lastData, not from localSlideData. With
        // lastData pos 3 and pos 7, prev becomes 3, the database records 3 and 7, and the bean is
        // saved through saveLocalData.
        long prevPos = lastData != null && lastData.getPos() != null ? lastData.getPos() : 0;
        localSlideData.setPos(pos);
        localSlideData.setPrev(prevPos);
        DocDbManager.getInstance(this).updateDocSizes(docId, prevPos, pos);
        saveLocalData();
    }

    /**
     * 将图片转为Base64并缓存, 返回本地图片地址(失败时返回Base64)
     *
     * @param primitiveId & value
     */
    public final String resolveUrl(String primitiveId, String value) {
        // An empty conversion is returned as is. Otherwise the data URI is cached under
        // primitiveId, and the decoded file path is returned, or the data URI when decoding yields
        // no path.
        String url = toDataUrl(value);
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // 缓存图片数据
        cacheBase64(primitiveId, url);
        String path = decodeBase64Image(url);
        return TextUtils.isEmpty(path) ? url : path;
    }

    @Override
    public void onBase64Received(String base64Data) {
        // Ignored until activityReady is set, and strings shorter than 5 characters are dropped.
        if (!activityReady) {
            return;
        }
        if (!TextUtils.isEmpty(base64Data) && base64Data.length() >= 5) {
            String[] parts = base64Data.split(",");
            final String extension = FileContentReader.dataUriSuffix(base64Data);
            // 提取实际 Base64 编码数据
            final String actualBase64 = parts != null && parts.length == 2 && !TextUtils.isEmpty(parts[0]) ? parts[1] : base64Data;
            // Decoding, file writing and database inserts run on a new thread; results are
            // reported through showToastOnActivity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] decodedBytes = Base64.decode(actualBase64, Base64.DEFAULT);
                        File targetFile;
                        // Each export gets a new hashed "DRAW" folder under the picture directory.
                        // The file is named from slideInfo's path plus the extension.
                        String docName = ConfigUtils.generateHashedName("DRAW");
                        if (!FileUtils2.isExistingDirectory(getPicDir(BaseExtSlideActivity.this) + docName + "/")) {
                            FileUtils2.prepareParentDir(getPicDir(BaseExtSlideActivity.this) + docName + "/");
                        }
                        String docPath = getPicDir(BaseExtSlideActivity.this) + docName + "/";
                        targetFile = new File(docPath + slideInfo.getPath() + extension);
                        FileOutputStream fos = new FileOutputStream(targetFile);
                        fos.write(decodedBytes);
                        fos.close();
                        // 数据入库
                        long docId = DocDbManager.getInstance(BaseExtSlideActivity.this).createCloudDoc(docName, slideInfo.getPath(), 6, slideInfo.getPageCount());
                        if (docId >= 0) {
                            // The stored text is the extension without its first character.
                            DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocInfoText(docId, extension.substring(1));
                            DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocSynced(docId, true);
                            DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocFlag(docId, true);
                            forwardRemoteUpdate(BaseExtSlideActivity.this, docName);
                            // 提示导出结果
                            showToastOnActivity(BaseExtSlideActivity.this, getString(R.string.slide_export_success));
                        } else {
                            showToastOnActivity(BaseExtSlideActivity.this, getString(R.string.slide_export_fail));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 合并大纲页面数据与模版数据
     */
    public final void mergeOutlines() {
        // Null or empty outlines return without touching latestData or uploading.
        if (outlines == null || outlines.size() == 0) {
            return;
        }
        try {
            JSONArray allPages = new JSONArray();
            // A running counter is appended to every element id and page id so copies from the
            // same template stay distinct.
            int currentId = 0;
            for (SlideOutlineBean item : outlines) {
                if (item != null && !TextUtils.isEmpty(item.getK())) {
                    // K为基础数据
                    String baseData = mkeyMap.get(item.getK());
                    JSONObject baseNode = new JSONObject(baseData);
                    JSONArray baseElements = new JSONArray();
                    // The base page's own elements, stored as serialized text, are read before
                    // "elements" is replaced. They are added after any MK elements.
                    JSONArray inserts = baseNode.has("elements") && !TextUtils.isEmpty(baseNode.getString("elements")) ? new JSONArray(baseNode.getString("elements")) : null;
                    if (!TextUtils.isEmpty(item.getMk())) {
                        // MK为插入数据
                        String jsonData = mkeyMap.get(item.getMk());
                        if (!TextUtils.isEmpty(jsonData)) {
                            JSONObject insertNode = new JSONObject(jsonData);
                            // 使用插入数据的背景
                            if (insertNode.has("background")) {
                                baseNode.put("background", insertNode.getJSONObject("background"));
                            }
                            if (insertNode.has("elements") && !TextUtils.isEmpty(insertNode.getString("elements"))) {
                                JSONArray elementArray = new JSONArray(insertNode.getString("elements"));
                                if (elementArray.length() > 0) {
                                    JSONObject itemChild;
                                    int length = elementArray.length();
                                    for (int j = 0; j < length; j++) {
                                        itemChild = (JSONObject) elementArray.get(j);
                                        if (itemChild != null && itemChild.has("id")) {
                                            // For example, MK elements "a" and "b" become "a0" and
                                            // "b1". A base element "c" then becomes "c2", and the
                                            // page id gets 3.
                                            itemChild.put("id", itemChild.getString("id") + currentId);
                                        }
                                        baseElements.put(itemChild);
                                        currentId++;
                                    }
                                }
                            }
                        }
                    }
                    if (inserts != null && inserts.length() > 0) {
                        JSONObject itemChild;
                        int length = inserts.length();
                        for (int j = 0; j < length; j++) {
                            itemChild = (JSONObject) inserts.get(j);
                            if (itemChild != null && itemChild.has("id")) {
                                itemChild.put("id", itemChild.getString("id") + currentId);
                            }
                            baseElements.put(itemChild);
                            currentId++;
                        }
                    }
                    baseNode.put("elements", baseElements);
                    if (baseNode.has("id")) {
                        baseNode.put("id", baseNode.getString("id") + currentId);
                    }
                    // 当前页
                    allPages.put(baseNode);
                }
                // Also runs for null or keyless items, so skipped entries still shift the ids that
                // follow; in the example above, the next page starts at 4.
                currentId++;
            }
            latestData = new SlideDataBean();
            // The merged pages have their image sources rewritten, then uploadJsonSlide sends
            // them.
            latestData.setJsonData(rewriteImageSources(allPages.toString()));
            uploadJsonSlide();
        } catch (JSONException e) {
            abortLoad();
        }
    }

    /**
     * 缓存网络图片到本地
     *
     * @param primitiveId & value
     */
    public final String cacheImage(String primitiveId, String value) {
        if (TextUtils.isEmpty(value)) return value;
        // The local name is the hash of the URL plus its file suffix, so the same URL always maps
        // to the same cache file.
        String hashedName = StringEncryptor.hash(value);
        String docPath = cacheDir + hashedName + FileContentReader.fileSuffix(value);
        // A cached file returns its local path after base64 is cached, either from saved data or
        // freshly built from the file.
        if (FileUtils2.isExistingFile(docPath)) {
            String base64Data = readBase64Data(hashedName);
            if (!TextUtils.isEmpty(base64Data)) cacheBase64(primitiveId, base64Data);
            else cacheFileAsBase64(docPath, hashedName, primitiveId);
            return docPath;
        } else {
            // A missing file starts a download and the remote URL is returned in the meantime.
            downloadFileIfAbsent(primitiveId, value);
        }
        return value;
    }

    /**
     * Shallow copy that returns null for null and an untyped List.
     */
    public final List copyList(List<String> list) {
        if (list == null) return null;
        List newList = new ArrayList<>();
        for (int i = 0, len = list.size(); i < len; i++) {
            newList.add(list.get(i));
        }
        return newList;
    }

    /**
     * 解析图片资源
     *
     * @param value 图片地址
     * @return String类型地址
     */
    public final String resolveBase64File(String value) {
        if (TextUtils.isEmpty(value)) return value;
        // ".BASE64" is stripped, and names starting with "TC" are cut after their first dot. For
        // example, "TC12.abc.png.BASE64" becomes "abc.png".
        String name = value.replace(".BASE64", "");
        if (name.startsWith("TC")) {
            name = name.substring(name.indexOf(".") + 1);
        }

        String path = compressImageDir + name;
        // 先保存一份Base64数据
        String base66Data = readBase64Data(name);
        // Saved base64 is cached under name + ".BASE64" before any file check, whichever branch
        // returns.
        if (!TextUtils.isEmpty(base66Data)) cacheBase64(name + ".BASE64", base66Data);
        // An existing compressed file wins. It is returned directly, and its base64 is created
        // only when none was saved.
        if (FileUtils2.isExistingFile(path)) {
            // 如果没数据但文件在,也保存一份base64数据
            if (TextUtils.isEmpty(base66Data)) saveBase64Image(path, name);
            return path;
        } else if (!TextUtils.isEmpty(base66Data)) {
            try {
                // Decodes the part after the first comma into the compressed file. A missing comma
                // or write error is caught and falls through to the slower paths below.
                byte[] decodedBytes = Base64.decode(base66Data.split(",")[1], Base64.DEFAULT);
                FileOutputStream fos = new FileOutputStream(new File(path));
                fos.write(decodedBytes);
                fos.close();
                return path;
            } catch (Exception ex) {
            }
        }
        // 原始图片地址
        String primitivePath = base64AesDir + name + ".BASE64";
        // 处理图片
        setFlagValue(name + ".BASE64", false);
        if (FileUtils2.isExistingFile(primitivePath)) {
            decodeAndSaveImage(primitivePath, name + ".BASE64");
        } else {
            downloadImageFromOss(name + ".BASE64");
        }
        return value;
    }

    /**
     * 复制一份SlideDataBean
     */
    public final SlideDataBean buildSlideBean(SlideDataBean entity) {
        // Copies the five fields into a new bean; returns null for null.
        if (entity == null) return null;
        SlideDataBean bean = new SlideDataBean();
        bean.setJsonData(entity.getJsonData());
        bean.setTimeStamp(entity.getTimeStamp());
        bean.setVer(entity.getVer());
        bean.setPrev(entity.getPrev());
        bean.setPos(entity.getPos());
        return bean;
    }

    /**
     * 关闭弹窗
     */
    public final void dismissPopup() {
        if (popupView != null && popupView.A()) {
            popupView.n();
        }
    }

    /**
     * 隐藏加载提示框
     */
    public void dismissLoading2() {
        if (loadingPopup != null && loadingPopup.A()) {
            loadingPopup.n();
        }
    }

    /**
     * 将本地图片转为Base64并缓存
     *
     * @param value 图片绝对路径
     */
    public final void cacheFileAsBase64(String value, String form, String primitiveId) {
        // All three arguments are required. The data URI is cached under primitiveId and written
        // to base64Dir under form; nothing happens if conversion returns empty.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(form) || TextUtils.isEmpty(primitiveId))
            return;
        String path = base64Dir + form + ".BASE64";
        String base64Data = FileContentReader.fileToDataUri(value);
        if (!TextUtils.isEmpty(base64Data)) {
            // 缓存图片数据
            cacheBase64(primitiveId, base64Data);
            FileUtils2.writeString(path, base64Data, false);
        }
    }

    @Override
    public void initViewsAndPaths() {
        super.initViewsAndPaths();
        hideLoading();
        onUploadStart();
        // Extras are stored in fields with other names: historyDocId goes to diffOffset, outlineId
        // to lastTickTime, templateId to retryCount and isShare to busy.
        docId = getIntent().getLongExtra("docId", 0);
        diffOffset = getIntent().getLongExtra("historyDocId", 0);
        lastTickTime = getIntent().getLongExtra("outlineId", 0);
        retryCount = getIntent().getIntExtra("templateId", 0);
        busy = getIntent().getBooleanExtra("isShare", false);
        slideInfo = DocDbManager.getInstance(this).findDocById(docId);
        docInfo = DocDbManager.getInstance(this).findDocInfoByDocId(docId);
        // Loading needs both database records, a non-empty name and state 3.
        if (slideInfo == null || docInfo == null
                || TextUtils.isEmpty(slideInfo.getName())
                || slideInfo.getState() != 3) {
            // 提示错误信息并关闭Activity
            showLoadErrorAndFinish();
            return;
        } else if (slideInfo.getLastPage() != null && slideInfo.getLastPage() > 0) {
            // The user id is taken from getLastOpenTime. Without a current id or that user the
            // activity closes; otherwise browsing is enabled and the outline and template ids are
            // zeroed.
            long lastOpenUser = slideInfo.getLastOpenTime() != null ? slideInfo.getLastOpenTime() : 0;
            documentRecord = DocDbManager.getInstance(this).findUserById(lastOpenUser);
            if (TextUtils.isEmpty(currentDocId) || documentRecord == null) {
                showLoadErrorAndFinish();
                return;
            }
            canBrowse = true;
            lastTickTime = 0;
            retryCount = 0;
        }
        // A page count of 0 or less closes through finishWithLoadError, not
        // showLoadErrorAndFinish.
        if (slideInfo.getPageCount() <= 0) {
            // 提示错误信息并关闭Activity
            finishWithLoadError();
            return;
        }
        // 尝试查找历史版本
        if (diffOffset > 0) {
            historyDoc = DocDbManager.getInstance(this).findHistoryDocById(diffOffset);
            if (historyDoc == null) {
                showLoadErrorAndFinish();
                return;
            }
        }
        checkOwnership();
        if (lastTickTime > 0) {
            // 查找大纲文档
            cacheInfo = DocDbManager.getInstance(this).findDocById(lastTickTime);
            // The outline must exist with state 7, or loading aborts.
            if (cacheInfo == null || (cacheInfo != null && cacheInfo.getState() != 7)) {
                abortLoad();
                return;
            }
        }
        // Preview turns on for shares, template generation or history; history also starts the
        // restore.
        if (busy
                || (retryCount > 0 && lastTickTime > 0 && cacheInfo != null)
                || historyDoc != null) {
            // 开启预览
            setPreviewEnabled(true);
            if (historyDoc != null) {
                applyHistoryRestore(true);
            }
        }
        // Generation requires docInfo's type to equal the template id and its folder id to equal
        // the outline id; for example, templateId 5 with outlineId 12 needs type 5 and folder 12.
        if (retryCount > 0 && lastTickTime > 0 && cacheInfo != null) {
            // 显示等待加载中
            if (docInfo.getType() == null || docInfo.getType() != retryCount ||
                    docInfo.getFolderId() == null || docInfo.getFolderId() != lastTickTime) {
                abortLoad();
                return;
            }
            initLoadingView();
            showLoadingWithView(loadingIndicator, R.drawable.loading_generate_bg, getString(R.string.loading_generate), cc.norsavio.slidelib.R.color.white);
            showLoadingView();
        } else {
            dismissLoading();
        }
        // 引入框架
        imageEngine = ImageEngineFactory.create(this);
        cameraEngine = EngineFactory.create();
        cameraHelper = new CameraHelperImpl();
        displayConfig = new DisplayConfigImpl();
        callback = new MediaPickResultListener();
        cropOptions = CropFactory.create(this, imageEngine);
        fileDownloader = new FileDownloader();
        // cropOptions is built from imageEngine and then given to fileDownloader, so these three
        // must be created in this order.
        fileDownloader.init(cropOptions);
        // JSON解析
        jsonParser = new JsonParser();
        // 网络请求帮助
        NetworkInitializer.init(this);
        // 配置字体路径
        pickImages(PrefsStore.getFonts(this));
        // 文件目录创建
        initDirectories();
        // 初始化网络请求响应对象
        initNetworkClients();
        // 后台检查幻灯片数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Off the main thread: existing slides set the save flag and show loading;
                // otherwise the slides are rebuilt.
                if (getSlideCount(BaseExtSlideActivity.this) > 0) {
                    setSaveFlag(BaseExtSlideActivity.this, true);
                    showLoading();
                } else {
                    rebuildSlides(BaseExtSlideActivity.this);
                }
            }
        }).start();
    }

    public void showLoadErrorAndFinish() {
        showToast("数据加载错误!");
        // finish is posted 100 ms later on handler, not called directly after the toast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same observer instance that bindListeners added.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open popup is closed whenever the activity pauses.
        dismissPopup();
    }

    /**
     * 注册监听
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        // Registered after the parent's listeners; onDestroy removes it.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }
}

/*
 * Extends the slide editor with saving, image caching, restore and deleted-image bookkeeping, all
 * sharing the public fields below. saveSlide checks visibility, network and login, marks hideFlag
 * busy, resets the save flags, asks the web side for "json" at once and, after a delay that grows
 * with the number of unfinished images, for "pptx" along with a map of image data. Image callbacks
 * (onImageDownloaded, applyImageResult, decodeAndSaveImage) write files into cacheDir, base64Dir
 * and the compress directory. cachePendingPath groups keys by md5 so that one download can update
 * every element using that image. keptIds, excludedIds and ignoredIds filter the ids that
 * saveDeletedImageIds keeps on disk per slide name.
 */
package cc.norsavio.slideextlib.activity;

import app.util.AesCipher;
import app.util.ConfigUtils;
import app.util.StringEncryptor;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import androidx.fragment.app.Fragment;

import b3.JsonObjectNode;
import b3.JsonParser;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.ElementBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m5.SlideActivityHost;

import app.db.NorsavioDoc;
import jsondiff.JsonDiffUtils;
import r2.JsonPatchException;
import retrofit2.Retrofit;

/**
 * 基础幻灯片页面
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements SlideActivityHost {

    /**
     * Image key to data URI. onImageDownloaded reads it right after cacheBase64 so it can copy one
     * value to duplicate keys, and keys ending in ".BASE64" are the candidates in
     * saveDeletedImageIds.
     */
    public Map<String, String> base64Cache;
    /**
     * Filled only by addElementCache, where the first value stored for a key is kept.
     */
    public Map<String, String> imageLocalPaths;
    //同一图片(md5)对应的所有key
    public Map<String, List<String>> loadedImageKeys;
    //图片加载状态
    public Map<String, Boolean> imageLoadStatus;
    /**
     * Keys never recorded as deleted, whether they come from base64Cache or from ids stored
     * earlier.
     */
    public List<String> excludedIds;
    //加载框
    public LoadingPopupView loadingPopup;
    /**
     * Like excludedIds, this list is checked against both current and stored ids in
     * saveDeletedImageIds.
     */
    public List<String> keptIds;
    /**
     * Filled by addIgnoredIds and checked only against current base64Cache keys, not against ids
     * merged from the stored record.
     */
    public List<String> ignoredIds;
    /**
     * Prefix used by insertLocalImage. For a path under this directory, the rest of the path
     * becomes the image file name.
     */
    public String slideImageDir;
    /**
     * decodeBase64Image writes the raw data URI here as md5 + ".BASE64".
     */
    public String base64Dir;
    /**
     * Holds decoded image files named md5 plus a suffix, so the same content or URL maps to the
     * same file.
     */
    public String cacheDir;
    public String dataId;
    public String currentDocId;
    public JsonParser jsonParser;
    /**
     * Parsed from lastData the first time checkSlideChanged needs it, then reused for later diffs.
     */
    public JsonObjectNode currentJson;
    //文稿ID
    public long docId;
    public long lastModified;
    public Retrofit retrofit;
    public List<SlideOutlineBean> outlines;
    public NorsavioDoc slideInfo;
    /**
     * checkOutlinesLoaded needs a non-empty value here for every outline's k and mk before it
     * calls resetState.
     */
    public Map<String, String> mkeyMap;
    //文稿配置文件
    public NorsavioDoc cacheInfo;
    /**
     * Compared against lastData in checkSlideChanged.
     */
    public SlideDataBean localSlideData;
    /**
     * Its pos decides in restoreSlide whether the mkey data or the diff file is downloaded.
     */
    public SlideDataBean currentBean;
    public SlideDataBean lastData;
    //页面code
    public int authRequestCode = -1;
    /**
     * When true, saving and taking photos need a login and inserted images upload at once.
     */
    public boolean canBrowse;
    public Boolean autoPlay;
    /**
     * Busy guard for saveSlide: set to TRUE when a save starts, and a second call returns early
     * while it is TRUE.
     */
    public Boolean hideFlag;
    //JSON数据是否有变化
    public Boolean dataChanged;
    public Boolean isChanged;
    public Boolean diffOnly;
    public Boolean needUpload;
    public Boolean cancelled;
    //保存时的loading状态
    public int loadState;
    public int errorCode;
    public Handler handler;

    /**
     * 保存PPTX
     */
    public void saveSlide(int code) {
        //页面已经关闭，不走后续逻辑
        if (!isActivityVisiable) {
            // The activity is no longer visible, so nothing is scheduled.
            return;
        }
        // Only codes 1, 3, 4 and 5 go through the network and login checks; other codes skip
        // straight to the save.
        if (canBrowse && (code == 4 || code == 1 || code == 3 || code == 5)) {
            //判断网络
            if (!app.util.NetworkUtils.isConnected(this)) {
                showErrorDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                return;
            }
            // A lastPage of null or 0 sends the call to saveNewSlide, or to a login prompt when
            // currentDocId is empty, instead of the normal save below.
            if (slideInfo.getLastPage() == null || slideInfo.getLastPage().longValue() == 0L) {
                //判断是否登录
                if (TextUtils.isEmpty(currentDocId)) {
                    authRequestCode = 2;
                    // For code 4 the cancel button reads "放弃"; for the other codes it reads "取消".
                    showErrorDialog("登录提醒", "您未登录，请登录进行保存", code == 4 ? "放弃" : "取消", "去登录",
                            Color.parseColor("#282828"), false);
                } else {
                    saveNewSlide(code);
                }
                return;
            }
        }
        if (hideFlag) {
            return;
        }
        // started points to the same TRUE object, which is only copied to isChanged after the pptx
        // task has been scheduled.
        Boolean started = hideFlag = Boolean.TRUE;
        //如果弹框是隐藏的，则需要重新显示
        if (code == 4 || code == 1 || code == 3 || code == 5) {
            BasePopupView view = loadingPopup;
            // loading text is set only when loadingPopup exists and z() returns true.
            if (view != null && view.z()) {
                showLoading(code == 5 ? "恢复中..." : "保存中...");
            }
        }
        //初始化异常码
        errorCode = 0;
        //初始化状态
        Boolean reset = Boolean.FALSE;
        // One FALSE object resets all three flags, so every save starts from the same state.
        diffOnly = reset;
        needUpload = reset;
        cancelled = reset;
        //保存前先计算待处理图片数量
        int count = countUnfinished();
        loadState = code;
        String pptxPath = dataId + slideInfo.getPath() + ".pptx";
        // The condition reduces to: hidden and (dataChanged or no pptx file). For example, a
        // hidden slide with unchanged data and an existing file is left alone.
        if ((dataChanged || !slideInfo.getHidden() || !app.util.FileUtils2.isExistingFile(pptxPath)) && slideInfo.getHidden()) {
            DocDbManager.getInstance(this).setDocFlagAndUser(docId, reset);
        }

        // Checked again when the task runs, because the slide may have become hidden during the
        // delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BaseExtSlideActivity.this.slideInfo.getHidden()) {
                    int state = code;
                    if (state == 4 || state == 1 || state == 3 || state == 5) {
                        // Starts with two fixed entries for the loading images so the export can
                        // resolve them without a download.
                        Map<String, String> imgs = new HashMap<>();
                        //加载loading中的图片到map中
                        imgs.put("http://cdn.example/icon/loading_transparent.png",
                                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                        imgs.put("http://cdn.example/icon/loading_exit_transparent.png",
                                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");

                        if (!TextUtils.isEmpty(getAppTitle(BaseExtSlideActivity.this))) {
                            //获取列表中的数据
                            List images = getImageIds(BaseExtSlideActivity.this);
                            if (images.size() > 0) {
                                // For each id, content cache comes first, then URL cache, then the
                                // short-key fallback; ids found in none are left out of the map.
                                for (String key : (List<String>) images) {
                                    if (TextUtils.isEmpty(key)) {
                                        continue;
                                    }
                                    if (getContentCache(BaseExtSlideActivity.this) != null
                                            && getContentCache(BaseExtSlideActivity.this).containsKey(key)) {
                                        imgs.put(key, (String) getContentCache(BaseExtSlideActivity.this).get(key));
                                        continue;
                                    }
                                    if (getUrlCache(BaseExtSlideActivity.this) != null
                                            && getUrlCache(BaseExtSlideActivity.this).containsKey(key)) {
                                        imgs.put(key, (String) getUrlCache(BaseExtSlideActivity.this).get(key));
                                        continue;
                                    }
                                    // For "TC12.abc.BASE64" the text after the first dot,
                                    // "abc.BASE64", is looked up in the content cache.
                                    if (key.startsWith("TC") && key.endsWith(".BASE64")) {
                                        String shortKey = key.substring(key.indexOf(".") + 1);
                                        if (getContentCache(BaseExtSlideActivity.this) != null
                                                && getContentCache(BaseExtSlideActivity.this).containsKey(shortKey)) {
                                            imgs.put(key, (String) getContentCache(BaseExtSlideActivity.this).get(shortKey));
                                        }
                                    }
                                }
                            }
                        }

                        // The error code and export flag are set before invoking "pptx" so the web
                        // side sees them during the export.
                        setErrorCode(BaseExtSlideActivity.this, code);

                        setExportFlag(BaseExtSlideActivity.this, Boolean.TRUE);

                        BaseExtSlideActivity.this.invokeWebScript("pptx", imgs);
                    }
                }
            }
        }, count * 50);

        isChanged = started;

        // Runs before the delayed pptx task even when the delay is 0, so the "json" request always
        // comes first.
        invokeWebScript("json", null);

        //3秒后通知进度展示
        handler.sendEmptyMessageDelayed(40003, 3000L);
    }

    /**
     * Returns a file path for a data URI, or null for empty input or a failed decode.
     */
    public final String decodeBase64Image(String imageString) {
        if (TextUtils.isEmpty(imageString)) {
            return null;
        }
        String md5 = StringEncryptor.md5(imageString);
        // The name comes from the md5 of the whole data URI plus a suffix taken from it, so
        // repeated content reuses one file.
        String imagePath = cacheDir + md5 + app.util.FileContentReader.dataUriSuffix(imageString);
        //文件已存在，直接返回
        if (app.util.FileUtils2.isExistingFile(imagePath)) {
            return imagePath;
        }
        //存储base64数据
        app.util.FileUtils2.writeString(base64Dir + md5 + ".BASE64", imageString, false);

        try {
            // Decodes the part after the first comma: for "data:image/png;base64,AAAA" it decodes
            // "AAAA". Input with no comma throws and null is returned.
            byte[] imageBytes = Base64.decode(imageString.split(",")[1], Base64.DEFAULT);

            // 将字节数组写入本地文件
            FileOutputStream fos = new FileOutputStream(new File(imagePath));
            fos.write(imageBytes);
            fos.close();
            return imagePath;

        } catch (Exception e) {
            return null;
        }
    }

    public void dismissLoading() {
        BasePopupView view = loadingPopup;
        if (view != null && view.z()) {
            // I() is called only when z() returns true.
            loadingPopup.I();
        }
    }

    /**
     * 展示loading
     * @param tip 提示语
     */
    public void showLoading(String tip) {
        LoadingPopupView view = loadingPopup;
        if (view != null) {
            // A null or empty tip becomes an empty string.
            view.V(TextUtils.isEmpty(tip) ? "" : tip);
        }
        dismissLoading();
    }

    @Override
    public void takePhoto() {
        // In browse mode, a user who is not logged in gets a login prompt and the camera is not
        // opened.
        if (canBrowse && TextUtils.isEmpty(currentDocId)) {
            authRequestCode = 2;
            showErrorDialog("登录提醒", "您未登录，请登录使用拍照", "取消", "去登录", Color.parseColor("#282828"), false);
            return;
        }
        openMediaPicker(u1.MediaSource.CAMERA);
    }

    public final void downloadDiffFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Fetches a token for "data". If it returns null, the save is reported as failed and
        // nothing is downloaded.
        AliOssStsTokenBean bean = TokenUtils.getAliOssStsToken(this, "data");
        //STS令牌获取失败
        if (bean == null) {
            onSaveFailed();
            return;
        }
        downloadDiffFile(bean, url);
    }

    public final void moveToImportDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (!app.util.FileUtils2.isExistingDirectory(importDir)) {
                app.util.FileUtils2.prepareParentDir(importDir);
            }
            // Needs a '/' after index 0: "/sdcard/a/b.pptx" gives "b.pptx", but "/b.pptx" or
            // "b.pptx" does nothing.
            int lastIndexOf = path.lastIndexOf("/");
            if (lastIndexOf > 0) {
                lastIndexOf++;
                String fileName = path.substring(lastIndexOf);
                String targetPath = importDir + fileName;
                // An existing file with that name is deleted so the copy replaces it.
                if (app.util.FileUtils2.isExistingFile(targetPath)) {
                    app.util.FileUtils2.deleteRecursively(targetPath);
                }
                //复制成功后删除原文件
                if (app.util.FileUtils2.copyFile(path, targetPath)) {
                    app.util.FileUtils2.deleteRecursively(path);
                    refreshImportFiles();
                }
            }
        }
    }

    /**
     * A non-empty key leads to downloadMkeyData unless currentBean has a pos of at least pos. For
     * example, current pos 3 with pos 5 uses the key, while current pos 3 with pos 2 downloads the
     * diff file. Without browse mode, any non-empty key is used.
     */
    public void restoreSlide(long pos, String key) {
        if (canBrowse) {
            SlideDataBean bean = this.currentBean;
            if (bean != null && bean.getPos() != null) {
                if (!TextUtils.isEmpty(key) && this.currentBean.getPos() < pos) {
                    downloadMkeyData(key);
                } else {
                    downloadDiffFile();
                }
            } else if (!TextUtils.isEmpty(key)) {
                downloadMkeyData(key);
            } else {
                downloadDiffFile();
            }
        } else if (!TextUtils.isEmpty(key)) {
            downloadMkeyData(key);
        } else {
            downloadDiffFile();
        }
    }

    public final void setFileLoadFlag(String url, Boolean flag) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Created on first use; an empty url is ignored.
        if (imageLoadStatus == null) {
            imageLoadStatus = new HashMap<>();
        }
        if (!imageLoadStatus.containsKey(url) || imageLoadStatus.get(url) != flag) {
            imageLoadStatus.put(url, flag);
        }
    }

    /**
     * Handles a finished encrypted-image download. On success the file is decrypted on a worker
     * thread; on error a placeholder is cached.
     */
    public final void applyImageResult(r4.DownloadTask data, Boolean isError) {
        if (data == null || data.getTag() == null) {
            return;
        }
        try {
            String key = data.getTag().toString();
            String path = data.getFilePath();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!isError) {
                //解密并存储图片
                decodeAndSaveImage(path, key);
            } else {
                //图片加载失败，显示默认占位图
                cacheBase64(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
            }
            // Set to TRUE on both success and error, so the flag marks that the download finished,
            // not that it worked.
            setFileLoadFlag(key, Boolean.TRUE);
        } catch (Exception e) {

        }
    }

    /**
     * 验证数据变更
     */
    public final void checkSlideChanged() {
        // Stays TRUE once set, so a later identical save does not clear it here.
        if (dataChanged) {
            return;
        }
        SlideDataBean last = this.lastData;
        // Without previous JSON the data is always treated as changed.
        if (last != null && !TextUtils.isEmpty(last.getJsonData())) {
            try {
                String beforeDataString = this.lastData.getJsonData();
                String afterDataString = localSlideData.getJsonData();
                //长度不一样，已改变
                if (beforeDataString.length() != afterDataString.length()) {
                    dataChanged = Boolean.TRUE;
                    return;
                }
                if (currentJson == null) {
                    currentJson = jsonParser.parse(this.lastData.getJsonData());
                }

                //json数据对比
                if (!TextUtils.isEmpty(JsonDiffUtils.jsonDiffString(currentJson, localSlideData.getJsonData()))) {
                    dataChanged = Boolean.TRUE;
                    return;
                }
                dataChanged = Boolean.FALSE;
            } catch (JsonPatchException e) {
            }
            // On JsonPatchException dataChanged keeps its previous value.
            return;
        }
        dataChanged = Boolean.TRUE;
    }

    @Override
    public void showPermissionDenied(Fragment fragment, String[] deniedPermissions, int requestCode, m5.ResultCallback<Boolean> callback) {
        List list = Arrays.asList(deniedPermissions);
        // The photo-album label is the default. The camera label wins over the audio label when
        // both permissions were denied.
        String text = "相册权限";
        if (list != null && list.size() > 0) {
            if (list.contains(r5.PermissionGroups.CAMERA[0])) {
                text = "相机权限";
            } else if (list.contains("android.permission.RECORD_AUDIO")) {
                text = "录音权限";
            }
        }
        //不进行放映
        autoPlay = Boolean.FALSE;
        dismissPopup();
        authRequestCode = 1;
        showErrorDialog("授权提醒", "授权失败，请授予" + text, "取消", "去授权", Color.parseColor("#282828"), false);
    }

    /**
     * Handles a plain image download. The file is renamed by the md5 of its URL so every later
     * download of that URL reuses it.
     */
    public final void onImageDownloaded(r4.DownloadTask data, Boolean isError) {
        if (data == null || data.getTag() == null) {
            return;
        }
        try {
            String key = data.getTag().toString();
            String url = data.getUrl();
            String path = data.getFilePath();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!isError) {
                String md5 = StringEncryptor.md5(url);
                String imagePath = cacheDir + md5 + app.util.FileContentReader.fileSuffix(data.getUrl());
                // If the target already exists, the new download is not moved there.
                if (!app.util.FileUtils2.isExistingFile(imagePath)) {
                    app.util.FileUtils2.moveFile(path, imagePath);
                }
                cacheBase64(imagePath, md5, key);

                //同一页面有相同图片地址时，通知所有地址替换图片
                List<String> keys = loadedImageKeys.get(md5);
                if (keys != null && keys.size() > 0) {
                    String tmpBase64 = base64Cache.get(key);
                    for (String item : keys) {
                        applyImageUpdateLocal(item, imagePath);
                        cacheBase64(item, tmpBase64);
                    }
                }

            } else {
                //图片加载失败，显示默认占位图
                cacheBase64(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
            }
        } catch (Exception e) {

        }
    }

    /**
     * 记录当前文稿中待删除的图片ID
     */
    public final void saveDeletedImageIds() {
        Map<String, String> cache = base64Cache;
        // Returns early only when both base64Cache and imageLoadStatus are empty.
        if (cache == null || cache.keySet().size() == 0) {
            Map<String, Boolean> status = imageLoadStatus;
            if (status == null || status.keySet().size() == 0) {
                return;
            }
        }
        List ids = new ArrayList<>();
        Map<String, String> cacheMap = base64Cache;
        if (cacheMap != null && cacheMap.keySet().size() > 0) {
            for (String key : base64Cache.keySet()) {
                if (!TextUtils.isEmpty(key) && key.endsWith(".BASE64")) {
                    List<String> kept = keptIds;
                    if (kept != null && kept.contains(key)) {
                        continue;
                    }
                    List<String> excluded = excludedIds;
                    if (excluded != null && excluded.contains(key)) {
                        continue;
                    }
                    List<String> ignored = ignoredIds;
                    if (ignored != null && ignored.contains(key)) {
                        continue;
                    }
                    ids.add(key);
                }
            }
        }
        // Stored as a JSON list of {"key": slide name, "ids_key": list of ids}.
        String cached = DiskLruCacheUtils.read(this, "img_slide_del_ids_key");
        List records;
        if (!TextUtils.isEmpty(cached)) {
            records = (List) new Gson().fromJson(cached, new TypeToken<List<Map>>() {}.getType());
        } else {
            records = null;
        }
        if (records == null) {
            records = new ArrayList<>();
        }
        //合并当前文稿已有的记录
        if (records.size() > 0) {
            int size = records.size();
            for (int i = 0; i < size; i++) {
                Map record = (Map) records.get(i);
                // The stored ids of this slide are merged in, except kept, excluded or already
                // present ones. For example, stored [a,b], current [b,c] and kept [a] give [b,c].
                if (record != null && record.containsKey("key") && record.get("key").toString().equals(slideInfo.getName())) {
                    if (record.containsKey("ids_key") && record.get("ids_key") != null) {
                        for (String id : (List<String>) record.get("ids_key")) {
                            List<String> kept = keptIds;
                            if (kept != null && kept.contains(id)) {
                                continue;
                            }
                            List<String> excluded = excludedIds;
                            if (excluded != null && excluded.contains(id) || ids.contains(id)) {
                                continue;
                            }
                            ids.add(id);
                        }
                    }
                    // The old record is removed, so each slide name has at most one record, and
                    // the new one goes to the end.
                    records.remove(i);
                    break;
                }
            }
        }
        Map record = new HashMap<>();
        record.put("key", slideInfo.getName());
        record.put("ids_key", ids);
        records.add(record);
        DiskLruCacheUtils.write(this, "img_slide_del_ids_key", new Gson().toJson(records));
    }

    /**
     * Groups paths by md5 without duplicates, so onImageDownloaded can update all of them from one
     * download.
     */
    public final void cachePendingPath(String md5, String path) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(path)) {
            return;
        }
        if (loadedImageKeys == null) {
            loadedImageKeys = new HashMap<>();
        }
        if (!loadedImageKeys.containsKey(md5)) {
            List<String> keys = new ArrayList<>();
            keys.add(path);
            loadedImageKeys.put(md5, keys);
        } else {
            List<String> keys = loadedImageKeys.get(md5);
            if (!keys.contains(path)) {
                keys.add(path);
            }
        }
    }

    /**
     * 大纲数据全部加载完成后刷新
     */
    public final void checkOutlinesLoaded() {
        List<SlideOutlineBean> list = this.outlines;
        // A null or empty outline list does nothing, and null beans are skipped.
        if (list != null && list.size() != 0) {
            Boolean allLoaded = Boolean.TRUE;
            for (SlideOutlineBean bean : this.outlines) {
                if (bean == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(bean.getK())
                        && (!mkeyMap.containsKey(bean.getK()) || TextUtils.isEmpty(mkeyMap.get(bean.getK())))) {
                    allLoaded = Boolean.FALSE;
                    break;
                }
                if (!TextUtils.isEmpty(bean.getMk())
                        && (!mkeyMap.containsKey(bean.getMk()) || TextUtils.isEmpty(mkeyMap.get(bean.getMk())))) {
                    allLoaded = Boolean.FALSE;
                    break;
                }
            }
            if (allLoaded) {
                // Pending 40010 messages are removed, and resetState then runs on a new thread.
                handler.removeMessages(40010);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resetState(BaseExtSlideActivity.this);
                    }
                }).start();
            }
        }
    }

    /**
     * Empty keys or values are ignored, and an existing key keeps its first value.
     */
    public final void addElementCache(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (imageLocalPaths == null) {
            imageLocalPaths = new HashMap<>();
        }
        if (!imageLocalPaths.containsKey(key)) {
            imageLocalPaths.put(key, value);
        }
    }

    /**
     * 插入或替换本地图片
     */
    public final void insertLocalImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int lastIndexOf = path.lastIndexOf(slideImageDir);
        String fileName;
        // With slideImageDir "/d/img/" and path "/d/img/SLIDE1.WEBP", the file name is
        // "SLIDE1.WEBP".
        if (lastIndexOf > -1) {
            fileName = path.substring(lastIndexOf + slideImageDir.length());
        } else {
            //不在图片目录中，先转换到图片目录
            fileName = ConfigUtils.createFileName("SLIDE", ".WEBP");
            String targetPath = slideImageDir + fileName;
            if (app.util.FileUtils2.isExistingFile(targetPath)) {
                app.util.FileUtils2.deleteRecursively(targetPath);
            }
            // Files outside the directory are recompressed to WebP under a new name. If that
            // fails, an error is shown and nothing is inserted.
            if (!app.util.FileContentReader.compressToWebp(path, targetPath)) {
                showImageError();
                return;
            }
            path = targetPath;
        }
        ElementBean element;
        // Replacement only happens for an image element with positive width and height; anything
        // else inserts a new image.
        if (isReplacing && (element = this.currentElement) != null && !TextUtils.isEmpty(element.getType())
                && this.currentElement.getType().equals("image")
                && this.currentElement.getWidth() > 0.0F && this.currentElement.getHeight() > 0.0F) {
            // In browse mode the replaced image shows the loading placeholder until uploadImage
            // runs below.
            replaceSelectedImage(fileName + ".BASE64", canBrowse ? "http://cdn.example/icon/loading_transparent.png" : path);
        } else {
            insertImage(fileName + ".BASE64", path);
            if (!canBrowse) {
                // Without browse mode, only inserted images get the delayed upload 800 ms later;
                // replaced images get no upload call.
                delayUploadImage(fileName, 800L);
            }
        }
        cacheImageFile(path, fileName);
        if (canBrowse) {
            uploadImage(fileName);
        }
    }

    //配讲模式获取不支持保存的图片数据
    public final void addIgnoredIds(List<String> ids) {
        // The list is created even when ids is null or empty. Empty and duplicate ids are skipped.
        if (ignoredIds == null) {
            ignoredIds = new ArrayList<>();
        }
        if (ids == null || ids.size() <= 0) {
            return;
        }
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (ignoredIds.contains(id)) {
                continue;
            }
            ignoredIds.add(id);
        }
    }

    /**
     * Returns at once for a missing file or empty key. Otherwise the file is read, decrypted and
     * written out on a new thread.
     */
    public final void decodeAndSaveImage(String path, String key) {
        if (TextUtils.isEmpty(path) || !app.util.FileUtils2.isExistingFile(path)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //读取所有数据
                String content = app.util.FileUtils2.readText(path, "UTF-8").toString();
                // The prefix keeps everything up to and including the first comma. Files without a
                // comma only get the flag set at the end.
                int index = content.indexOf(",");
                if (index > -1) {
                    index++;
                    String prefix = content.substring(0, index);
                    String encrypted = content.substring(index);
                    if (!TextUtils.isEmpty(encrypted)) {
                        //解密
                        String tmpBase64 = AesCipher.decrypt(BaseExtSlideActivity.this.slideInfo.getName(), encrypted);
                        if (!TextUtils.isEmpty(tmpBase64)) {
                            notifyOssUpload(BaseExtSlideActivity.this, key, prefix + tmpBase64);
                            // The image file name is the key without ".BASE64":
                            // "SLIDE1.WEBP.BASE64" gives "SLIDE1.WEBP".
                            String imagePath = getCompressImageDir(BaseExtSlideActivity.this) + key.replace(".BASE64", "");
                            //存储base64数据
                            app.util.FileUtils2.writeString(getBase64DataDir(BaseExtSlideActivity.this) + key, prefix + tmpBase64, false);

                            try {
                                byte[] imageBytes = Base64.decode(tmpBase64, Base64.DEFAULT);

                                // 将字节数组写入本地文件
                                FileOutputStream fos = new FileOutputStream(new File(imagePath));
                                fos.write(imageBytes);
                                fos.close();
                                // Skipped when the decode or write throws, so the element keeps
                                // its old image.
                                applyImageUpdate(BaseExtSlideActivity.this, key, imagePath);

                            } catch (Exception e) {
                                //失败不处理
                            }
                        } else {
                            // An empty result still notifies the upload, using the placeholder
                            // image.
                            notifyOssUpload(BaseExtSlideActivity.this, key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                        }
                    }
                }
                // Always runs, so the key is marked done even when decryption or the write failed.
                applyFlag(BaseExtSlideActivity.this, key, Boolean.TRUE);
            }
        }).start();
    }
}

/*
 * Extends the slide editor activity with cloud sync of slide data, replay of an encrypted,
 * comma-separated history diff kept in object storage, and handling of finished image and font
 * downloads. A Handler drives the work through numbered messages that poll, save, apply fetched
 * cloud data and continue history sync. Download callbacks and a lifecycle observer feed their
 * results back into the same activity. Most state lives in public mutable fields shared by all of
 * these paths, and the Boolean flags are read by auto-unboxing, so they must never be null.
 * History sync compares the cloud bean's pos with the stored data length to decide whether to
 * apply data, fetch a diff range or request an mkey file.
 */
package cc.norsavio.slideextlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.db.NorsavioDoc;
import app.db.NorsavioDocInfo;
import app.db.NorsavioHistoryDoc;
import app.db.NorsavioUser;
import app.config.CropOptions;
import app.font.FontManager;
import app.outline.PrefsStore;
import app.sync.DocEvent;
import app.sync.LoginEvent;
import app.util.AesCipher;
import app.util.ConfigUtils;
import app.util.FileContentReader;
import app.util.FileUtils2;
import app.util.StringEncryptor;
import app.util.ToastUtils;
import callback.OssHandleCallback;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.viewlib.view.LoadingIndicatorView;
import cc.norsavio.viewlib.view.PermissionView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import converter.JsonConverters;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import util.TextConverter;
import util.NetworkUtils;
import sync.model.DocItem;
import jsondiff.JsonDiffUtils;
import org.greenrobot.eventbus.EventBus;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.yalantis.ucrop.UCrop;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import app.model.MediaSource;
import picture.CropStarter;
import picture.GlideImageLoader;
import picture.ImageCompressor;

/**
 * Declared abstract, so only subclasses are created; the handler, listeners and observer built in
 * the constructor therefore belong to the subclass instance.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {
    /**
     * Static, so one generator is shared by every instance of every subclass.
     */
    public static final Random random = new Random();
    public Map<String, String> base64Cache;
    public Map<String, String> imageLocalPaths;
    public Map<String, List<String>> pathsToRetry;
    public Map<String, Boolean> elementStates;
    public Map<String, Boolean> imageLoadStatus;
    public List<String> savedIgnoredIds;
    public LoadingPopupView loadingPopup;
    public List<String> ignoredIds;
    public PermissionView permissionView;
    public List<String> pathsToDelete;
    public LoadingIndicatorView loadingIndicator;
    public String api;
    public PictureSelectorStyle imageEngine;
    public String shareId;
    public ImageEngine cameraEngine;
    public String documentId;
    public CompressFileEngine cameraHelper;
    public String appTitle;
    public String currentDocId;
    public UriToFileTransformEngine displayConfig;
    public String currentKey;
    public MediaPickResultListener callback;
    public String pageTitle;
    public UCrop.Options cropOptions;
    public String coverPath;
    public String fontDir;
    public ShareDocView shareDocView;
    public String imageDir;
    public String cacheDir;
    public Intent launchIntent;
    public ObjectMapper jsonParser;
    public Class targetClass;
    public JsonNode currentJson;
    public long docId;
    public JsonNode historyJson;
    public long diffOffset;
    public OkHttpClient httpClient;
    public long lastTickTime;
    public Retrofit retrofit;
    public int version;
    public ObsAskService askService;
    /**
     * Indexed by currentIndex in message 40008, so it must be filled before that message runs.
     */
    public List<SlideOutlineBean> outlines;
    public NorsavioDoc slideInfo;
    /**
     * Looked up with an outline's K and Mk values in message 40008; a page is built only once
     * every key that outline needs is present here.
     */
    public Map<String, String> mkeyMap;
    public NorsavioDocInfo docInfo;
    public NorsavioHistoryDoc historyDoc;
    public Message pendingMessage;
    public NorsavioDoc cacheInfo;
    public BasePopupView popupView;
    public NorsavioUser documentRecord;
    public String choice;
    public SlideDataBean localSlideData;
    public SlideDataBean latestData;
    public SlideDataBean currentBean;
    public SlideDataBean lastData;
    public SlideDataBean finalData;
    /**
     * A null pos on this bean counts as 0 in syncHistory and parseDiffEntries, which both treat
     * pos as how far the applied diff data reaches.
     */
    public SlideDataBean cloudSlideData;
    public int authRequestCode = -1;
    /**
     * These Boolean wrappers are unboxed wherever they are tested, so the constructor gives each a
     * non-null value and none may later be set to null.
     */
    public Boolean busy;
    public int currentIndex;
    public boolean canBrowse;
    public Boolean autoPlay;
    public Boolean showFlag;
    public Boolean hideFlag;
    public Boolean needUpload;
    public Boolean diffAvailable;
    public Boolean historyReady;
    public int loadState;
    /**
     * Holds the templateId extra (set in initData); greater than 0 while a deck is generated from
     * a template.
     */
    public int retryCount;
    public int errorCode;
    //事件处理
    public Handler handler;
    /**
     * apiService and downloadCallback both report a BaseDownloadTask's completion or failure and
     * differ only in which instance method receives it; failure arrives as TRUE.
     */
    public FileDownloadListener apiService;
    public FileDownloadListener downloadCallback;
    //字体监听
    public FileDownloadListener fontListener;
    //生命周期回调
    public DefaultLifecycleObserver lifecycleObserverCallback;

    /**
     * Only sets up fields: flags get their defaults and the handler, download listeners and
     * lifecycle observer are created, but nothing here registers them or starts any work.
     */
    public BaseExtSlideActivity() {
        // One shared FALSE instance seeds every flag so that none starts null; only canBrowse and
        // autoPlay start true.
        Boolean defaultFlag = Boolean.FALSE;
        busy = defaultFlag;
        currentIndex = 0;
        canBrowse = true;
        autoPlay = Boolean.TRUE;
        showFlag = defaultFlag;
        hideFlag = defaultFlag;
        isChanged = defaultFlag;
        saving = defaultFlag;
        needUpload = defaultFlag;
        diffAvailable = defaultFlag;
        historyReady = defaultFlag;
        loadState = 0;
        retryCount = 0;
        errorCode = 0;
        //事件处理
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // The Handler is bound to the looper of the thread that constructs the activity,
                // so every case runs on that thread. Several cases post themselves again after a
                // delay and keep polling until their condition holds.
                switch (msg.what) {
                    case 40000:
                        BaseExtSlideActivity.this.sendJsonToWeb();
                        break;
                    // Sets the saving flag and then takes one of three paths. While busy, it
                    // passes to 40006 after 30 ms, which waits for unfinished work and then saves.
                    // If there are slides, a start time and cacheInfo, it refreshes and asks the
                    // web page for its json. Otherwise it only closes the loading popup.
                    case 40001: {
                        setWebReady(BaseExtSlideActivity.this, true);
                        if (getBusy(BaseExtSlideActivity.this)) {
                            sendEmptyMessageDelayed(40006, 30L);
                        } else if (getRetryCount(BaseExtSlideActivity.this) > 0 && BaseExtSlideActivity.this.lastTickTime > 0L && cacheInfo != null) {
                            BaseExtSlideActivity.this.hideLoadingView();
                            // Posted with a 100 ms delay, so it runs only after this message,
                            // including the json script call below, has been handled.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseExtSlideActivity.this.setPreview(Boolean.FALSE);
                                }
                            }, 100L);
                            BaseExtSlideActivity.this.sendUpdate("json", null);
                        } else {
                            BaseExtSlideActivity.this.dismissLoading();
                        }
                    }
                    break;
                    case 40002:
                        BaseExtSlideActivity.this.showFlag = Boolean.FALSE;
                        break;
                    case 40003:
                        BaseExtSlideActivity.this.hideFlag = Boolean.FALSE;
                        break;
                    case 40004:
                        BaseExtSlideActivity.this.dismissLoading();
                        break;
                    // Posted when the save's JSON part (isChanged) or its PPTX export (saving)
                    // ends; the pending saves run once both have ended.
                    case 40005: {
                        boolean changed = BaseExtSlideActivity.this.saving || BaseExtSlideActivity.this.isChanged;
                        if (!changed) {
                            invokeProcessPendingSaves(BaseExtSlideActivity.this);
                        }
                    }
                    break;
                    // Polls every 50 ms while getUnfinishedCount is above zero and calls
                    // saveSlide(3) once it reaches zero; a count that never drops keeps the poll
                    // going.
                    case 40006: {
                        if (callCountUnfinished(BaseExtSlideActivity.this) > 0) {
                            sendEmptyMessageDelayed(40006, 50L);
                        } else {
                            BaseExtSlideActivity.this.saveSlide(3);
                        }
                    }
                    break;
                    // Expects msg.obj to hold a SlideDataBean as JSON text. Only its jsonData
                    // field is encrypted, so only that field is decrypted, keyed by the slide
                    // name. retryMkeyLoad runs whether or not anything was parsed.
                    case 40007: {
                        String slideDiff = msg.obj.toString();
                        if (!TextUtils.isEmpty(slideDiff)) {
                            SlideDataBean cloudSlideBean = new Gson().fromJson(slideDiff, SlideDataBean.class);
                            if (cloudSlideBean != null) {
                                if (!TextUtils.isEmpty(cloudSlideBean.getJsonData())) {
                                    cloudSlideBean.setJsonData(AesCipher.decrypt(slideInfo.getName(), cloudSlideBean.getJsonData()));
                                }
                            }
                            if (cloudSlideBean != null) {
                                setCurrentBean(BaseExtSlideActivity.this, cloudSlideBean);
                            }
                        }
                        callDownloadDiffFile(BaseExtSlideActivity.this);
                    }
                    break;
                    // Proceeds only if the outline at index currentIndex has its K key in mkeyMap
                    // and an Mk that is empty or also present. On success, queued 40008 messages
                    // are removed so the page is built once. On failure nothing happens, and any
                    // later 40008 checks again.
                    case 40008: {
                        if (mkeyMap.containsKey(outlines.get(BaseExtSlideActivity.this.currentIndex).getK()) &&
                                (TextUtils.isEmpty(outlines.get(BaseExtSlideActivity.this.currentIndex).getMk())
                                        || mkeyMap.containsKey(outlines.get(BaseExtSlideActivity.this.currentIndex).getMk()))
                        ) {
                            removeMessages(40008);
                            buildPageJson(BaseExtSlideActivity.this.currentIndex);
                            invokeAdvancePage(BaseExtSlideActivity.this);
                        }
                    }
                    break;
                    case 40009: {
                        setLoadedFlag(BaseExtSlideActivity.this, true);
                    }
                    break;
                    case 40010: {
                        invokeCommitChanges(BaseExtSlideActivity.this);
                    }
                    break;
                    // msg.obj is a map: its obj entry holds the bean JSON and its mkey entry names
                    // the cache file. The decrypted bean becomes the cloud data, but the file
                    // stores slideDiff as received, before decryption. continueHistorySync always
                    // follows with an empty mkey, even when the map was null or empty.
                    case 40011: {
                        Map<String, String> slideDiffResult = (Map<String, String>) msg.obj;
                        if (slideDiffResult != null) {
                            String slideDiff = slideDiffResult.get("obj");
                            if (!TextUtils.isEmpty(slideDiff)) {
                                SlideDataBean cloudSlideBean = new Gson().fromJson(slideDiff, SlideDataBean.class);
                                if (cloudSlideBean != null) {
                                    if (!TextUtils.isEmpty(cloudSlideBean.getJsonData())) {
                                        cloudSlideBean.setJsonData(AesCipher.decrypt(slideInfo.getName(), cloudSlideBean.getJsonData()));
                                    }
                                }
                                if (cloudSlideBean != null) {
                                    setCloudSlideData(BaseExtSlideActivity.this, cloudSlideBean);
                                    //写入文件
                                    String mkey = slideDiffResult.get("mkey");
                                    if (!TextUtils.isEmpty(mkey)) {
                                        // The path is the history dir string followed directly by
                                        // the mkey and .JSON, with no separator added here; an
                                        // existing file is deleted first and then written with
                                        // append set to false.
                                        String localPath = getHistoryDir(BaseExtSlideActivity.this) + mkey + ".JSON";
                                        if (FileUtils2.isExistingFile(localPath)) {
                                            FileUtils2.deleteRecursively(localPath);
                                        }
                                        FileUtils2.writeString(localPath, slideDiff, false);
                                    }
                                }
                            }
                        }
                        BaseExtSlideActivity.this.syncHistory("");
                    }
                    break;
                    case 40012: {
                        // Applies history changes only when diffAvailable and historyReady both
                        // hold, then passes FALSE to setSyncFlag and setLoadFlag.
                        if (getDiffAvailable(BaseExtSlideActivity.this) && getHistoryReady(BaseExtSlideActivity.this)) {
                            runApplyHistoryChanges(BaseExtSlideActivity.this);
                            BaseExtSlideActivity.this.diffAvailable = Boolean.FALSE;
                            BaseExtSlideActivity.this.historyReady = Boolean.FALSE;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        apiService = new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask downloadTask) {
                super.completed(downloadTask);
                onDownloadDone(BaseExtSlideActivity.this, downloadTask, Boolean.FALSE);
            }

            @Override
            protected void error(BaseDownloadTask downloadTask, Throwable e) {
                super.error(downloadTask, e);
                onDownloadDone(BaseExtSlideActivity.this, downloadTask, Boolean.TRUE);
            }
        };
        downloadCallback = new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask downloadTask) {
                super.completed(downloadTask);
                onImageDone(BaseExtSlideActivity.this, downloadTask, Boolean.FALSE);
            }

            @Override
            protected void error(BaseDownloadTask downloadTask, Throwable e) {
                super.error(downloadTask, e);
                onImageDone(BaseExtSlideActivity.this, downloadTask, Boolean.TRUE);
            }
        };
        //字体监听
        fontListener = new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask downloadTask) {
                super.completed(downloadTask);
                // Only completions are handled; errors go to FileDownloadListener's own error. A task
                // counts as a font only if its tag's string form starts with FONT: and it has a
                // path. Any exception while moving the file is swallowed inside this callback.
                if (downloadTask != null && downloadTask.getTag() != null) {
                    try {
                        String tag = downloadTask.getTag().toString();
                        if (!TextUtils.isEmpty(tag) && tag.startsWith("FONT:") && !TextUtils.isEmpty(downloadTask.getPath())) {
                            runMoveImageToDir(BaseExtSlideActivity.this, downloadTask.getPath());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        //生命周期回调
        lifecycleObserverCallback = new DefaultLifecycleObserver() {
            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStop(owner);
                // Runs on every stop but saves only while the saving flag is set. A non-null share
                // info returns without saving. Otherwise saveSlide(2) runs when dataChanged is
                // true or the slide is not hidden, so a hidden slide with dataChanged false is
                // left unsaved.
                if (BaseExtSlideActivity.this.webReady) {
                    if (getHistoryDoc(BaseExtSlideActivity.this) != null) {
                        return;
                    }
                    if (BaseExtSlideActivity.this.dataChanged || !BaseExtSlideActivity.this.slideInfo.getHidden()) {
                        BaseExtSlideActivity.this.saveSlide(2);
                    }
                }
            }
        };
    }

    /**
     * Static helpers like this one take the activity explicitly and only read a field or forward
     * to an instance method; the handler and callbacks above go through them.
     */
    public static FileDownloadListener getApiService(BaseExtSlideActivity activity) {
        return activity.apiService;
    }

    public static void runApplyLocalHistory(BaseExtSlideActivity activity, String text) {
        activity.applyLocalHistory(text);
    }

    /**
     * Compares the cloud bean's pos with historyDoc's data length to choose the next step. For
     * example, with a length of 100, pos 100 applies the loaded data, pos 120 drops the cloud bean
     * and downloads the diff again, and pos 40 downloads the diff.
     */
    private void syncHistory(String mkey) {
        NorsavioHistoryDoc historyDoc = this.historyDoc;
        if (historyDoc == null) {
            return;
        }
        Long dataLength = historyDoc.getPosition();
        // A missing pos on the cloud bean counts as 0 in both branches below.
        long pos = 0L;
        if (dataLength != null && this.historyDoc.getPosition().longValue() != 0L) {
            SlideDataBean cloudSlideData = this.cloudSlideData;
            if (cloudSlideData != null) {
                if (cloudSlideData.getPos() != null) {
                    pos = this.cloudSlideData.getPos();
                }
                if (pos == this.historyDoc.getPosition().longValue()) {
                    prepareSlideJson();
                } else if (pos > this.historyDoc.getPosition()) {
                    this.cloudSlideData = null;
                    downloadHistoryDiff();
                } else {
                    downloadHistoryDiff();
                }
            } else if (!TextUtils.isEmpty(mkey)) {
                requestHistoryMkeyData(mkey);
            } else {
                downloadHistoryDiff();
            }
            return;
        }
        // Reached when the stored length is zero or missing. Data is applied only if a cloud bean
        // exists and its pos equals that length; a bean with a null pos counts as 0. Every other
        // case reports history as unavailable.
        SlideDataBean cloudSlideData = this.cloudSlideData;
        if (cloudSlideData == null) {
            showLoadErrorAndFinish();
        } else if ((cloudSlideData.getPos() != null ? this.cloudSlideData.getPos().longValue() : pos) == this.historyDoc.getPosition().longValue()) {
            prepareSlideJson();
        } else {
            showLoadErrorAndFinish();
        }
    }

    public static Boolean getAutoPlay(BaseExtSlideActivity activity) {
        return activity.autoPlay;
    }

    public static void runMoveImageToDir(BaseExtSlideActivity activity, String text) {
        FontManager.installFont(text);
    }

    /**
     * Builds the URL as base + data.mkey/ + currentDocId + / + mkey + .JSON. The base comes from the
     * Huawei data token's history section when its base URL is non-empty, and otherwise from
     * SharedObsUtils. The request is tagged HISTORYMKEYDATA: plus the mkey, which carries the key
     * along with it.
     */
    private void requestHistoryMkeyData(String mkey) {
        if (TextUtils.isEmpty(mkey)) {
            return;
        }
        HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", false, false);
        String historyBaseUrl = SharedObsUtils.getHistoryBaseUrl(this);
        String url = (token != null && token.getHistory() != null && !TextUtils.isEmpty(token.getHistory().getBaseUrl())
                ? token.getHistory().getBaseUrl() : historyBaseUrl) + "data.mkey/" + currentDocId + "/" + mkey + ".JSON";
        requestMkeyData(askService.getFile(url, new HashMap<>()), "HISTORYMKEYDATA:" + mkey);
    }

    public static void onDownloadDone(BaseExtSlideActivity activity, BaseDownloadTask downloadTask, Boolean failed) {
        activity.applyImageResult(downloadTask, failed);
    }

    // Each comma-separated entry is decrypted into a map tagged with its running end position.
    private List<Map<String, Object>> parseDiffEntries(String text) {
        // The running position starts at the cloud bean's pos, so new entries are counted from
        // where the applied data ended.
        List<Map<String, Object>> list = new ArrayList<>();
        SlideDataBean cloudSlideData = this.cloudSlideData;
        long position;
        if (cloudSlideData != null && cloudSlideData.getPos() != null) {
            position = this.cloudSlideData.getPos();
        } else {
            position = 0L;
        }
        String[] entries = text.split(",");
        if (entries != null && entries.length > 0) {
            for (String entry : entries) {
                if (!TextUtils.isEmpty(entry)) {
                    long entryLength = entry.length();
                    Map map = null;
                    try {
                        String json = AesCipher.decrypt(slideInfo.getName(), entry);
                        map = new Gson().fromJson(json, Map.class);
                    } catch (Exception ignored) {
                    }
                    // Adds one for the comma before each entry unless counting starts from 0. From
                    // 0 with entries abc and de, abc ends at 3 and de at 3+2+1 = 6; from 10, abc
                    // ends at 14. Entries that fail to decrypt or parse still advance the position
                    // but are left out of the list.
                    position = entryLength + position + (position > 0L ? 1 : 0);
                    if (map != null) {
                        map.put("pos", position);
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    public static Boolean getHistoryReady(BaseExtSlideActivity activity) {
        return activity.historyReady;
    }

    public static void onImageDone(BaseExtSlideActivity activity, BaseDownloadTask downloadTask, Boolean failed) {
        activity.onImageDownloaded(downloadTask, failed);
    }

    /**
     * Runs the token lookup and the ranged download on a new thread. A missing token, a failed
     * request, an empty body and a read error all end in showLoadErrorAndFinish.
     */
    private void downloadHistoryDiff() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean aliOssStsToken = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "data");
                if (aliOssStsToken == null) {
                    BaseExtSlideActivity.this.showLoadErrorAndFinish();
                    return;
                }
                long position;
                if (getCloudSlideData(BaseExtSlideActivity.this) != null
                        && getCloudSlideData(BaseExtSlideActivity.this).getPos() != null) {
                    position = getCloudSlideData(BaseExtSlideActivity.this).getPos();
                } else {
                    position = 0L;
                }
                String objectKey = "data.diff/" + getUserId(BaseExtSlideActivity.this) + "/"
                        + BaseExtSlideActivity.this.slideInfo.getName() + ".DIFF";
                BaseExtSlideActivity activity = BaseExtSlideActivity.this;
                // Requests an inclusive byte range. The start skips the comma after an already
                // covered position and the end is the last byte of the share info's data length.
                // For example, pos 6 and length 20 fetch bytes 7 to 19, while pos 0 starts at byte
                // 0.
                AliOssUtils.downRange(activity, "data", aliOssStsToken, objectKey, position > 0L ? position + 1L : 0L,
                        getHistoryDoc(activity).getPosition().longValue() - 1L, new OssHandleCallback() {
                    @Override
                    public void onFailure(int code, OSSRequest request, Exception e) {
                        BaseExtSlideActivity.this.showLoadErrorAndFinish();
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult response) {
                        Boolean loaded = Boolean.FALSE;
                        if (response != null) {
                            try {
                                GetObjectResult result = (GetObjectResult) response;
                                if (result.getObjectContent() != null) {
                                    // Reads the body in 2048-byte chunks until read returns -1,
                                    // then decodes it with the platform default charset.
                                    byte[] buffer = new byte[2048];
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    try (InputStream stream = result.getObjectContent()) {
                                        while (true) {
                                            int read = stream.read(buffer);
                                            if (read == -1) {
                                                break;
                                            }
                                            output.write(buffer, 0, read);
                                        }
                                    }
                                    String diffText = new String(output.toByteArray());
                                    // Only a non-empty body counts as loaded; an empty one is
                                    // reported the same way as a failure.
                                    if (!TextUtils.isEmpty(diffText)) {
                                        loaded = Boolean.TRUE;
                                        runApplyCloudHistory(BaseExtSlideActivity.this, diffText);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        if (!loaded) {
                            BaseExtSlideActivity.this.showLoadErrorAndFinish();
                        }
                    }
                });
            }
        }).start();
    }

    public static Boolean getDiffAvailable(BaseExtSlideActivity activity) {
        return activity.diffAvailable;
    }

    /**
     * Receives the raw comma-separated diff text fetched by downloadHistoryDiff, still encrypted
     * entry by entry.
     */
    public static void runApplyCloudHistory(BaseExtSlideActivity activity, String text) {
        activity.applyCloudHistory(text);
    }

    public static void runProcessImagePath(BaseExtSlideActivity activity, String text) {
        activity.insertLocalImage(text);
    }

    /**
     * Removes the owner- and slide-specific folder prefix and the .BASE64 suffix wherever they
     * appear. With owner u1 and slide doc, img.base64/u1/doc/p7.BASE64 becomes p7. Null or empty
     * input is returned unchanged.
     */
    private String stripBase64Path(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path.replace("img.base64/" + currentDocId + "/" + slideInfo.getName() + "/", "").replace(".BASE64", "");
    }

    public static void runApplyRemoteData(BaseExtSlideActivity activity) {
        activity.applyRemoteData();
    }

    public static Boolean getBusy(BaseExtSlideActivity activity) {
        return activity.busy;
    }

    public static void runLoadOutlines(BaseExtSlideActivity activity) {
        activity.parseOutlineMarkdown();
    }

    /**
     * Marks the document row as saved, clears dataChanged and currentJson, then snapshots
     * localSlideData into lastData and ignoredIds into savedIgnoredIds. lastData must be built
     * first, because when needUpload is set, finalData is copied from it and the saved ids are
     * added back before historyJson is cleared.
     */
    private void onSaveCompleted() {
        DocDbManager.getInstance(this).setDocFlag(docId, Boolean.TRUE);
        dataChanged = Boolean.FALSE;
        currentJson = null;
        lastData = buildSlideBean(localSlideData);
        savedIgnoredIds = copyList(ignoredIds);
        saveDeletedImageIds();
        if (needUpload) {
            finalData = buildSlideBean(lastData);
            addIgnoredIds(savedIgnoredIds);
            historyJson = null;
        }
    }

    /**
     * Returns the live map rather than a copy, so callers share changes with the activity.
     */
    public static Map getBase64Cache(BaseExtSlideActivity activity) {
        return activity.base64Cache;
    }

    public static void runLoadPages(BaseExtSlideActivity activity) {
        activity.refreshPages();
    }

    // Walks back from the last entry, following each entry's "p" to the earlier entry whose "pos" matches it.
    private List<Map<String, Object>> buildHistoryChain(List<Map<String, Object>> list) {
        // The last entry always starts the chain and earlier links are inserted at the front, so
        // the result runs from oldest to newest.
        List<Map<String, Object>> chain = new ArrayList<>();
        if (list != null && list.size() != 0) {
            int index = list.size() - 1;
            chain.add(list.get(index));
            for (; index >= 0; index--) {
                Map map = list.get(index);
                if (map != null && map.containsKey("p")) {
                    // Parsed through Double so that Gson's Double numbers and the Long pos set by
                    // parseDiffEntries compare as the same whole number.
                    long prevPos = Double.valueOf(map.get("p").toString()).longValue();
                    int prevIndex;
                    for (prevIndex = index - 1; prevIndex >= 0; prevIndex--) {
                        Map prevMap = list.get(prevIndex);
                        if (prevMap != null && prevMap.containsKey("pos")
                                && Double.valueOf(prevMap.get("pos").toString()).longValue() == prevPos) {
                            chain.add(0, prevMap);
                            // Set one past the match because the loop decrements next, so the
                            // following pass inspects the matched entry and follows its own p
                            // link.
                            index = prevIndex + 1;
                            break;
                        }
                    }
                    // Stops and returns the chain so far when no earlier entry has the pos named
                    // by p. For example, entries at pos 3, 6 and 9, where the one at 9 has p 3,
                    // give the chain 3, 9.
                    if (prevIndex < 0) {
                        return chain;
                    }
                } else {
                    // An entry without p ends the chain.
                    return chain;
                }
            }
        }
        return chain;
    }

    /**
     * Sends a SlideSaveEvent through EventDispatcher. synced is true when canBrowse is set or the
     * slide has a positive update time. The index is 1-based, so currentIndex 0 is sent as 1.
     * prev, pos and timestamp are copied only when a lastData snapshot exists.
     */
    private void reportEvent(DocItem.Action action) {
        DocItem event = new DocItem();
        event.setKey(slideInfo.getName());
        event.setAction(action);
        event.setUpload(canBrowse || slideInfo.getCloudVersion() != null && slideInfo.getCloudVersion() > 0L);
        event.setType(slideInfo.getState());
        event.setVersion(version + 1);
        event.setHistory(needUpload);
        SlideDataBean lastData = this.lastData;
        if (lastData != null) {
            event.setPrev(lastData.getPrev());
            event.setPosition(this.lastData.getPos());
            event.setTimeStamp(this.lastData.getTimeStamp());
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Returns the live map rather than a copy, like getBase64Cache.
     */
    public static Map getImageLocalPaths(BaseExtSlideActivity activity) {
        return activity.imageLocalPaths;
    }

    public static void runFinishSave(BaseExtSlideActivity activity) {
        activity.onSaveCompleted();
    }

    public static SlideDataBean getCurrentBean(BaseExtSlideActivity activity) {
        return activity.currentBean;
    }

    /**
     * Called from message 40012 once diffAvailable and historyReady both hold.
     */
    public static void runApplyHistoryChanges(BaseExtSlideActivity activity) {
        activity.postJsonPayload();
    }
    public String base64Dir;
    public String exportDir;
    public String resourceDir;
    public String jsonCacheDir;
    public String historyDir;
    public long loadTime;
    public long syncTime;
    /**
     * Holds the Message built by requestMkeyData between its creation and the sendMessage call.
     */
    public Message message;
    public String fileKey;
    public Boolean initialized;
    public boolean isCloud;
    public Boolean dataLoaded;
    public Boolean historyLoaded;
    /**
     * TRUE while the save's PPTX export runs (the pieces also called it diffOnly).
     */
    public Boolean saving;
    public Boolean changed;
    /**
     * Set by a save made for sharing (load state 3), cleared by onSaveFailed and consumed by
     * processPendingSaves and showShareDialog, so it must hold a value before either method runs
     * (the pieces also called it cancelled and pendingFlag).
     */
    public Boolean shareRequested = Boolean.FALSE;
    public Boolean exiting;
    public int selectedPage;
    public int pageCount;
    public int pendingCount;
    public boolean modified;
    public boolean savePending;

    /**
     * Enqueues the call asynchronously, so the callbacks run later. The key chooses what the
     * response becomes: "MKEYDATA" gives a Message with what 40007 and the body as obj.
     * "HISTORYMKEYDATA:<mkey>" gives what 40011 with a map holding the body and the mkey. Any
     * other non-empty key is still sent, with the default what of 0.
     */
    private void requestMkeyData(Call call, String key) {
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> failedCall, Throwable error) {
                // With a key, a failure retries the matching load; with an empty key, nothing can
                // be retried, so local changes are discarded.
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("MKEYDATA")) {
                        BaseExtSlideActivity.callDownloadDiffFile(BaseExtSlideActivity.this);
                    } else if (key.startsWith("HISTORYMKEYDATA:")) {
                        BaseExtSlideActivity.this.syncHistory("");
                    }
                } else {
                    BaseExtSlideActivity.this.discardLocalChanges();
                }
            }

            @Override
            public void onResponse(Call<String> responseCall, Response<String> response) {
                // A response counts only if it succeeded, has a non-empty body and the key is
                // non-empty; anything else falls through to onFailure.
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body())
                        && !TextUtils.isEmpty(key)) {
                    // A fresh Message is stored on the activity and read back through getMessage,
                    // so the handler receives exactly the object configured here.
                    BaseExtSlideActivity.setMessage(BaseExtSlideActivity.this, new Message());
                    BaseExtSlideActivity.getMessage(BaseExtSlideActivity.this).obj = response.body();
                    if (key.equals("MKEYDATA")) {
                        BaseExtSlideActivity.getMessage(BaseExtSlideActivity.this).what = 40007;
                    } else if (key.startsWith("HISTORYMKEYDATA:")) {
                        BaseExtSlideActivity.getMessage(BaseExtSlideActivity.this).what = 40011;
                        Map map = new HashMap<>();
                        map.put("obj", response.body());
                        // the mkey follows the 16-character "HISTORYMKEYDATA:" prefix
                        map.put("mkey", key.substring(16));
                        BaseExtSlideActivity.getMessage(BaseExtSlideActivity.this).obj = map;
                    }
                    BaseExtSlideActivity.getHandler(BaseExtSlideActivity.this)
                            .sendMessage(BaseExtSlideActivity.getMessage(BaseExtSlideActivity.this));
                } else {
                    // Routes an unusable response down the same retry or discard path as a network
                    // failure; the Throwable is null in this case.
                    onFailure(responseCall, null);
                }
            }
        });
    }

    /**
     * Static accessors and invoke helpers like this one give anonymous inner classes a static way
     * to reach the activity's fields and private methods.
     */
    public static Message getMessage(BaseExtSlideActivity activity) {
        return activity.message;
    }

    public static void invokeAdvancePage(BaseExtSlideActivity activity) {
        activity.advancePage();
    }

    /**
     * Splits the comma-separated log into segments. Each segment is decrypted with AesCipher,
     * using the document name as key, and Gson reads the result into a Map. Gson reads numbers as
     * Double, which is why callers go through Double.valueOf. Each map gets a "pos" entry, the log
     * offset just past its segment, counted from currentBean's stored pos or 0.
     */
    private List<Map<String, Object>> parseOperations(String data) {
        List<Map<String, Object>> list = new ArrayList<>();
        SlideDataBean localBean = this.currentBean;
        long pos;
        if (localBean != null && localBean.getPos() != null) {
            pos = this.currentBean.getPos();
        } else {
            pos = 0L;
        }
        // String.split drops trailing empty strings; empty segments inside the string fail the
        // isEmpty check and do not move pos.
        String[] tasks = data.split(",");
        if (tasks != null && tasks.length > 0) {
            for (String task : tasks) {
                if (!TextUtils.isEmpty(task)) {
                    long len = task.length();
                    Map map = null;
                    // A segment that fails to decrypt or parse is left out of the list but still
                    // advances pos, so later offsets stay aligned with the raw log.
                    try {
                        String jsonString = AesCipher.decrypt(slideInfo.getName(), task);
                        map = new Gson().fromJson(jsonString, Map.class);
                    } catch (Exception jsonException) {}
                    // The extra 1 counts the comma before every segment except the first from a
                    // zero start: from 0, segments "abc" then "de" give pos 3 and then 3 + 2 + 1 =
                    // 6; resuming at 10, "abc" gives 14.
                    pos = len + pos + (pos > 0L ? 1 : 0);
                    if (map != null) {
                        map.put("pos", pos);
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    public static long getSyncTime(BaseExtSlideActivity activity) {
        return activity.syncTime;
    }

    public static void invokeProcessPendingSaves(BaseExtSlideActivity activity) {
        activity.processPendingSaves();
    }

    public static String getResourceDir(BaseExtSlideActivity activity) {
        return activity.resourceDir;
    }

    public static void invokeHandleRemoteUpdate(BaseExtSlideActivity activity, String text) {
        activity.postInsertEvent(text);
    }

    /**
     * Builds a LOGIN LoginEvent and posts it with EventBus.getDefault().post, as postDocEvent does.
     */
    private void postLoginEvent() {
        LoginEvent event = new LoginEvent();
        event.setEvent(LoginEvent.SessionEvent.LOGIN);
        EventBus.getDefault().post(event);
    }

    public static PermissionView getPermissionView(BaseExtSlideActivity activity) {
        return activity.permissionView;
    }

    public static void invokeShowUploadError(BaseExtSlideActivity activity, int code) {
        activity.showUploadError(code);
    }

    /**
     * Clears the document's modified flag and sets its modify time to 0 in the database, then
     * emits an ABAN event. The event is posted before finish, and postDocEvent needs slideInfo to
     * still be set.
     */
    private void abandonDoc() {
        DocDbManager.getInstance(this).setDocFlag(docId, Boolean.FALSE);
        DocDbManager.getInstance(this).moveDocToFolder(docId, 0L);
        postDocEvent(DocEvent.DocAction.ABAN);
        finish();
    }

    public static String getExportDir(BaseExtSlideActivity activity) {
        return activity.pptxDir;
    }

    public static void invokeShowToast(BaseExtSlideActivity activity, String text) {
        activity.showToast(text);
    }

    public static int getPageCount(BaseExtSlideActivity activity) {
        return activity.pageCount;
    }

    public static void invokeCheckSlideChanged(BaseExtSlideActivity activity) {
        activity.checkSlideChanged();
    }

    public static int getSelectedPage(BaseExtSlideActivity activity) {
        return activity.selectedPage;
    }

    public static void invokeSaveDeletedImageIds(BaseExtSlideActivity activity) {
        activity.saveDeletedImageIds();
    }

    public static ShareDocView getShareDocView(BaseExtSlideActivity activity) {
        return activity.shareDocView;
    }

    public static void invokeCommitChanges(BaseExtSlideActivity activity) {
        activity.checkOutlinesLoaded();
    }

    public static NorsavioHistoryDoc getHistoryDoc(BaseExtSlideActivity activity) {
        return activity.historyDoc;
    }

    public static void invokeApplyImageUpdateLocal(BaseExtSlideActivity activity, String fileName, String content) {
        activity.applyImageUpdateLocal(fileName, content);
    }

    /**
     * The source is CLOUD or LOCAL according to isCloud, and the document name comes from
     * slideInfo, which must be non-null.
     */
    private void postDocEvent(DocEvent.DocAction action) {
        DocEvent event = new DocEvent();
        event.setAction(action);
        event.setStorage(isCloud ? DocEvent.DocSource.CLOUD : DocEvent.DocSource.LOCAL);
        event.setKey(slideInfo.getName());
        EventBus.getDefault().post(event);
    }

    /**
     * Does nothing unless a share was requested. Otherwise it waits 150 ms on the handler, points
     * the share view at pptxDir + title + ".PPTX" (pptxDir "/out/" with title "Deck" gives
     * "/out/Deck.PPTX"), and shows the view through an XPopup.Builder that lets back or an outside
     * touch dismiss it.
     */
    private void showShareDialog() {
        if (!shareRequested) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseExtSlideActivity.getShareDocView(BaseExtSlideActivity.this)
                        .setFilePath(BaseExtSlideActivity.getExportDir(BaseExtSlideActivity.this)
                        + BaseExtSlideActivity.this.slideInfo.getPath() + ".PPTX");
                new XPopup.Builder(BaseExtSlideActivity.this).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(BaseExtSlideActivity.getShareDocView(BaseExtSlideActivity.this)).show();
            }
        }, 150L);
    }

    public static int getRetryCount(BaseExtSlideActivity activity) {
        return activity.retryCount;
    }

    public static void invokeSaveLocalJson(BaseExtSlideActivity activity) {
        activity.saveLocalJson();
    }

    public static int getPendingCount(BaseExtSlideActivity activity) {
        return activity.pendingCount;
    }

    public static void invokeOnImageUploaded(BaseExtSlideActivity activity, PutObjectRequest request) {
        activity.onImageUploaded(request);
    }

    /**
     * 404 and 405 show the file_damage_not toast. 403 shows the error dialog with an empty cancel
     * text, dark text colour #282828, and cancellable set. Every other code falls back to the
     * generic image failure message.
     */
    private void showUploadError(int code) {
        if (code != 404 && code != 405) {
            if (code == 403) {
                showErrorDialog("\u7f51\u7edc\u63d0\u793a", "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u7545\u901a", "",
                        "\u786e\u5b9a", Color.parseColor("#282828"), true);
            } else {
                showImageFail();
            }
        } else {
            showToast(getString(R.string.file_damage_not));
        }
    }

    public static String getFileKey(BaseExtSlideActivity activity) {
        return activity.fileKey;
    }

    public static void invokeShowImageFail(BaseExtSlideActivity activity) {
        activity.showImageFail();
    }

    public static SlideDataBean getLocalSlideData(BaseExtSlideActivity activity) {
        return activity.localSlideData;
    }

    /**
     * Returns the value it wrote so the caller can assign and test in one expression.
     */
    public static boolean setModified(BaseExtSlideActivity activity, boolean value) {
        activity.modified = value;
        return value;
    }

    /**
     * Uploads only when the name, the content and the STS token are all present; otherwise it
     * returns with no callback. The object key is "img.base64/<currentDocId>/<doc
     * name>/<fileName>.BASE64", so user "u1", document "d1" and file "f1" give
     * "img.base64/u1/d1/f1.BASE64". The content is sent as UTF-8 bytes.
     */
    private void uploadBase64(String fileName, String content, AliOssStsTokenBean bean) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content) && bean != null) {
            AliOssUtils.upload(this, "img.base64", bean, "img.base64/" + currentDocId + "/" + slideInfo.getName() + "/" + fileName + ".BASE64",
                    content.getBytes(StandardCharsets.UTF_8), new OssHandleCallback() {
                @Override
                public void onFailure(int code, OSSRequest request, Exception e) {
                    super.onFailure(code, request, e);
                    // Only 403, 404 and 405 get specific handling in showUploadError; every other
                    // failure code shows the generic image failure.
                    if (code != 403 && code != 404 && code != 405) {
                        BaseExtSlideActivity.invokeShowImageFail(BaseExtSlideActivity.this);
                    } else {
                        BaseExtSlideActivity.invokeShowUploadError(BaseExtSlideActivity.this, code);
                    }
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    super.onSuccess(request, result);
                    // A null request skips onImageUploaded, so the element is never marked done
                    // and no follow-up upload is scheduled.
                    if (request != null) {
                        BaseExtSlideActivity.invokeOnImageUploaded(BaseExtSlideActivity.this, (PutObjectRequest) request);
                    }
                }
            });
        }
    }

    public static String getUserId(BaseExtSlideActivity activity) {
        return activity.currentDocId;
    }

    public static void invokeHideLoading(BaseExtSlideActivity activity) {
        activity.hideLoading();
    }

    /**
     * Replays the local change log onto currentBean. When resuming from a stored position, the
     * first two characters are removed before parsing. A remainder that is empty leaves nothing to
     * apply, so local changes are discarded.
     */
    private void applyLocalHistory(String values) {
        if (TextUtils.isEmpty(values)) {
            return;
        }
        SlideDataBean localBean = this.currentBean;
        long pos;
        if (localBean != null && localBean.getPos() != null) {
            pos = this.currentBean.getPos();
        } else {
            pos = 0L;
        }
        if (pos > 0L) {
            values = values.substring(2);
        }
        if (TextUtils.isEmpty(values)) {
            discardLocalChanges();
            return;
        }
        // Entries come from parseOperations and then pass through filterPositioned; an empty
        // result, checked at the end, also discards local changes.
        List flags = buildHistoryChain(parseOperations(values));
        if (flags != null && flags.size() != 0) {
            // The first entry's "p" must equal the cursor. On a fresh start, anything but p 0
            // discards local changes. When resuming, say at cursor 120, an entry with p 95 drops
            // currentBean and downloads the diff file again instead of merging out of order.
            long nextPos = Double.valueOf(((Map) flags.get(0)).get("p").toString()).longValue();
            if (pos == 0L && nextPos != pos) {
                discardLocalChanges();
                return;
            }
            if (pos > 0L && nextPos != pos) {
                this.currentBean = null;
                downloadDiffFile();
                return;
            }
            try {
                if (this.currentBean == null) {
                    this.currentBean = new SlideDataBean();
                }
                // The cursor is moved to the last entry before merging: pos from its computed
                // offset, prev from "p", ver from "v" and timeStamp from "t", each read as a
                // Double and truncated.
                int size = flags.size();
                SlideDataBean bean = this.currentBean;
                int last = size - 1;
                bean.setPos(Double.valueOf(((Map) flags.get(last)).get("pos").toString()).longValue());
                this.currentBean.setPrev(Double.valueOf(((Map) flags.get(last)).get("p").toString()).longValue());
                this.currentBean.setVer(Double.valueOf(((Map) flags.get(last)).get("v").toString()).intValue());
                this.currentBean.setTimeStamp(Double.valueOf(((Map) flags.get(last)).get("t").toString()).longValue());
                JsonNode rootNode;
                // On a fresh start the first entry's "d" must be a full snapshot. At least one
                // node of the root must return true for p("id") or p("elements"). After that the
                // entry is removed, so only the entries that follow are merged as diffs.
                if (pos == 0L) {
                    if (!((Map) flags.get(0)).containsKey("d")) {
                        discardLocalChanges();
                        return;
                    }
                    String jsonString = ((Map) flags.get(0)).get("d").toString();
                    if (TextUtils.isEmpty(jsonString)) {
                        discardLocalChanges();
                        return;
                    }
                    rootNode = jsonParser.readTree(jsonString);
                    Boolean hasElements = Boolean.FALSE;
                    for (JsonNode node : rootNode) {
                        if (node.has("id") || node.has("elements")) {
                            hasElements = Boolean.TRUE;
                            break;
                        }
                    }
                    if (!hasElements) {
                        discardLocalChanges();
                        return;
                    }
                    flags.remove(0);
                } else {
                    // When resuming, merging continues from the snapshot already held in
                    // currentBean.
                    rootNode = jsonParser.readTree(this.currentBean.getJsonData());
                }
                if (rootNode == null) {
                    discardLocalChanges();
                    return;
                }
                // Diffs are merged in log order because each builds on the result of the one
                // before; entries without "d" add nothing.
                if (flags.size() > 0) {
                    for (Map flag : (List<Map>) flags) {
                        if (flag != null && flag.containsKey("d")) {
                            rootNode = JsonDiffUtils.mergeJsonString(rootNode, flag.get("d").toString());
                        }
                    }
                }
                // The merged JSON is saved to disk before prepareSlideData runs, so the stored copy
                // and cursor match what is shown.
                this.currentBean.setJsonData(rootNode.toString());
                saveLocalJson();
                prepareSlideData();
            } catch (JsonProcessingException e) {
                discardLocalChanges();
            }
            return;
        }
        discardLocalChanges();
    }

    /**
     * The remote change log (or the remote document info) could not be used: it is dropped and
     * loading goes on with the locally stored copy.
     */
    public void discardLocalChanges() {
        prepareSlideData();
    }

    /**
     * Ignores empty text and posts the toast to the UI thread, so worker threads and network
     * callbacks can call it.
     */
    private void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseExtSlideActivity.this, text);
            }
        });
    }

    public static void setCloudSlideData(BaseExtSlideActivity activity, SlideDataBean bean) {
        activity.cloudSlideData = bean;
    }

    public static boolean setSavePending(BaseExtSlideActivity activity, boolean value) {
        activity.savePending = value;
        return value;
    }

    /**
     * Checks only when a user and a positive owner id are known. The owner's record is looked up
     * and kept in documentRecord. If the record is missing or belongs to another user id, a toast
     * is shown and the activity finishes.
     */
    private void checkPermission() {
        if (slideInfo != null && !TextUtils.isEmpty(currentDocId) && slideInfo.getLastOpenTime() != null && slideInfo.getLastOpenTime() > 0L) {
            NorsavioUser record = DocDbManager.getInstance(this).findUserById(slideInfo.getLastOpenTime());
            documentRecord = record;
            if (record == null || !record.getName().equals(currentDocId)) {
                showToast("\u65e0\u6743\u64cd\u4f5c\uff01");
                finish();
            }
        }
    }

    public static void setSaving(BaseExtSlideActivity activity, Boolean value) {
        activity.saving = value;
    }

    public static boolean isModified(BaseExtSlideActivity activity) {
        return activity.modified;
    }

    public static void setHistoryLoaded(BaseExtSlideActivity activity, Boolean value) {
        activity.historyLoaded = value;
    }

    public static void setDataLoaded(BaseExtSlideActivity activity, Boolean value) {
        activity.dataLoaded = value;
    }

    /**
     * Both key and value must be non-empty. An existing entry is never overwritten, so a second
     * value for the same key is ignored.
     */
    private void cacheBase64(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (base64Cache == null) {
                base64Cache = new HashMap<>();
            }
            if (!base64Cache.containsKey(key)) {
                base64Cache.put(key, value);
            }
        }
    }

    public static void setWebReady(BaseExtSlideActivity activity, Boolean value) {
        activity.webReady = value;
    }

    // page reported "loadslided": the slides are on the page, mode switches and exports may run
    public static void setLoadedFlag(BaseExtSlideActivity activity, boolean value) {
        activity.activityReady = value;
    }

    /**
     * Does the same replay as applyLocalHistory, but on cloudSlideData with entries from
     * parsePageList and no prefix trimming. A cursor mismatch when resuming drops cloudSlideData
     * and calls fetchDiffAndApply. The result is written by saveCloudJson and then
     * prepareSlideJson runs. As on the local path, a parse failure discards local changes.
     */
    private void applyCloudHistory(String values) {
        if (TextUtils.isEmpty(values)) {
            return;
        }
        try {
            SlideDataBean cloudBean = this.cloudSlideData;
            long pos;
            if (cloudBean != null && cloudBean.getPos() != null) {
                pos = this.cloudSlideData.getPos();
            } else {
                pos = 0L;
            }
            List flags = buildHistoryChain(parseDiffEntries(values));
            if (flags != null && flags.size() != 0) {
                long nextPos = Double.valueOf(((Map) flags.get(0)).get("p").toString()).longValue();
                if (pos == 0L && nextPos != pos) {
                    discardLocalChanges();
                    return;
                }
                if (pos > 0L && nextPos != pos) {
                    this.cloudSlideData = null;
                    downloadHistoryDiff();
                    return;
                }
                if (this.cloudSlideData == null) {
                    this.cloudSlideData = new SlideDataBean();
                }
                int size = flags.size();
                SlideDataBean bean = this.cloudSlideData;
                int last = size - 1;
                bean.setPos(Double.valueOf(((Map) flags.get(last)).get("pos").toString()).longValue());
                this.cloudSlideData.setPrev(Double.valueOf(((Map) flags.get(last)).get("p").toString()).longValue());
                this.cloudSlideData.setVer(Double.valueOf(((Map) flags.get(last)).get("v").toString()).intValue());
                this.cloudSlideData.setTimeStamp(Double.valueOf(((Map) flags.get(last)).get("t").toString()).longValue());
                JsonNode rootNode;
                if (pos == 0L) {
                    if (!((Map) flags.get(0)).containsKey("d")) {
                        discardLocalChanges();
                        return;
                    }
                    String jsonString = ((Map) flags.get(0)).get("d").toString();
                    if (TextUtils.isEmpty(jsonString)) {
                        discardLocalChanges();
                        return;
                    }
                    rootNode = jsonParser.readTree(jsonString);
                    Boolean hasElements = Boolean.FALSE;
                    for (JsonNode node : rootNode) {
                        if (node.has("id") || node.has("elements")) {
                            hasElements = Boolean.TRUE;
                            break;
                        }
                    }
                    if (!hasElements) {
                        discardLocalChanges();
                        return;
                    }
                    flags.remove(0);
                } else {
                    rootNode = jsonParser.readTree(this.cloudSlideData.getJsonData());
                }
                if (rootNode == null) {
                    discardLocalChanges();
                    return;
                }
                if (flags.size() > 0) {
                    for (Map flag : (List<Map>) flags) {
                        if (flag != null && flag.containsKey("d")) {
                            rootNode = JsonDiffUtils.mergeJsonString(rootNode, flag.get("d").toString());
                        }
                    }
                }
                this.cloudSlideData.setJsonData(rootNode.toString());
                saveCloudJson();
                prepareSlideJson();
            } else {
                discardLocalChanges();
            }
        } catch (JsonProcessingException e) {
            discardLocalChanges();
        }
    }

    public static void setExiting(BaseExtSlideActivity activity, Boolean value) {
        activity.exiting = value;
    }

    /**
     * Writes only when both cloudSlideData and historyDoc exist. The file name is the history
     * record's path, or a name from ConfigUtils.generateHashedName("MARK") when that path is
     * empty. The bean from buildSlideBean has its JSON encrypted with the document name before
     * Gson writes it.
     */
    private void saveCloudJson() {
        if (cloudSlideData != null) {
            NorsavioHistoryDoc history = this.historyDoc;
            if (history != null) {
                String name = history.getPath();
                if (TextUtils.isEmpty(name)) {
                    name = ConfigUtils.generateHashedName("MARK");
                }
                if (!TextUtils.isEmpty(name)) {
                    SlideDataBean bean = buildSlideBean(cloudSlideData);
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.getJsonData())) {
                            bean.setJsonData(AesCipher.encrypt(slideInfo.getName(), bean.getJsonData()));
                        }
                        // Any existing file is deleted before the write, so each save fully
                        // replaces historyDir + name + ".JSON".
                        String path = historyDir + name + ".JSON";
                        if (FileUtils2.isExistingFile(path)) {
                            FileUtils2.deleteRecursively(path);
                        }
                        FileUtils2.writeString(path, new Gson().toJson(bean), false);
                        // A name generated just now is stored on the history record, so later
                        // saves reuse the same file: an empty path with generated name "abc"
                        // writes historyDir + "abc.JSON" and records "abc".
                        if (TextUtils.isEmpty(this.historyDoc.getPath())) {
                            DocDbManager.getInstance(this).setHistoryDocKey(this.historyDoc.getId(), name);
                        }
                    }
                }
            }
        }
    }

    public static void setChanged(BaseExtSlideActivity activity, Boolean value) {
        activity.changed = value;
    }

    public static void setCurrentBean(BaseExtSlideActivity activity, SlideDataBean bean) {
        activity.currentBean = bean;
    }

    /**
     * Ignores empty keys, creates the map on first use, and writes only when the key is absent or
     * its stored Boolean differs from the new one.
     */
    private void updateElementState(String key, Boolean state) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (elementStates == null) {
            elementStates = new HashMap<>();
        }
        if (!elementStates.containsKey(key) || elementStates.get(key) != state) {
            elementStates.put(key, state);
        }
    }

    /**
     * Writes currentBean unencrypted to jsonCacheDir + document name + ".JSON", replacing any
     * earlier file. The document's prev and pos are then stored in the database, so the cursor
     * there matches the file: prev 80 and pos 120 are stored as exactly those two numbers.
     */
    private void saveLocalJson() {
        if (currentBean == null) {
            return;
        }
        String path = jsonCacheDir + slideInfo.getName() + ".JSON";
        if (FileUtils2.isExistingFile(path)) {
            FileUtils2.deleteRecursively(path);
        }
        FileUtils2.writeString(path, new Gson().toJson(currentBean), false);
        DocDbManager.getInstance(this).updateDocTimes(docId, currentBean.getPrev(), currentBean.getPos());
    }

    public static void setMessage(BaseExtSlideActivity activity, Message message) {
        activity.message = message;
    }

    public static void setPopupView(BaseExtSlideActivity activity, BasePopupView popupView) {
        activity.popupView = popupView;
    }

    /**
     * Fetches the STS token on a new thread. Without a token it shows the image failure message
     * and stops. Otherwise it marks the file's status FALSE before starting the upload;
     * onImageUploaded later sets that image's element state to TRUE.
     */
    private void uploadImageAsync(String fileName, String content) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AliOssStsTokenBean aliOssStsToken = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this,
                            "img.base64");
                    if (aliOssStsToken == null) {
                        BaseExtSlideActivity.invokeShowImageFail(BaseExtSlideActivity.this);
                        return;
                    }
                    BaseExtSlideActivity.invokeSetFlagValue(BaseExtSlideActivity.this, fileName, Boolean.FALSE);
                    BaseExtSlideActivity.callUploadWithToken(BaseExtSlideActivity.this, fileName, content, aliOssStsToken);
                }
            }).start();
        }
    }

    public static void setPageCount(BaseExtSlideActivity activity, int value) {
        activity.pageCount = value;
    }

    /**
     * A non-empty request.getObjectKey() is passed through stripImagePrefix to form the key. That key's
     * element state is set TRUE, and a base64 upload is scheduled for it after 100 ms.
     */
    private void onImageUploaded(PutObjectRequest request) {
        if (request != null && !TextUtils.isEmpty(request.getObjectKey())) {
            String key = stripBase64Path(request.getObjectKey());
            updateElementState(key, Boolean.TRUE);
            scheduleBase64Upload(key, 100L);
        }
    }

    public static void setSelectedPage(BaseExtSlideActivity activity, int value) {
        activity.selectedPage = value;
    }

    /**
     * In toolbarPinned, a selected "image" element with positive width and height gets the
     * replace-failure message. Every other case, including a zero-sized selection, gets the
     * add-failure message.
     */
    private void showImageFail() {
        if (toolbarPinned) {
            ElementBean element = this.currentElement;
            if (element != null && !TextUtils.isEmpty(element.getType()) && this.currentElement.getType().equals("image")
                    && this.currentElement.getWidth() > 0.0F && this.currentElement.getHeight() > 0.0F) {
                showToast(getString(R.string.image_replace_fail));
                return;
            }
        }
        showToast(getString(R.string.image_add_fail));
    }

    public static void setLocalSlideData(BaseExtSlideActivity activity, SlideDataBean bean) {
        activity.localSlideData = bean;
    }

    public static void invokeSetFlagValue(BaseExtSlideActivity activity, String key, Boolean value) {
        activity.setFileLoadFlag(key, value);
    }

    /**
     * Reads the source file as base64 and, only when that yields content, caches it under name +
     * ".BASE64" and writes it to base64Dir with the same name. For example, name "img1" goes to
     * base64Dir + "img1.BASE64". Because the cache keeps the first value per key, the file on disk
     * can be newer than the cached copy.
     */
    private void saveBase64File(String sourcePath, String name) {
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(name)) {
            String path = base64Dir + name + ".BASE64";
            String content = FileContentReader.fileToDataUri(sourcePath);
            if (!TextUtils.isEmpty(content)) {
                cacheBase64(name + ".BASE64", content);
                FileUtils2.writeString(path, content, false);
            }
        }
    }
    public String picDir;
    /**
     * Per-document pptx directory: the files directory plus the slide name, set in
     * initDirectories.
     */
    public String pptxDir;
    public String cacheDirPath;
    public String base64AesDir;
    /**
     * Local directory for exported pdf files, set in initDirectories.
     */
    public String pdfDir;

    public String compressImageDir;/* 压缩图片存储目录 */

    /* 保存错误状态 */
    /* 网络请求客户端 */





    /**
     * Static forwarders like this one give any holder of an instance access to private members;
     * each passes its arguments unchanged.
     */
    public static void callHandlePair(BaseExtSlideActivity activity, String first, String second) {
        activity.cachePendingPath(first, second);
    }

    /**
     * Shows the load error toast, then finishes 100 ms later on the handler rather than at once.
     */
    private void finishWithLoadError() {
        showToast(getString(R.string.recycle_load_err));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },100);
    }

    public static void callApplyData(BaseExtSlideActivity activity, String data, Boolean flag) {
        activity.updateElementState(data, flag);
    }

    public static void callTransferRange(BaseExtSlideActivity activity, AliOssStsTokenBean bean, String key, long offset) {
        activity.uploadDiff(bean, key, offset);
    }

    /**
     * Builds all working paths under the files directory and creates any that are missing. Every
     * path ends with a slash, so callers append file names directly.
     */
    private void initDirectories() {
        currentKey = getFilesDir().getPath();
        pptxDir = currentKey + "/assets/norsavio/doc/pptx/" + slideInfo.getName() + "/";
        pdfDir = currentKey + "/assets/norsavio/doc/pdf/";
        picDir = currentKey + "/assets/norsavio/doc/pic/";
        jsonCacheDir = currentKey + "/assets/norsavio/data/data/";
        historyDir = currentKey + "/assets/norsavio/data/history/";
        compressImageDir = currentKey + "/assets/norsavio/images/compress/";
        base64Dir = currentKey + "/assets/norsavio/images/base64/data/";
        cacheDir = currentKey + "/assets/norsavio/images/network/";
        cacheDirPath = currentKey + "/assets/norsavio/images/temp/";
        base64AesDir = currentKey + "/assets/norsavio/images/base64/aes/";

        if (!FileUtils2.isExistingDirectory(pptxDir)) {
            FileUtils2.prepareParentDir(pptxDir);
        }
        if (!FileUtils2.isExistingDirectory(pdfDir)) {
            FileUtils2.prepareParentDir(pdfDir);
        }
        if (!FileUtils2.isExistingDirectory(picDir)) {
            FileUtils2.prepareParentDir(picDir);
        }
        if (!FileUtils2.isExistingDirectory(jsonCacheDir)) {
            FileUtils2.prepareParentDir(jsonCacheDir);
        }
        if (!FileUtils2.isExistingDirectory(historyDir)) {
            FileUtils2.prepareParentDir(historyDir);
        }
        if (!FileUtils2.isExistingDirectory(compressImageDir)) {
            FileUtils2.prepareParentDir(compressImageDir);
        }
        if (!FileUtils2.isExistingDirectory(base64Dir)) {
            FileUtils2.prepareParentDir(base64Dir);
        }
        if (!FileUtils2.isExistingDirectory(cacheDir)) {
            FileUtils2.prepareParentDir(cacheDir);
        }
        if (!FileUtils2.isExistingDirectory(cacheDirPath)) {
            FileUtils2.prepareParentDir(cacheDirPath);
        }
        if (!FileUtils2.isExistingDirectory(base64AesDir)) {
            FileUtils2.prepareParentDir(base64AesDir);
        }
    }

    public static void callHandleOffset(BaseExtSlideActivity activity, long offset) {
        activity.updatePosition(offset);
    }

    public static void callContinueSync(BaseExtSlideActivity activity) {
        activity.syncHistory("");
    }

    /**
     * The background threads in onPptxBase64Received read docId, the handler and the error code
     * through static getters like this one.
     */
    public static long getDocId(BaseExtSlideActivity activity) {
        return activity.docId;
    }

    public static void callShowNetworkError(BaseExtSlideActivity activity) {
        activity.showNetworkError();
    }

    /**
     * Does nothing until cloud data has arrived. Otherwise it rewrites the image sources, marks
     * history ready and posts message 40012 after 150 ms.
     */
    private void prepareSlideJson() {
        if (cloudSlideData == null) return;

        // Empty or null JSON is left untouched, so a null is never replaced by the empty string
        // that rewriteImageSources returns.
        if (!TextUtils.isEmpty(cloudSlideData.getJsonData())) {
            cloudSlideData.setJsonData(rewriteImageSources(cloudSlideData.getJsonData()));
        }
        historyReady = true;
        handler.sendEmptyMessageDelayed(40012, 150);
    }

    public static Handler getHandler(BaseExtSlideActivity activity) {
        return activity.handler;
    }

    public static void callDownloadDiffFile(BaseExtSlideActivity activity) {
        activity.downloadDiffFile();
    }

    public static SlideDataBean getCloudSlideData(BaseExtSlideActivity activity) {
        return activity.cloudSlideData;
    }

    public static int callCountUnfinished(BaseExtSlideActivity activity) {
        return activity.countUnfinished();
    }

    public static String getHistoryDir(BaseExtSlideActivity activity) {
        return activity.historyDir;
    }

    public static String callResolveData(BaseExtSlideActivity activity, String data, Boolean flag) {
        return activity.filterSlideJson(data, flag);
    }

    /**
     * Uses 60-second connect, read and write timeouts. The Retrofit base URL is read from
     * SharedObsUtils once at build time, so a later change to that setting needs a rebuild.
     */
    private void initNetworkClients() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedObsUtils.getBaseUrl(this))
                .addConverterFactory(JsonConverters.create())
                .client(httpClient)
                .build();
        // askService stays null until this runs, and downloadMkeyData depends on it.
        askService = retrofit.create(ObsAskService.class);
    }

    public static String getBase64AesDir(BaseExtSlideActivity activity) {
        return activity.base64AesDir;
    }

    public static void callProcessText(BaseExtSlideActivity activity, String text) {
        activity.downloadMkeyData(text);
    }

    /**
     * Fetches a JSON file through askService, passing an empty map. With base B, currentDocId 7
     * and key k, the URL is B + "data.mkey/7/k.JSON".
     */
    private void downloadMkeyData(String key) {
        if (TextUtils.isEmpty(key)) return;
        HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", false, false);
        String baseUrl = SharedObsUtils.getBackupsBaseUrl(this);

        // The token's backup base URL replaces the stored one only when the token, its backups and
        // that URL are all present.
        if (token != null && token.getBackups() != null && !TextUtils.isEmpty(token.getBackups().getBaseUrl())) {
            baseUrl = token.getBackups().getBaseUrl();
        }
        // No separator is inserted before data.mkey, so the base URL is expected to end with a
        // slash.
        String url = baseUrl + "data.mkey" + "/" + currentDocId + "/" + key + ".JSON";
        requestMkeyData(askService.getFile(url, new HashMap<>()), "MKEYDATA");
    }

    /**
     * Sends the slide path as title and, when cloud data exists, its JSON as data under the json
     * web property. appTitle keeps that JSON for collectImageIds and is left unchanged when there
     * is no cloud data.
     */
    private void postJsonPayload() {
        Map<String, Object> params = new HashMap<>();
        params.put("title", slideInfo.getPath());

        if (cloudSlideData != null) {
            params.put("data", cloudSlideData.getJsonData());
            appTitle = cloudSlideData.getJsonData();
        }

        sendUpdate("json", params);

    }

    public static String getBase64Dir(BaseExtSlideActivity activity) {
        return activity.base64Dir;
    }

    public static void callRefreshState(BaseExtSlideActivity activity) {
        activity.prepareSlideJson();
    }

    /**
     * On a new thread, fetches a data token, then reads the diff object from just before the saved
     * position to the end. Any outcome not handled by a branch below ends in discardLocalChanges.
     */
    private void downloadDiffFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AliOssStsTokenBean aliOssStsToken = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "data");
                // Without a token no download is tried, and local changes are discarded.
                if (aliOssStsToken == null) {
                    discardLocalChanges();
                    return;
                }

                // Object key is data.diff/<owner id>/<slide name>.DIFF.
                String key = "data.diff" + "/" + getUserId(BaseExtSlideActivity.this) + "/" + slideInfo.getName() + ".DIFF";

                // The start position comes from the saved slide data's pos; a missing bean or pos
                // means 0.
                final long startOffset;
                if (getCurrentBean(BaseExtSlideActivity.this) != null
                        && getCurrentBean(BaseExtSlideActivity.this).getPos() != null) {
                    startOffset = getCurrentBean(BaseExtSlideActivity.this).getPos();
                } else {
                    startOffset = 0;
                }

                // Reading begins one byte before the saved position: pos 100 starts the range at
                // 99, and pos 0 starts it at 0.
                AliOssUtils.downRange(BaseExtSlideActivity.this, "data", aliOssStsToken, key, startOffset > 0 ? startOffset - 1 : 0, -1, new OssHandleCallback() {
                    @Override
                    public void onFailure(int statusCode, OSSRequest request, Exception exception) {
                        // A 403 shows the network error. A 504 resets the view only when reading
                        // from the start and otherwise discards. Every other code discards.
                        if (statusCode == 403) {
                            callShowNetworkError(BaseExtSlideActivity.this);
                        } else if (statusCode == 504) {
                            if (startOffset == 0) {
                                BaseExtSlideActivity.this.prepareSlideData();
                            } else {
                                discardLocalChanges();
                            }
                        } else {
                            discardLocalChanges();
                        }
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult ossResponse) {
                        // Ends true only when one of the branches below handled the content; if it
                        // stays false, local changes are discarded.
                        Boolean dataError = false;
                        try {
                            if (ossResponse != null) {
                                // A response of another type throws ClassCastException here. The
                                // empty catch absorbs it, so dataError stays false.
                                GetObjectResult ossStreamResponse = (GetObjectResult) ossResponse;
                                if (ossStreamResponse.getObjectContent() != null) {
                                    byte[] buffer = new byte[2048];
                                    int lent = -1;
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    try (InputStream inputStream = ossStreamResponse.getObjectContent()) {
                                        while ((lent = inputStream.read(buffer)) != -1) {
                                            bos.write(buffer, 0, lent);
                                        }
                                    }
                                    // Bytes are decoded with the platform default charset, which
                                    // is UTF-8 on Android.
                                    String content = new String(bos.toByteArray());
                                    if (!TextUtils.isEmpty(content)) {
                                        // From offset 0, any content is routed as status. From a
                                        // later offset, a single character means the file ends
                                        // right at the saved position, because the read began one
                                        // byte earlier; sync state is then triggered and the view
                                        // reset.
                                        if (startOffset == 0) {
                                            dataError = true;
                                            runApplyLocalHistory(BaseExtSlideActivity.this, content);
                                        } else if (content.length() == 1) {
                                            dataError = true;
                                            invokeSaveLocalJson(BaseExtSlideActivity.this);
                                            BaseExtSlideActivity.this.prepareSlideData();
                                        } else if (content.indexOf(",") == 1) {
                                            dataError = true;
                                            runApplyLocalHistory(BaseExtSlideActivity.this, content);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        if (!dataError) {
                            discardLocalChanges();
                        }
                    }
                });
            }
        }).start();
    }

    public static String getPicDir(BaseExtSlideActivity activity) {
        return activity.picDir;
    }

    public static List callCollectImageIds(BaseExtSlideActivity activity) {
        return activity.collectImageIds();
    }

    /**
     * Counts entries whose value is false; a null map gives 0.
     */
    private int countUnfinished() {
        int n = 0;
        if (imageLoadStatus != null) {
            for (Map.Entry<String, Boolean> al : imageLoadStatus.entrySet()) {
                Boolean d = al.getValue();
                if (!d) n++;
            }
        }
        return n;
    }

    public static String getCompressImageDir(BaseExtSlideActivity activity) {
        return activity.compressImageDir;
    }

    public static void callUploadWithToken(BaseExtSlideActivity activity, String first, String second, AliOssStsTokenBean bean) {
        activity.uploadBase64(first, second, bean);
    }

    /**
     * Only the 放弃 result of the code 2 dialog acts here; other results and codes are ignored.
     */
    public void onDialogResult(String _result) {
        if(authRequestCode == 2 && _result.equals("放弃")) {
            abandonDoc();
        }
    }

    /**
     * Carries out the confirming action of whichever dialog authRequestCode names.
     */
    public void handlePendingAction() {
        if (authRequestCode == 1) {
            Intent intent = new Intent();
            // Opens this app's system details page in a new task, using a package URI built from
            // the app's own package name.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else if (authRequestCode == 2) {
            try {
                if (targetClass == null) {
                    // The login activity is looked up by name under the app's own package. If the
                    // class is absent, the exception is swallowed and nothing starts.
                    targetClass = Class.forName(getPackageName() + ".activity.QuickLoginActivity");
                }
                if (targetClass != null) {
                    launchIntent = new Intent(BaseExtSlideActivity.this, targetClass);
                    startActivity(launchIntent);
                }
            } catch (Exception e) {
            }
        } else if (authRequestCode == 4) {
            finish();
        } else if (authRequestCode == 6) {
            // A restore clears the document flag in the database and marks the data changed
            // before calling saveSlide(5).
            DocDbManager.getInstance(this).setDocFlag(docId, false);
            dataChanged = true;
            saveSlide(5);
        }
    }

    public void onPopupDismissed() {

    }

    /**
     * Ignores calls until the activity is ready, and treats data shorter than 5 characters as a
     * failed export. Every path resets errorCode to 0 at the end.
     */
    @Override
    public void onPptxBase64Received(String base64Data) {
        if (!activityReady) return;
        if (!TextUtils.isEmpty(base64Data) && base64Data.length() >= 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Base64.DEFAULT accepts line breaks; malformed input throws
                        // IllegalArgumentException, which takes the failure branch below.
                        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
                        String assetPath = BaseExtSlideActivity.this.pptxDir + slideInfo.getPath() + ".PPTX";
                        // Writes <prefix><path>.PPTX, replacing any file already there.
                        try (FileOutputStream fStream = new FileOutputStream(new File(assetPath))) {
                            fStream.write(bytes);
                        }

                        /* 更新数据库 */
                        DocDbManager.getInstance(BaseExtSlideActivity.this)
                                .setDocFlagAndUser(getDocId(BaseExtSlideActivity.this), true);

                        setSaving(BaseExtSlideActivity.this, false);
                        // Success posts 40005 after 50 ms only for error codes 1, 3, 4 and 5; for
                        // other codes it completes without a message.
                        if (BaseExtSlideActivity.this.errorCode == 4 ||
                                BaseExtSlideActivity.this.errorCode == 1 ||
                                BaseExtSlideActivity.this.errorCode == 3 ||
                                BaseExtSlideActivity.this.errorCode == 5) {
                            getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40005, 50);
                        }
                    } catch (Exception e) {
                        // Failure calls onSaveFailed only for the same four codes, but it always
                        // posts 40003.
                        if (BaseExtSlideActivity.this.errorCode == 4 ||
                                BaseExtSlideActivity.this.errorCode == 1 ||
                                BaseExtSlideActivity.this.errorCode == 3 ||
                                BaseExtSlideActivity.this.errorCode == 5) {
                            onSaveFailed();
                        }
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40003, 50);
                    }
                    /* 重置保存错误状态 */
                    BaseExtSlideActivity.this.errorCode = 0;
                }
            }).start();
        } else {
            /* 保存失败 */
            if (errorCode == 4 ||
                    errorCode == 1 ||
                    errorCode == 3 ||
                    errorCode == 5) {
                // Empty or too-short data takes the same failure route on the calling thread
                // instead of a background one.
                onSaveFailed();
            }
            /* 重置保存错误状态 */
            errorCode = 0;
            handler.sendEmptyMessageDelayed(40003, 50);
        }
    }

    public void showRestoreConfirm() {
        // Set before the dialog is shown, so confirming it runs the restore branch of
        // handlePendingAction.
        authRequestCode = 6;
        showErrorDialog("恢复提醒", "您确定恢复当前版本数据？",
                "取消", "恢复", Color.parseColor("#fd3456"), false);
    }

    /**
     * Returns the text of base64Dir/<fileName>.BASE64 read as UTF-8. It returns null when the name
     * is empty or the file is absent.
     */
    public final String readBase64Data(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        String assetPath = base64Dir + fileName + ".BASE64";
        if (!FileUtils2.isExistingFile(assetPath)) return null;
        return FileUtils2.readText(assetPath, "UTF-8").toString();
    }

    /**
     * After delay ms, passes <id>.BASE64 and the compressed-image path for that id to
     * applyWebProperty.
     */
    public final void scheduleBase64Upload(final String dataId, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaceElement(dataId + ".BASE64", getCompressImageDir(BaseExtSlideActivity.this) + dataId);
            }
        }, delay);
    }

    /**
     * Clears the pending upload and share flags, so processPendingSaves will not act on them,
     * then posts 40003 and 40004. It shows a toast when idle and discards local changes when busy.
     */
    public void onSaveFailed() {
        shareRequested = needUpload = false;
        handler.sendEmptyMessageDelayed(40003, 50);
        handler.sendEmptyMessageDelayed(40004, 50);
        if (!busy) {
            showToast(getString(R.string.save_data_fail));
        } else {
            discardLocalChanges();
        }
    }

    /**
     * Returns, in first-seen order, the distinct ids of image elements that have a non-empty id
     * and a source that is not inline data, a blob or the loading placeholder. Malformed JSON
     * returns what was collected before the error.
     */
    public final List<String> collectImageIds() {
        List<String> imageList = new ArrayList<>();
        try {
            JSONArray appTitleArr = new JSONArray(appTitle);
            if (appTitleArr.length() > 0) {
                int appTitleLen = appTitleArr.length();
                for (int t = 0; t < appTitleLen; t++) {
                    JSONObject jsonDataObj = appTitleArr.getJSONObject(t);
                    if (jsonDataObj != null
                            && jsonDataObj.has("elements")) {
                        JSONArray elementsArr = jsonDataObj.getJSONArray("elements");
                        if (elementsArr != null
                                && elementsArr.length() > 0) {
                            int elementsLen = elementsArr.length();
                            for (int j = 0; j < elementsLen; j++) {
                                JSONObject elementObj = elementsArr.getJSONObject(j);
                                if (elementObj != null) {
                                    /* 图片元素资源 */
                                    if (elementObj.has("type")
                                            && elementObj.getString("type").equals("image")) {
                                        String id = "";
                                        if (elementObj.has("id")) {
                                            id = elementObj.getString("id");
                                        }
                                        String src = "";
                                        if (elementObj.has("src")) {
                                            src = elementObj.getString("src");
                                        }
                                        // Prefix checks use the trimmed, lowercased source, but
                                        // the placeholder address must match exactly.
                                        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(id) &&
                                                !src.toLowerCase().trim().startsWith("data:image/") &&
                                                !src.toLowerCase().trim().startsWith("blob:") &&
                                                !src.equals("http://m.comm.ruoqian.com/icon/loading_transparent.png")) {
                                            // Keeps ids unique: two images that share id a list a
                                            // only once.
                                            if (!imageList.contains(id)) {
                                                imageList.add(id);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return imageList;
    }

    /**
     * Posts 40003 after 150 ms and 40004 after 50 ms, then handles flags set during the save. Each
     * flag is cleared after use, so a repeated call only posts the messages again.
     */
    public final void processPendingSaves() {
        handler.sendEmptyMessageDelayed(40003, 150);
        handler.sendEmptyMessageDelayed(40004, 50);

        if (needUpload) {
            // A pending upload posts 30002 on uiHandler when the slide is complete, and finishes
            // the activity otherwise.
            if (slideCompleted) {
                uiHandler.sendEmptyMessageDelayed(30002, 50);
            } else {
                finish();
            }
            needUpload = false;
        }
        if (shareRequested) {
            showShareDialog();
            shareRequested = false;
        }
    }

    /**
     * Walks every slide's elements, replaces image sources with local or cached ones, removes
     * images that cannot be shown, and rebuilds the array text slide by slide. Empty input and
     * malformed JSON both give an empty string.
     */
    public final String rewriteImageSources(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) return "";
        try {
            JSONArray slidesArr = new JSONArray(jsonText);

            // The result is joined by hand from each slide's toString with commas; for three
            // slides it is "[s0,s1,s2]".
            StringBuilder sb = new StringBuilder("[");
            if (slidesArr.length() > 0) {
                int slideLen = slidesArr.length();
                for (int i = 0; i < slideLen; i++) {
                    JSONObject jsonDataObj = slidesArr.getJSONObject(i);
                    if (jsonDataObj != null
                            && jsonDataObj.has("elements")) {
                        JSONArray elementsArr = jsonDataObj.getJSONArray("elements");
                        if (elementsArr != null
                                && elementsArr.length() > 0) {
                            int elementsLen = elementsArr.length();
                            for (int j = 0; j < elementsLen; j++) {
                                JSONObject elementObj = elementsArr.getJSONObject(j);
                                if (elementObj != null) {
                                    if (elementObj.has("type") && !TextUtils.isEmpty(elementObj.getString("type"))
                                            && elementObj.getString("type").equals("image")) {
                                        String id = "";
                                        if (elementObj.has("id")) {
                                            id = elementObj.getString("id");
                                        }
                                        String src = "";
                                        if (elementObj.has("src")) {
                                            src = elementObj.getString("src");
                                        }
                                        // Marks the element for deletion once its source has been
                                        // examined.
                                        Boolean isRemoved = false;
                                        if (!TextUtils.isEmpty(id)) {
                                            // Ids ending in .BASE64 are resolved through
                                            // resolveBase64File. An element whose source is still
                                            // the loading placeholder is dropped.
                                            if (id.endsWith(".BASE64")) {
                                                if (!TextUtils.isEmpty(src) && src.equals("http://m.comm.ruoqian.com/icon/loading_transparent.png")) {
                                                    isRemoved = true;
                                                } else {
                                                    String dataSrc = resolveBase64File(id);
                                                    if (!TextUtils.isEmpty(dataSrc)) {
                                                        // When the resolver returns the id itself, the exit
                                                        // placeholder image is shown instead.
                                                        if (dataSrc.equals(id)) {
                                                            dataSrc = "http://m.comm.ruoqian.com/icon/loading_exit_transparent.png";
                                                        }
                                                        elementObj.put("src", dataSrc);
                                                    }
                                                }
                                            } else {
                                                if (!TextUtils.isEmpty(src)) {
                                                    /* 替换dataurl */
                                                    if (src.toLowerCase().trim().startsWith("data:image/")) {
                                                        String dataSrc = resolveUrl(id, src);
                                                        if (!TextUtils.isEmpty(dataSrc)) {
                                                            addElementCache(id, src);
                                                            elementObj.put("src", dataSrc);
                                                        } else {
                                                            isRemoved = true;
                                                        }
                                                    }  /* 替换webUrl */
                                                    else if (src.toLowerCase().trim().startsWith("http://") ||
                                                            src.toLowerCase().trim().startsWith("https://")) {
                                                        // Web sources go through cacheImage, and a result
                                                        // equal to the original is replaced by the exit
                                                        // placeholder. An empty result leaves the element as
                                                        // it was.
                                                        String webSrc = cacheImage(id, src);
                                                        if (!TextUtils.isEmpty(webSrc)) {
                                                            addElementCache(id, src);
                                                            if (webSrc.equals(src)) {
                                                                webSrc = "http://m.comm.ruoqian.com/icon/loading_exit_transparent.png";
                                                            }
                                                            elementObj.put("src", webSrc);
                                                        }
                                                    } /* 本地图片 */
                                                    else if (src.trim().startsWith(currentKey)) {
                                                        if (!FileUtils2.isExistingFile(src)) {
                                                            isRemoved = true;
                                                        }
                                                    } else {
                                                        // Blob sources and any other scheme are both
                                                        // removed.
                                                        if (src.toLowerCase().trim().startsWith("blob:")) {
                                                            isRemoved = true;
                                                        } else {
                                                            isRemoved = true;
                                                        }
                                                    }
                                                } else {
                                                    isRemoved = true;
                                                }
                                            }
                                        } else {
                                            isRemoved = true;
                                        }

                                        // Removing shifts later elements left, so j and
                                        // elementsLen each drop by one to revisit the index. With
                                        // [a, b, c] and b removed at j 1, c is checked next at j
                                        // 1.
                                        if (isRemoved) {
                                            elementsArr.remove(j);
                                            /* 删除元素之后元素长度会动态减1 */
                                            j--;
                                            elementsLen--;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Slides without elements, or with none removed, are copied unchanged.
                    sb.append(jsonDataObj.toString());
                    if (i < slideLen - 1) {
                        sb.append(",");
                    }
                }
            }
            sb.append("]");
            return sb.toString();
        } catch (JSONException e) {
            return "";
        }
    }
    /**
     * Keyed by the name derived from a media URL; a name already present stops
     * downloadFileIfAbsent from starting another download.
     */
    public Map<String, List<String>> loadedImageKeys;  // 已下载的图片
    public CropStarter cropEngine;         // 裁剪图片
    /**
     * openImagePicker does nothing while this is empty, and setDocKey checks it before replacing
     * it.
     */
    public NorsavioUser userRecord;
    /**
     * Set to TRUE before the camera permission check; the delayed runnable reads it again before
     * showing the explanation popup.
     */
    public Boolean permissionPending;

    @Override
    public void onJsAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("preview")) {
                        if (BaseExtSlideActivity.getHistoryDoc(BaseExtSlideActivity.this) != null){
                            finish();
                        } else {
                            saveSlide(4);
                        }
                    } else if(action.equals("back")){
                        if (BaseExtSlideActivity.getHistoryDoc(BaseExtSlideActivity.this) != null){
                            finish();
                        } else {
                            if (!BaseExtSlideActivity.this.dataChanged
                                    && BaseExtSlideActivity.this.slideInfo.getHidden()){
                                finish();
                            } else {
                                saveSlide(4);
                            }
                        }
                    } else if(action.equals("loaded")){
                        // Both load actions only queue handler messages, 100 ms and 10 ms ahead,
                        // so the follow-up work runs later on the handler rather than inside this
                        // callback.
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40001, 100L);
                    } else if(action.equals("loadslided")){
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40009, 10L);
                    }else if(action.equals("more")) {
                        saveSlide(3);
                    } else if(action.equals("restore")) {
                        showRestoreConfirm();
                    }
                }
            });
        }
    }

    /**
     * 为base64图片补全data前缀，无法识别时返回null
     */
    public final String toImageDataUrl(String data) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        // Examples: "abc" gives one part and gets the jpeg prefix. ",abc" gives an empty first
        // part and becomes the prefix plus "abc". "data:image/png;base64,abc" is returned
        // unchanged. Two or more commas give null. Because split drops trailing empty strings,
        // "abc," counts as one part and becomes the prefix plus "abc,".
        String[] parts = data.split(",");
        if (parts.length == 1) {
            data = "data:image/jpeg;base64," + data;
        } else if (parts.length == 2) {
            if (TextUtils.isEmpty(parts[0])) {
                data = "data:image/jpeg;base64," + parts[1];
            }
        } else {
            data = null;
        }
        return data;
    }

    /**
     * 发送本地插入事件
     */
    public final void postInsertEvent(String data) {
        // Marking the source as LOCAL tells this insert apart from events of other sources; the
        // data string is passed on unchanged.
        DocEvent event = new DocEvent();
        event.setAction(DocEvent.DocAction.INSERT);
        event.setStorage(DocEvent.DocSource.LOCAL);
        event.setKey(data);
        EventBus.getDefault().post(event);
    }

    /**
     * 获取前缀
     * @param offset 索引
     * @return 文档编号
     */
    public final String getSlideNumberLabel(int offset) {
        // Walks the outlines up to and including offset. It counts chapter covers, and a new
        // chapter resets the sub-chapter count, so sub numbering restarts in each chapter. Example
        // with types [1,2,3,4,4,3,4]: offset 4 gives "02", offset 5 gives "02" and offset 6 gives
        // "01". Other types give "". The prefix is a literal "0", so a count of 10 gives "010".
        // The offset must be a valid index.
        int total = outlines.size(), subOutline = 0, chapterOutline = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            if (outlines.get(i).getType() == 3) {  // 章节封面
                chapterOutline++;
                subOutline = 0;
            } else if (outlines.get(i).getType() == 4) {  // 子章节封面
                subOutline++;
            }
            if (i == offset) {
                break;
            }
        }
        if (outlines.get(offset).getType() == 3) {  // 章节封面
            sb.append("0").append(chapterOutline);
        } else if (outlines.get(offset).getType() == 4) {  // 子章节封面
            sb.append("0").append(subOutline);
        }
        return sb.toString();
    }

    /**
     * 延迟 100-200毫秒时间
     */
    public void scheduleDelayedUpdate() {
        // nextInt(100) + 100 yields a delay of 100 to 199 ms for message 40010.
        handler.sendEmptyMessageDelayed(40010, random.nextInt(100) + 100);
    }

    /**
     * 延迟 100-200毫秒时间
     */
    public void scheduleDelayedSync() {
        // Same 100 to 199 ms range as scheduleDelayedUpdate, but queues message 40008.
        handler.sendEmptyMessageDelayed(40008, random.nextInt(100) + 100);
    }

    @Override
    public void initWidgets() {
        // The parent binds its views first; the permission view, loading popup and share view are
        // then built once and reused later.
        super.initWidgets();
        permissionView = new PermissionView(this);
        loadingPopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        shareDocView = new ShareDocView(this);
    }

    public void updateHasSlideData(boolean refresh) {
        // A true argument forces canBrowse to true. False falls back to whether slideInfo has a
        // last page above zero, so a null slideInfo, a null last page or a last page of 0 gives
        // false.
        if (!refresh) {
            refresh = this.slideInfo != null && this.slideInfo.getLastPage() != null && this.slideInfo.getLastPage() > 0;
        }
        this.canBrowse = refresh;
    }

    /**
     * 从OSS下载base64图片，获取token失败时使用默认图片
     *
     * @param key 图片key
     */
    public final void downloadImageFromOss(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The token fetch and the request are done off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                // Without a token, a fixed placeholder data URL is reported for this key through
                // notifyOssUpload, so the key still receives an image.
                if (tokenBean == null) {
                    BaseExtSlideActivity.this.cacheBase64(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    BaseExtSlideActivity.this.setFileLoadFlag(key, Boolean.TRUE);
                    return;
                }
                // The remote path joins the base URL, "img.base64/", the owner id, the slide name
                // and the key; the local file is the base64 image directory plus the same key.
                String path = tokenBean.getBaseUrl() + "img.base64/" + getUserId(BaseExtSlideActivity.this) + "/" + slideInfo.getName() + "/" + key;
                String filePath = getBase64AesDir(BaseExtSlideActivity.this) + key;  // 下载到本地
                // Accept-Encoding identity asks the server for the body uncompressed, so the bytes
                // saved to filePath are the stored object as is. The key is passed along with the
                // request.
                FileDownloader.getImpl().create(path).addHeader("Accept-Encoding", "identity").setPath(filePath).setTag(key).setListener(getApiService(BaseExtSlideActivity.this)).start();
            }
        }).start();
    }

    /**
     * 替换节点内容中的纯文本
     * @param item 节点
     * @param text 新的纯文本
     */
    public final void replaceTextContent(JSONObject item, String text){
        // For "text" elements the markup lives in item.content; for other types it lives in
        // item.text.content. A missing field is created holding the plain text. Any JSONException,
        // for example a missing "type", is swallowed, and changes already made stay in place.
        try {
            JSONObject textTreeObj = null;
            String xhtmlStr = "";
            if (item.getString("type").equals("text")) {
                if (item.has("content")) {
                    xhtmlStr = item.getString("content");
                } else {
                    item.put("content", text);
                }
            } else {
                if (item.has("text")) {
                    textTreeObj = item.getJSONObject("text");
                    if (textTreeObj == null || !textTreeObj.has("content")) {
                        textTreeObj = textTreeObj == null ? new JSONObject() : textTreeObj;
                        textTreeObj.put("content", text);
                        item.put("text", textTreeObj);
                    } else {
                        xhtmlStr = textTreeObj.getString("content");
                    }
                } else {
                    textTreeObj = new JSONObject();
                    textTreeObj.put("content", text);
                    item.put("text", textTreeObj);
                }
            }
            // Before parsing, space entities become plain spaces, br tags become newlines and hr
            // tags are dropped, so the markup is parsed with plain whitespace.
            if (!TextUtils.isEmpty(xhtmlStr)) {
                xhtmlStr = xhtmlStr.replaceAll("&nbsp;", " ")
                        .replaceAll("&ensp;", " ")
                        .replaceAll("&emsp;", " ")
                        .replaceAll("&thinsp;", " ")
                        .replaceAll("<br/>", "\n")
                        .replaceAll("<br>", "\n")
                        .replaceAll("<hr/>", "")
                        .replaceAll("<hr>", "");
                // The cleaned markup is parsed by Jsoup, with xml (xhtml) output syntax and pretty
                // printing off before the tree is read.
                Document fileEntry = Jsoup.parse(xhtmlStr);
                fileEntry.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
                fileEntry.outputSettings().prettyPrint(false);
                List<Element> paragraphs = new ArrayList<>();
                Element tree = fileEntry.body();
                // If parsing yields no tree, the plain text replaces the markup.
                if (tree == null) {
                    if (item.getString("type").equals("text")) {
                        item.put("content", text);
                    } else {
                        if (textTreeObj != null){
                            textTreeObj.put("content", text);
                        }
                    }
                    return;
                }
                // collectMatchingNodes fills paragraphs from the parsed tree; an empty result falls
                // back to the plain text below.
                collectMatchingNodes(tree, paragraphs);
                if (paragraphs.size() > 0) {
                    // The first node's markup is taken before and after text(text), and the old
                    // string is swapped for the new one in the markup. The strings of all later
                    // nodes are deleted, so only the first node's part remains, now holding the
                    // new text. String.replace changes every occurrence, not only the first.
                    for (int i = 0, countPara = paragraphs.size(); i < countPara; i++) {
                        if (i == 0) {
                            String before = paragraphs.get(i).outerHtml();
                            paragraphs.get(i).text(text);
                            xhtmlStr = xhtmlStr.replace(before, paragraphs.get(i).outerHtml());
                        } else {
                            xhtmlStr = xhtmlStr.replace(paragraphs.get(i).outerHtml(), "");
                        }
                    }
                    if (item.getString("type").equals("text")) {
                        item.put("content", xhtmlStr);
                    } else {
                        if (textTreeObj != null) {
                            textTreeObj.put("content", xhtmlStr);
                        }
                    }
                } else {
                    if (item.getString("type").equals("text")) {
                        item.put("content", text);
                    } else if(textTreeObj != null) {
                        textTreeObj.put("content", text);
                    }
                }
            } else {
                // 为空
                if (item.getString("type").equals("text")) {
                    // Reached both for a field just created with the text and for an existing
                    // empty one. Non-text elements whose text.content is empty are left unchanged.
                    item.put("content", text);
                }
            }
        }catch (JSONException e) {
        }
    }

    /**
     * 下载媒体文件到缓存目录，已下载过的只记录对应关系
     * @param key 媒体文件原始Url的KEY
     * @param url 媒体文件原始Url
     */
    public final void downloadFileIfAbsent(String key, String url) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String name = StringEncryptor.encrypt(url);
        boolean download = false;
        // The target file joins cacheDirPath, the md5 of the url and the url's file suffix, so one
        // URL always maps to the same cached path.
        String downloadPath = this.cacheDirPath + name + FileContentReader.fileSuffix(url);
        // A null map counts as nothing loaded, so the first call always downloads.
        if (loadedImageKeys == null || !loadedImageKeys.containsKey(name)) {
            download = true;
        }
        // The key is linked to the name before start() is called, whether or not a download
        // follows.
        cachePendingPath(name, key);
        if (download) {
            FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(downloadPath).setTag(key).setListener(downloadCallback).start();
        }
    }

    /**
     * MD格式转换大纲对象
     */
    public void parseOutlineMarkdown() {
        // The outline JSON is cached under cacheInfo's name; if it is missing or empty, abortLoad
        // runs and outlines keeps its old value.
        String json = DiskLruCacheUtils.read(BaseExtSlideActivity.this, cacheInfo.getName());
        if (TextUtils.isEmpty(json)) {
            abortLoad();
            return;
        }
        // A JSON body without a mark text aborts the same way.
        OutlineDataBean dataInfo = new Gson().fromJson(json, OutlineDataBean.class);
        if (dataInfo == null || TextUtils.isEmpty(dataInfo.getMark())) {
            abortLoad();
            return;
        }
        String targetMark = dataInfo.getMark();
        List<GenerateDataBean> paragraphs = new ArrayList<>();
        // The loop turns each non-empty line into its own entry and drops blank lines. Each line
        // is appended to the last entry, and a fresh empty entry is opened only when that entry is
        // non-empty. Example: "a\nb\n\nc" gives ["a","b","c"]. A trailing empty entry can remain;
        // the build loop skips it.
        int startIndex = 0, lineBreakIndex = targetMark.indexOf("\n", startIndex);
        String before;
        while (lineBreakIndex > -1) {
            before = targetMark.substring(startIndex, lineBreakIndex);
            GenerateDataBean markStr;
            if (paragraphs.size() == 0) {
                markStr = new GenerateDataBean();
                markStr.setMark(before);
                paragraphs.add(markStr);
            } else {
                markStr = paragraphs.get(paragraphs.size() - 1);
                markStr.setMark(markStr.getMark() + before);
            }
            if (!TextUtils.isEmpty(markStr.getMark())) {
                markStr = new GenerateDataBean();
                markStr.setMark("");
                paragraphs.add(markStr);
            }
            startIndex = lineBreakIndex + 1;
            lineBreakIndex = targetMark.indexOf("\n", startIndex);
        }
        before = targetMark.substring(startIndex);
        if (!TextUtils.isEmpty(before)) {
            if (paragraphs.size() == 0) {
                GenerateDataBean markStr = new GenerateDataBean();
                markStr.setMark(before);
                paragraphs.add(markStr);
            } else {
                GenerateDataBean markStr = paragraphs.get(paragraphs.size() - 1);
                markStr.setMark(markStr.getMark() + before);
            }
        }
        int countPara = paragraphs.size();
        if (countPara == 0) {
            abortLoad();
            return;
        }

        this.outlines = new ArrayList<>();
        // This type 2 entry collects every "## " title in order of appearance, keyed "1", "2" and
        // so on; LinkedHashMap keeps that order.
        SlideOutlineBean outline = new SlideOutlineBean();
        outline.setType(2);

        // This closing type 5 entry takes the most recent "# " title.
        SlideOutlineBean end = new SlideOutlineBean();
        end.setType(5);
        // Holds the position just after the latest "# " entry, where the type 2 entry is inserted
        // at the end.
        int chapterIndex = -1;
        for (int index = 0; index < countPara; index++) {
            String singleLine = paragraphs.get(index).getMark();
            if (TextUtils.isEmpty(singleLine)) {
                continue;
            }
            SlideOutlineBean dataBean;
            // Headings always start a new entry. A non-heading line seen before any entry creates
            // one with no type set. Any other line is attached to the latest entry.
            if (singleLine.startsWith("# ") || singleLine.startsWith("## ") || singleLine.startsWith("### ")) {
                dataBean = new SlideOutlineBean();
                this.outlines.add(dataBean);
            } else if (this.outlines.size() == 0) {
                dataBean = new SlideOutlineBean();
                this.outlines.add(dataBean);
            } else {
                dataBean = this.outlines.get(this.outlines.size() - 1);
            }
            if (singleLine.startsWith("# ")) {
                dataBean.setType(1);
                // replace removes every "# " in the line, not only the prefix. A non-empty title
                // also renames the document, cut to 35 characters.
                String title = singleLine.replace("# ", "").trim();
                dataBean.setTitle(title);
                end.setTitle(title);
                if (!TextUtils.isEmpty(title)) {
                    DocDbManager.getInstance(BaseExtSlideActivity.this).renameDoc(slideInfo.getId(), title.length() > 35 ? title.substring(0,35) : title);
                }
                chapterIndex = this.outlines.size();
                continue;
            }
            if (singleLine.startsWith("## ")) {
                dataBean.setType(3);
                String title = singleLine.replace("## ", "").trim();
                dataBean.setTitle(title);
                if (outline.getElements() == null) {
                    outline.setElements(new LinkedHashMap<String, String>());
                }
                // The key is the current element count plus one, so the third chapter title is
                // stored under "3".
                outline.getElements().put(String.valueOf(outline.getElements().size() + 1), title);
                continue;
            }
            if (singleLine.startsWith("### ")) {
                dataBean.setType(4);
                String title = singleLine.replace("### ", "").trim();
                dataBean.setTitle(title);
                continue;
            }
            // A bullet is kept only if it holds "**:" or "**：", or a colon (ASCII or full-width)
            // after position 0. Example: "- **Goal**: ship it" splits into "**Goal" and " ship
            // it", giving title "Goal" and content "ship it". "- Goal: ship" splits at the first
            // colon. A split that gives more than two parts leaves the content empty.
            if (singleLine.startsWith("- ")) {
                String title = singleLine.replace("- ", "");
                if (title.indexOf("**:") <= -1 && title.indexOf("**：") <= -1 && title.indexOf(":") <= 0 && title.indexOf("：") <= 0) {
                    continue;
                }
                String[] arrayStr;
                if (title.indexOf("**:") > -1 || title.indexOf("**：") > -1) {
                    arrayStr = title.split(title.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                } else {
                    int subIndex = title.indexOf(":");
                    if (subIndex <= 0) {
                        subIndex = title.indexOf("：");
                    }
                    arrayStr = new String[]{title.substring(0, subIndex), title.substring(subIndex + 1)};
                }
                if (arrayStr != null && arrayStr.length > 0) {
                    title = TextUtils.isEmpty(arrayStr[0]) ? "" : arrayStr[0].replace("*", "").trim();
                    String content = arrayStr.length == 2 ? arrayStr[1].trim() : "";
                    if (dataBean.getElements() == null) {
                        dataBean.setElements(new LinkedHashMap<String, String>());
                    }
                    // Bullet details keep the outline's order; a repeated title replaces the
                    // earlier content.
                    dataBean.getElements().put(title, content);
                }
            }
        }
        // Example: a title at index 0 sets chapterIndex to 1, so the chapter list lands right
        // after the title and the end entry goes last.
        this.outlines.add(chapterIndex < 0 ? 0 : chapterIndex, outline);
        this.outlines.add(end);
    }

    /**
     * 下载缺失的字体
     */
    public final void downloadFonts(List<String> fontNames) {
        FontManager.downloadMissingFonts(fontNames, this, fontListener);
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * 打开相机或相册选择图片
     */
    public final void openImagePicker(MediaSource source) {
        if (TextUtils.isEmpty(currentDocId)) {
            return;
        }
        ElementBean element;
        // When an image element with a positive size is being replaced, the crop is fixed to that
        // width and height so the new picture fits the same box; in all other cases -1, -1 is
        // passed.
        if (toolbarPinned && (element = this.currentElement) != null && !TextUtils.isEmpty(element.getType())
                && this.currentElement.getType().equals("image")
                && this.currentElement.getWidth() > 0.0F && this.currentElement.getHeight() > 0.0F) {
            cropOptions.withAspectRatio(this.currentElement.getWidth(), this.currentElement.getHeight());
        } else {
            cropOptions.withAspectRatio(-1.0F, -1.0F);
        }
        // The crop options are applied before either picker opens, so the camera and gallery paths
        // share them.
        cropEngine.setCropOptions(cropOptions);
        if (source == MediaSource.PIC_CAMERA) {
            // The explanation text is set on permissionView before the check, so it is ready if
            // the popup is shown.
            permissionView.setTitleAndHint("\u76f8\u673a\u6743\u9650\u300d\u4f7f\u7528\u8bf4\u660e",
                    "\u7528\u4e8e\u62cd\u6444\u7167\u7247\u6216\u89c6\u9891\uff0c\u5e2e\u52a9\u60a8\u5904\u7406\u3001\u63d2\u5165\u3001\u66f4\u6362\u56fe\u7247\u6216\u89c6\u9891\uff0c\u53cd\u9988\u5ba2\u670d\u7b49\u573a\u666f\u3002");
            permissionPending = Boolean.TRUE;
            // Zero is PackageManager.PERMISSION_GRANTED. When the camera permission is not
            // granted, the popup waits 280 ms and shows only if permissionPending is still true
            // then, so clearing the flag within that time stops it.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                // 未授权时延迟显示权限说明
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseExtSlideActivity.this.permissionPending) {
                            BaseExtSlideActivity activity = BaseExtSlideActivity.this;
                            BaseExtSlideActivity.setPopupView(activity,
                                    new XPopup.Builder(activity).isDestroyOnDismiss(true).popupAnimation(PopupAnimation.TranslateFromTop)
                                    .asCustom(BaseExtSlideActivity.getPermissionView(BaseExtSlideActivity.this)).show());
                        }
                    }
                }, 280L);
            }
            // The camera flow starts and the method returns, so the gallery chain below never runs
            // for CAMERA.
            PictureSelector.create(this).openCamera(SelectMimeType.ofImage()).setCropEngine(cropEngine).setCompressEngine(cameraHelper)
                    .setSandboxFileEngine(displayConfig).setPermissionDeniedListener(this).forResult(callback);
            return;
        }
        // Gallery flow with the same crop, camera and display setup; results go to the same
        // callback as the camera flow.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(imageEngine).setCropEngine(cropEngine).setImageEngine(cameraEngine).setCompressEngine(cameraHelper).setSandboxFileEngine(displayConfig)
                .isPreviewFullScreenMode(true).setSelectionMode(SelectModeConfig.SINGLE).isFastSlidingSelect(true).isPageSyncAlbumCount(true).isDisplayCamera(true)
                .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP()).isMaxSelectEnabledMask(true).isPreviewImage(true).isPreviewZoomEffect(true).isPreviewVideo(true).isDirectReturnSingle(true).isOpenClickSound(false).forResult(callback);
    }

    public void setDocKey(String key) {
        // A first key while a document is open is a login: the LOGIN event is posted before the
        // new key is stored.
        if (TextUtils.isEmpty(currentDocId) && slideInfo != null) {
            postLoginEvent();
        }
        currentDocId = key;
        if (docId > 0L) {
            DocDbManager.getInstance(this).assignDocUser(docId);
        }
        checkPermission();
    }

    @Override
    public void savePdfFromBase64(String pdf){
        // Calls made before activityReady, or with a string shorter than 5 characters, are
        // ignored.
        if (!activityReady){
            return;
        }
        if (TextUtils.isEmpty(pdf) || pdf.length() < 5) {
            return;
        }
        // Decoding and file writing run on a worker thread; toasts are sent through
        // showToastOnActivity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Invalid Base64 throws IllegalArgumentException, which the catch below logs
                    // and reports as a failed export.
                    final byte[] pdfBytes = Base64.decode(pdf, Base64.DEFAULT);
                    String dirName = ConfigUtils.generateId("PDF");
                    // The PDF folder under the user key is created on first export.
                    if (!FileUtils2.isExistingDirectory(BaseExtSlideActivity.this.pdfDir + dirName + "/")) {
                        FileUtils2.prepareParentDir(BaseExtSlideActivity.this.pdfDir + dirName + "/");
                    }
                    // The file is named after the slide path with a ".PDF" suffix, so exporting
                    // the same slide again writes to the same file.
                    String tmp = BaseExtSlideActivity.this.pdfDir + dirName + "/" + slideInfo.getPath() + ".PDF";
                    try (FileOutputStream fos = new FileOutputStream(new File(tmp))) {
                        fos.write(pdfBytes);
                    }
                    // Registers the file as type 5 with the slide's page count. A negative id
                    // means registration failed, and the failure toast is shown instead of the
                    // flags and sync.
                    long newDocId = DocDbManager.getInstance(BaseExtSlideActivity.this).createCloudDoc(dirName, slideInfo.getPath(), 5, slideInfo.getPageCount());
                    if (newDocId >= 0) {
                        DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocInfoText(newDocId, "PDF");
                        DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocSynced(newDocId, true);
                        DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocFlag(newDocId, true);
                        // The new id is given the "PDF" info text and synced and flag markers
                        // before the INSERT event is posted for this folder.
                        BaseExtSlideActivity.invokeHandleRemoteUpdate(BaseExtSlideActivity.this, dirName);
                        invokeShowToast(BaseExtSlideActivity.this, getString(R.string.kdoc_export_success));
                    } else {
                        invokeShowToast(BaseExtSlideActivity.this,getString(R.string.kdoc_export_err));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeShowToast(BaseExtSlideActivity.this, getString(R.string.kdoc_export_err));
                }
            }
        }).start();
    }

    /**
     * 显示提示弹窗
     */
    public void showErrorDialog(String title, String content, String cancelText, String confirmText, int type, boolean cancelable) {
        // The dialog task goes to the UI thread, while the colour call is queued separately on
        // handler 800 ms later and does not wait for the dialog to show or close.
        runOnUiThread(new ErrorDialogTask(this, type, title, content, cancelText, confirmText, cancelable));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800L);
    }
    /**
     * Keys never recorded as deleted, whether they come from base64Cache or from ids stored
     * earlier.
     */
    public List<String> excludedIds;
    /**
     * Like excludedIds, this list is checked against both current and stored ids in
     * saveDeletedImageIds.
     */
    public List<String> keptIds;
    /**
     * Not set anywhere: insertLocalImage uses compressImageDir, where the image files live.
     */
    public String slideImageDir;
    public long lastModified;
    //JSON数据是否有变化
    /**
     * Set by checkSlideChanged, by a restore and when the document row is not marked as saved;
     * cleared by onSaveCompleted and when a save finds no difference. Back and onStop save while
     * it is set (the pieces also called it waitingNext, dataUnchanged and syncRequired).
     */
    public Boolean dataChanged = Boolean.FALSE;
    /**
     * TRUE from saveSlide until the save's JSON part ends (the pieces also called it syncDone).
     */
    public Boolean isChanged;
    // false once the activity is destroyed; saveSlide does nothing then
    public boolean isActivityVisiable = true;
    public String importDir;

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
            if (!NetworkUtils.isConnected(this)) {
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
            // loading text is set only when loadingPopup exists and is dismissed.
            if (view != null && view.isDismiss()) {
                showLoading(code == 5 ? "恢复中..." : "保存中...");
            }
        }
        //初始化异常码
        errorCode = 0;
        //初始化状态
        Boolean reset = Boolean.FALSE;
        // One FALSE object resets all three flags, so every save starts from the same state.
        saving = reset;
        needUpload = reset;
        shareRequested = reset;
        //保存前先计算待处理图片数量
        int count = countUnfinished();
        loadState = code;
        String pptxPath = pptxDir + slideInfo.getPath() + ".PPTX";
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

                        if (!TextUtils.isEmpty(BaseExtSlideActivity.this.appTitle)) {
                            //获取列表中的数据
                            List images = callCollectImageIds(BaseExtSlideActivity.this);
                            if (images.size() > 0) {
                                // For each id, content cache comes first, then URL cache, then the
                                // short-key fallback; ids found in none are left out of the map.
                                for (String key : (List<String>) images) {
                                    if (TextUtils.isEmpty(key)) {
                                        continue;
                                    }
                                    if (getBase64Cache(BaseExtSlideActivity.this) != null
                                            && getBase64Cache(BaseExtSlideActivity.this).containsKey(key)) {
                                        imgs.put(key, (String) getBase64Cache(BaseExtSlideActivity.this).get(key));
                                        continue;
                                    }
                                    if (getImageLocalPaths(BaseExtSlideActivity.this) != null
                                            && getImageLocalPaths(BaseExtSlideActivity.this).containsKey(key)) {
                                        imgs.put(key, (String) getImageLocalPaths(BaseExtSlideActivity.this).get(key));
                                        continue;
                                    }
                                    // For "TC12.abc.BASE64" the text after the first dot,
                                    // "abc.BASE64", is looked up in the content cache.
                                    if (key.startsWith("TC") && key.endsWith(".BASE64")) {
                                        String shortKey = key.substring(key.indexOf(".") + 1);
                                        if (getBase64Cache(BaseExtSlideActivity.this) != null
                                                && getBase64Cache(BaseExtSlideActivity.this).containsKey(shortKey)) {
                                            imgs.put(key, (String) getBase64Cache(BaseExtSlideActivity.this).get(shortKey));
                                        }
                                    }
                                }
                            }
                        }

                        // The error code and export flag are set before invoking "pptx" so the web
                        // side sees them during the export.
                        BaseExtSlideActivity.this.errorCode = code;

                        setSaving(BaseExtSlideActivity.this, Boolean.TRUE);

                        BaseExtSlideActivity.this.sendUpdate("pptx", imgs);
                    }
                }
            }
        }, count * 50);

        isChanged = started;

        // Runs before the delayed pptx task even when the delay is 0, so the "json" request always
        // comes first.
        sendUpdate("json", null);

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
        String md5 = StringEncryptor.encrypt(imageString);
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

    /**
     * 隐藏加载提示框
     */
    public void dismissLoading() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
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
            view.setTitle(TextUtils.isEmpty(tip) ? "" : tip);
            // show() is called only when the popup is dismissed.
            if (view.isDismiss()) {
                view.show();
            }
        }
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
        openImagePicker(MediaSource.PIC_CAMERA);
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
                    postInsertEvent(fileName);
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

    public final synchronized void setFileLoadFlag(String url, Boolean flag) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Created on first use; an empty url is ignored.
        if (imageLoadStatus == null) {
            imageLoadStatus = new ConcurrentHashMap<>();
        }
        if (!imageLoadStatus.containsKey(url) || imageLoadStatus.get(url) != flag) {
            imageLoadStatus.put(url, flag);
        }
    }

    /**
     * Handles a finished encrypted-image download. On success the file is decrypted on a worker
     * thread; on error a placeholder is cached.
     */
    public final void applyImageResult(BaseDownloadTask data, Boolean isError) {
        if (data == null || data.getTag() == null) {
            return;
        }
        try {
            String key = data.getTag().toString();
            String path = data.getTargetFilePath();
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
                    currentJson = jsonParser.readTree(this.lastData.getJsonData());
                }

                //json数据对比
                if (!TextUtils.isEmpty(JsonDiffUtils.jsonDiffString(currentJson, localSlideData.getJsonData()))) {
                    dataChanged = Boolean.TRUE;
                    return;
                }
                dataChanged = Boolean.FALSE;
            } catch (JsonProcessingException e) {
            }
            // On JsonProcessingException dataChanged keeps its previous value.
            return;
        }
        dataChanged = Boolean.TRUE;
    }

    @Override
    public void onDenied(Fragment fragment, String[] deniedPermissions, int requestCode, OnCallbackListener<Boolean> callback) {
        List list = Arrays.asList(deniedPermissions);
        // The photo-album label is the default. The camera label wins over the audio label when
        // both permissions were denied.
        String text = "相册权限";
        if (list != null && list.size() > 0) {
            if (list.contains(PermissionConfig.CAMERA[0])) {
                text = "相机权限";
            } else if (list.contains("android.permission.RECORD_AUDIO")) {
                text = "录音权限";
            }
        }
        //不再显示权限说明
        permissionPending = Boolean.FALSE;
        dismissPopup();
        authRequestCode = 1;
        showErrorDialog("授权提醒", "授权失败，请授予" + text, "取消", "去授权", Color.parseColor("#282828"), false);
    }

    /**
     * Handles a plain image download. The file is renamed by the md5 of its URL so every later
     * download of that URL reuses it.
     */
    public final void onImageDownloaded(BaseDownloadTask data, Boolean isError) {
        if (data == null || data.getTag() == null) {
            return;
        }
        try {
            String key = data.getTag().toString();
            String url = data.getUrl();
            String path = data.getTargetFilePath();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!isError) {
                String md5 = StringEncryptor.encrypt(url);
                String imagePath = cacheDir + md5 + app.util.FileContentReader.fileSuffix(data.getUrl());
                // If the target already exists, the new download is not moved there.
                if (!app.util.FileUtils2.isExistingFile(imagePath)) {
                    app.util.FileUtils2.moveFile(path, imagePath);
                }
                cacheFileAsBase64(imagePath, md5, key);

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
                // Pending 40010 messages are removed, and mergeOutlines then runs on a new thread.
                handler.removeMessages(40010);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BaseExtSlideActivity.this.mergeOutlines();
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
        int lastIndexOf = path.lastIndexOf(compressImageDir);
        String fileName;
        // With compressImageDir "/d/img/" and path "/d/img/SLIDE1.WEBP", the file name is
        // "SLIDE1.WEBP".
        if (lastIndexOf > -1) {
            fileName = path.substring(lastIndexOf + compressImageDir.length());
        } else {
            //不在图片目录中，先转换到图片目录
            fileName = ConfigUtils.createFileName("SLIDE", ".WEBP");
            String targetPath = compressImageDir + fileName;
            if (app.util.FileUtils2.isExistingFile(targetPath)) {
                app.util.FileUtils2.deleteRecursively(targetPath);
            }
            // Files outside the directory are recompressed to WebP under a new name. If that
            // fails, an error is shown and nothing is inserted.
            if (!app.util.FileContentReader.compressToWebp(path, targetPath)) {
                showImageFail();
                return;
            }
            path = targetPath;
        }
        ElementBean element;
        // Replacement only happens for an image element with positive width and height; anything
        // else inserts a new image.
        if (toolbarPinned && (element = this.currentElement) != null && !TextUtils.isEmpty(element.getType())
                && this.currentElement.getType().equals("image")
                && this.currentElement.getWidth() > 0.0F && this.currentElement.getHeight() > 0.0F) {
            // In browse mode the replaced image shows the loading placeholder until the upload
            // below has finished.
            replaceElement(fileName + ".BASE64", canBrowse ? "http://cdn.example/icon/loading_transparent.png" : path);
        } else {
            insertImage(fileName + ".BASE64", path);
            if (!canBrowse) {
                // Without browse mode, only inserted images get the delayed upload 800 ms later;
                // replaced images get no upload call.
                scheduleBase64Upload(fileName, 800L);
            }
        }
        saveBase64File(path, fileName);
        if (canBrowse) {
            restoreImage(fileName);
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
                            BaseExtSlideActivity.this.cacheBase64(key, prefix + tmpBase64);
                            // The image file name is the key without ".BASE64":
                            // "SLIDE1.WEBP.BASE64" gives "SLIDE1.WEBP".
                            String imagePath = getCompressImageDir(BaseExtSlideActivity.this) + key.replace(".BASE64", "");
                            //存储base64数据
                            app.util.FileUtils2.writeString(getBase64Dir(BaseExtSlideActivity.this) + key, prefix + tmpBase64, false);

                            try {
                                byte[] imageBytes = Base64.decode(tmpBase64, Base64.DEFAULT);

                                // 将字节数组写入本地文件
                                FileOutputStream fos = new FileOutputStream(new File(imagePath));
                                fos.write(imageBytes);
                                fos.close();
                                // Skipped when the decode or write throws, so the element keeps
                                // its old image.
                                invokeApplyImageUpdateLocal(BaseExtSlideActivity.this, key, imagePath);

                            } catch (Exception e) {
                                //失败不处理
                            }
                        } else {
                            // An empty result still notifies the upload, using the placeholder
                            // image.
                            BaseExtSlideActivity.this.cacheBase64(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                        }
                    }
                }
                // Always runs, so the key is marked done even when decryption or the write failed.
                invokeSetFlagValue(BaseExtSlideActivity.this, key, Boolean.TRUE);
            }
        }).start();
    }
    /**
     * Page keys passed to addIgnoredIds whenever applyRemoteData records a new history snapshot.
     */
    public List<String> pageKeys;
    /**
     * Registered with the process lifecycle in bindListeners and removed in onDestroy, so the same
     * instance must stay in the field between those calls.
     */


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
                sendUpdate("image", params);
            }
        }, 50);
    }

    /**
     * 比较本地修改并保存或上传
     */
    public final void applyRemoteData() {
        // Stays empty if diffing throws JsonProcessingException, so a failed diff takes the
        // no-difference branch.
        String diff = "";
        if (lastData != null && !TextUtils.isEmpty(lastData.getJsonData())) {
            // 获取差分数据
            try {
                // Parsed only while null, so later calls keep diffing against the same baseline
                // object.
                if (currentJson == null)
                    currentJson = jsonParser.readTree(lastData.getJsonData());
                diff = JsonDiffUtils.jsonDiffString(currentJson, localSlideData.getJsonData());
            } catch (JsonProcessingException ignored) {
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
            // States 4 and 5 set needUpload and state 3 sets shareRequested before the data is saved.
            // Other states only change the flag.
            if (loadState == 4 || loadState == 1 || loadState == 3 || loadState == 5) {
                if (loadState == 4 || loadState == 5) {
                    needUpload = true;
                }
                if (loadState == 3) {
                    shareRequested = true;
                }
                // Without browse rights the edits go to the local JSON file; with them the diff
                // text is uploaded.
                if (!canBrowse) {
                    saveLocalData();
                } else {
                    // 直接执行上传数据
                    downloadDiffFile(diff);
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
                            historyJson = jsonParser.readTree(finalData.getJsonData());
                        // With equal lengths, the content is compared structurally: any non-empty
                        // patch between historyJson and currentJson forces a snapshot.
                        JsonNode token = JsonDiffUtils.jsonDiff(historyJson, currentJson);
                        save = token != null && token.size() > 0;
                    } catch (JsonProcessingException ignored) {
                    }
                }
                if (save) {
                    // finalData becomes a new bean copied from lastData, so later edits to
                    // lastData do not change the snapshot.
                    finalData = buildSlideBean(lastData);
                    addIgnoredIds(pageKeys);
                    historyJson = null;
                    reportEvent(DocItem.Action.HISTORY);
                }
            }
            if (loadState == 5) {
                needUpload = true;
            }
            if (loadState == 3) {
                shareRequested = true;
            }
            isChanged = false;
            dataChanged = false;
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
        AliOssUtils.appendUpload(this, "data", token, diffPath, (patch + value).getBytes(StandardCharsets.UTF_8), offset, new OssHandleCallback() {
            @Override
            public void onFailure(int statusCode, OSSRequest request,
                                  Exception exception) {
                // Only HTTP 403 shows the network dialog, but every failure reaches onSaveFailed.
                if (statusCode == 403) {
                    showErrorDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                }
                onSaveFailed();
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult response) {
                // A null upload result counts as a failure; otherwise the server timestamp is
                // passed to syncTimestamp.
                AppendObjectResult result = (AppendObjectResult) response;
                if (result != null) {
                    callHandleOffset(BaseExtSlideActivity.this, result.getNextPosition());
                } else {
                    onSaveFailed();
                }
            }
        });
    }

    public final void saveLocalData() {
        // 保存数据至本地文件中
        if (localSlideData == null) return;
        // The file at jsonCacheDir plus name plus ".JSON" is deleted, then rewritten in full
        // without appending, so it holds only the latest state.
        String tackPath = jsonCacheDir + slideInfo.getName() + ".JSON";
        if (FileUtils2.isExistingFile(tackPath)) {
            FileUtils2.deleteRecursively(tackPath);
        }
        // Stores version + 1, the same number uploadDiff sends as "v".
        localSlideData.setVer(version + 1);
        FileUtils2.writeString(tackPath, new Gson().toJson(localSlideData), false);
        onSaveCompleted();
        reportEvent(DocItem.Action.CHANGE);
        version = version + 1;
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
                    uploadImageAsync(imageId, mimeType + AesCipher.encrypt(slideInfo.getName(), base64Data));
                }
            }
        } else {
            showImageFail();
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
        openImagePicker(MediaSource.PIC_ALBUM);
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
        DocDbManager.getInstance(this).updateDocTimes(docId, prevPos, pos);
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
        String url = toImageDataUrl(value);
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
                        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                            fos.write(decodedBytes);
                        }
                        // 数据入库
                        long docId = DocDbManager.getInstance(BaseExtSlideActivity.this).createCloudDoc(docName, slideInfo.getPath(), 6, slideInfo.getPageCount());
                        if (docId >= 0) {
                            // The stored text is the extension without its first character.
                            DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocInfoText(docId, extension.substring(1));
                            DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocSynced(docId, true);
                            DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocFlag(docId, true);
                            invokeHandleRemoteUpdate(BaseExtSlideActivity.this, docName);
                            // 提示导出结果
                            invokeShowToast(BaseExtSlideActivity.this, getString(R.string.kdoc_export_success));
                        } else {
                            invokeShowToast(BaseExtSlideActivity.this, getString(R.string.kdoc_export_err));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        invokeShowToast(BaseExtSlideActivity.this, getString(R.string.kdoc_export_err));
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
            // The merged pages have their image sources rewritten, then sendJsonToWeb sends
            // them.
            latestData.setJsonData(rewriteImageSources(allPages.toString()));
            sendJsonToWeb();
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
        String hashedName = StringEncryptor.encrypt(value);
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
            if (TextUtils.isEmpty(base66Data)) saveBase64File(path, name);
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
        setFileLoadFlag(name + ".BASE64", false);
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
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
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
    public void initData() {
        super.initData();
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
        checkPermission();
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
            setPreview(true);
            if (historyDoc != null) {
                setHistoryRestore(true);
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
            initLoadingIndicator();
            updateLoading(loadingIndicator, R.drawable.loading_generate_bg, getString(R.string.loading_generate), cc.norsavio.slidelib.R.color.white);
            showLoadingView();
        } else {
            dismissLoading();
        }
        // 引入框架
        imageEngine = new PictureSelectorStyle();
        cameraEngine = GlideImageLoader.getInstance();
        cameraHelper = new ImageCompressor();
        // Copies a picked content:// item into the app sandbox (Android Q+)
        displayConfig = (context, srcPath, mimeType, call) -> {
            if (call != null) call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType));
        };
        callback = new MediaPickResultListener();
        cropOptions = CropOptions.buildCropOptions(this, imageEngine);
        cropEngine = new CropStarter();
        // cropOptions is built from imageEngine and then given to cropEngine, so these three
        // must be created in this order.
        cropEngine.setCropOptions(cropOptions);
        // JSON解析
        jsonParser = new ObjectMapper();
        // 网络请求帮助
        FileDownloader.setup(this);
        // 配置字体路径
        downloadFonts(PrefsStore.getFonts(this));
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
                if (getRetryCount(BaseExtSlideActivity.this) > 0) {
                    setSavePending(BaseExtSlideActivity.this, true);
                    showLoading();
                } else {
                    BaseExtSlideActivity.this.loadLocalData();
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
        isActivityVisiable = false;
        // Removes the same observer instance that bindListeners added.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserverCallback);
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
    public void initListeners() {
        super.initListeners();
        // Registered after the parent's listeners; onDestroy removes it.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserverCallback);
    }
    public BasePopupView basePopupView;
    public SlideDataBean currentData;
    /**
     * Nullable Boolean set to TRUE only at the end of prepareSlideData.
     */
    
    public final void showNetworkError() {
        // Records 4 as the request code for this error path, replacing the initial -1.
        authRequestCode = 4;
        // Message 40004 is posted after 50 ms, the same message that abortLoad sends.
        handler.sendEmptyMessageDelayed(40004, 50L);
        showErrorDialog("\u7f51\u7edc\u63d0\u793a", "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u7545\u901a", "",
                "\u8fd4\u56de", Color.parseColor("#282828"), true);
    }

    /**
     * Gives up on the document: after posting message 40004 it announces a DEL event, removes the
     * record for docId from the database and leaves the slide screen. buildPageJson calls it on
     * any JSON parse error.
     */
    public void abortLoad() {
        handler.sendEmptyMessageDelayed(40004, 50L);
        postDocEvent(DocEvent.DocAction.DEL);
        DocDbManager.getInstance(this).deleteDoc(docId);
        showLoadErrorAndFinish();
    }

    /**
     * Creates the indicator and sizes it from dimension resources, but does not attach it to any
     * parent view.
     */
    public final void initLoadingIndicator() {
        loadingIndicator = new LoadingIndicatorView(this);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, cc.norsavio.slidelib.R.color.white));
        loadingIndicator.setIndicator("BallPulseIndicator");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.max_width),
                (int) getResources().getDimension(R.dimen.max_height));
        loadingIndicator.setLayoutParams(params);
        loadingIndicator.setMinimumHeight((int) getResources().getDimension(R.dimen.min_height));
        loadingIndicator.setMinimumWidth((int) getResources().getDimension(R.dimen.min_width));
    }

    /**
     * Handles the page at currentIndex and, when present, its master page (getMk). With both keys
     * set, two separate reports or requests are issued.
     */
    public void refreshPages() {
        // Created on first use so the containsKey checks below never see null.
        if (mkeyMap == null) {
            mkeyMap = new HashMap<>();
        }
        SlideOutlineBean outline = outlines.get(currentIndex);
        // A page with no key cannot be fetched, so the auth failure path is shown and the master
        // key is never looked at.
        if (TextUtils.isEmpty(outline.getK())) {
            showNetworkError();
            return;
        }

        // Pages already cached are reported as loaded, others are requested
        if (mkeyMap.containsKey(outline.getK())) {
            // nextInt(200) + 400 gives a delay between 400 and 599 ms; for example, a draw of 137
            // gives 537 ms.
            handler.sendEmptyMessageDelayed(40008, random.nextInt(200) + 400);
        } else {
            handleSlideData(outline.getK());
        }

        // The master key is optional; an empty one skips this second load.
        if (!TextUtils.isEmpty(outline.getMk())) {
            if (mkeyMap.containsKey(outline.getMk())) {
                handler.sendEmptyMessageDelayed(40008, random.nextInt(200) + 400);
            } else {
                handleSlideData(outline.getMk());
            }
        }
    }

    /**
     * Reads every locally stored copy of the document, decides which is newest and which to edit,
     * and loads the history copy. It then chooses between a remote fetch and local preparation.
     * Only the backup and history copies are decrypted here, both with slideInfo.getName().
     */
    public final void loadLocalData() {
        String cachedJson = DiskLruCacheUtils.read(this, slideInfo.getName());
        // jsonCacheDir is joined to the key without a separator, so it is expected to end with one.
        String localPath = jsonCacheDir + slideInfo.getName() + ".JSON";
        SlideDataBean backupData = null;
        SlideDataBean cachedData;
        if (!TextUtils.isEmpty(cachedJson)) {
            cachedData = new Gson().fromJson(cachedJson, SlideDataBean.class);
        } else {
            cachedData = null;
        }
        String localJson;
        SlideDataBean localFileData;
        // The assignment inside the condition runs only when the file exists; a missing or empty
        // file leaves localFileData null.
        if (FileUtils2.isExistingFile(localPath)
                && !TextUtils.isEmpty(localJson = FileUtils2.readText(localPath, "UTF-8").toString())) {
            localFileData = new Gson().fromJson(localJson, SlideDataBean.class);
        } else {
            localFileData = null;
        }
        if (!TextUtils.isEmpty(slideInfo.getRemark())) {
            String backupPath = jsonCacheDir + slideInfo.getRemark() + ".JSON";
            if (FileUtils2.isExistingFile(backupPath)) {
                String backupJson = FileUtils2.readText(backupPath, "UTF-8").toString();
                if (!TextUtils.isEmpty(backupJson)) {
                    backupData = new Gson().fromJson(backupJson, SlideDataBean.class);
                    if (backupData != null && !TextUtils.isEmpty(backupData.getJsonData())) {
                        // The backup's JSON payload is decrypted in place with the document key
                        // before any comparison.
                        backupData.setJsonData(AesCipher.decrypt(slideInfo.getName(), backupData.getJsonData()));
                    }
                }
            }
        }

        // The newest data by timestamp becomes the latest data
        if (cachedData != null) {
            // When the cache is empty, latestData keeps whatever value the field already had, and
            // that value takes part in the comparisons below.
            latestData = cachedData;
        }
        if (localFileData != null) {
            // version is taken from the local file unconditionally and is raised to the backup's
            // ver only if that is larger.
            version = localFileData.getVer();
            currentBean = localFileData;
            // The comparison is a strict greater-than, so on equal timestamps the earlier source
            // wins: cache, then local file, then backup.
            if (latestData == null || localFileData.getTimeStamp() > latestData.getTimeStamp()) {
                latestData = localFileData;
            }
        }
        if (backupData != null) {
            if (backupData.getVer() > version) {
                version = backupData.getVer();
            }
            if (latestData == null || backupData.getTimeStamp() > latestData.getTimeStamp()) {
                latestData = backupData;
            }
            // The backup fills in when there is no local file. Otherwise it must beat the local
            // copy by position in browse mode (canBrowse), or by timestamp outside it.
            if (currentBean == null) {
                currentBean = backupData;
            } else if (canBrowse) {
                // Example: a local pos of null, or a local pos of 12 against a backup pos of 30,
                // makes the backup the local copy. A backup with a null pos never replaces a local
                // copy that has one.
                if (currentBean.getPos() == null
                        || backupData.getPos() != null && backupData.getPos() > currentBean.getPos()) {
                    currentBean = backupData;
                }
            } else if (backupData.getTimeStamp() > currentBean.getTimeStamp()) {
                currentBean = backupData;
            }
        }

        if (historyDoc != null) {
            int count;
            String historyKey;
            // The key stored on historyDoc is used first; otherwise the saved record for docId and
            // the history id is looked up in the database.
            if (!TextUtils.isEmpty(historyDoc.getPath())) {
                count = historyDoc.getCount().intValue();
                historyKey = historyDoc.getPath();
            } else {
                NorsavioHistoryDoc savedHistory = DocDbManager.getInstance(this).findLatestHistoryDoc(docId, historyDoc.getReadPage());
                if (savedHistory != null && !TextUtils.isEmpty(savedHistory.getPath())) {
                    count = savedHistory.getCount().intValue();
                    historyKey = savedHistory.getPath();
                } else {
                    // With no key anywhere, count is 0 and the key is empty, so no history file is
                    // read.
                    count = 0;
                    historyKey = "";
                }
            }
            if (!TextUtils.isEmpty(historyKey)) {
                String historyPath = historyDir + historyKey + ".JSON";
                if (FileUtils2.isExistingFile(historyPath)) {
                    String historyJson = FileUtils2.readText(historyPath, "UTF-8").toString();
                    if (!TextUtils.isEmpty(historyJson)) {
                        SlideDataBean historyBean = new Gson().fromJson(historyJson, SlideDataBean.class);
                        cloudSlideData = historyBean;
                        if (historyBean != null && !TextUtils.isEmpty(historyBean.getJsonData())) {
                            cloudSlideData.setJsonData(AesCipher.decrypt(slideInfo.getName(), cloudSlideData.getJsonData()));
                        }
                    }
                }
            }
            // The key is passed on only when count leaves remainder 1 when divided by the
            // configured interval, for example interval 5 with count 6 or 11. Every other count
            // passes an empty string.
            syncHistory(count % PrefsStore.getVersionMob(this) == 1 ? historyKey : "");
        }

        // A positive stored last page in browse mode always goes remote. Without browse mode it
        // goes remote only if no local copy produced latestData. A null or zero last page always
        // prepares locally.
        if (slideInfo.getLastPage() != null && slideInfo.getLastPage() > 0L) {
            if (canBrowse) {
                requestOssDocInfo();
            } else if (latestData == null) {
                requestOssDocInfo();
            } else {
                prepareSlideData();
            }
        } else {
            prepareSlideData();
        }
    }

    /**
     * Builds the final JSON for the page at index from its stored page JSON and optional master
     * JSON in mkeyMap. It fills text and shape elements from the outline, makes element and slide
     * ids unique by appending the index, and uploads the single slide wrapped in a JSON array.
     */
    public void buildPageJson(int index) {
        SlideOutlineBean outlineBean = outlines.get(index);
        String mainJson = mkeyMap.get(outlineBean.getK());
        try {
            JSONObject slideData = new JSONObject(mainJson);
            String slideId = "";
            if (slideData.has("id")) {
                slideId = slideData.getString("id");
            }
            JSONArray pageElements = null;
            if (slideData.has("elements")) {
                String j = slideData.getString("elements");
                if (!TextUtils.isEmpty(j)) {
                    pageElements = new JSONArray(j);
                }
            }
            JSONArray mergedElements = new JSONArray();
            // Elements of the master page come first
            if (!TextUtils.isEmpty(outlineBean.getMk())) {
                String mInraJson = mkeyMap.get(outlineBean.getMk());
                if (!TextUtils.isEmpty(mInraJson)) {
                    JSONObject subData = new JSONObject(mInraJson);
                    if (subData.has("background")) {
                        // The master background replaces the page's own background whenever the
                        // master defines one.
                        slideData.put("background", subData.getJSONObject("background"));
                    }
                    if (subData.has("elements")) {
                        String j = subData.getString("elements");
                        if (!TextUtils.isEmpty(j)) {
                            JSONArray subArray = new JSONArray(j);
                            if (subArray.length() > 0) {
                                for (int j2 = 0, l = subArray.length(); j2 < l; ++j2) {
                                    mergedElements.put(subArray.get(j2));
                                }
                            }
                        }
                    }
                }
            }
            // Page elements are appended after all master elements, so a page element follows the
            // master ones even when they share an id.
            if (pageElements != null && pageElements.length() > 0) {
                for (int j = 0, sub = pageElements.length(); j < sub; ++j) {
                    mergedElements.put(pageElements.get(j));
                }
            }
            if (mergedElements.length() > 0) {
                JSONObject slideWordNum = null;
                JSONObject leftWord = null;
                for (int j = 0, sub = mergedElements.length(); j < sub; j++) {
                    JSONObject sElement = mergedElements.getJSONObject(j);
                    // Only text and shape elements (in any letter case) that have both a type and
                    // an id are processed; other elements pass through unchanged and keep their
                    // ids.
                    if (sElement != null && sElement.has("type") && sElement.has("id")) {
                        String sType = sElement.getString("type");
                        if (!TextUtils.isEmpty(sType) && (sType.toLowerCase().equals("text") || sType.toLowerCase().equals("shape"))) {
                            String sid = sElement.getString("id").trim();
                            // Every "##" or "###" prefix also starts with "#", so this test is
                            // simply whether the trimmed id does not start with "#".
                            if (!sid.startsWith("###") && !sid.startsWith("##") && !sid.startsWith("#")) {
                                // The prefix "N##" fills the element with the outline element
                                // stored under key "N", and the map must hold at least N entries.
                                // When the slide id starts with "LP-", the text first goes through
                                // TextConverter.convert(..., true).
                                if (sid.startsWith("1##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 1 && outlineBean.getElements().containsKey("1"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("1"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("1"));
                                        }
                                    }
                                } else if (sid.startsWith("2##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 2 && outlineBean.getElements().containsKey("2"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("2"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("2"));
                                        }
                                    }
                                } else if (sid.startsWith("3##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 3 && outlineBean.getElements().containsKey("3"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("3"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("3"));
                                        }
                                    }
                                } else if (sid.startsWith("4##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 4 && outlineBean.getElements().containsKey("4"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("4"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("4"));
                                        }
                                    }
                                } else if (sid.startsWith("5##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 5 && outlineBean.getElements().containsKey("5"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("5"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("5"));
                                        }
                                    }
                                } else if (sid.startsWith("6##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 6 && outlineBean.getElements().containsKey("6"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("6"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("6"));
                                        }
                                    }
                                } else if (sid.startsWith("7##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 7 && outlineBean.getElements().containsKey("7"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("7"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("7"));
                                        }
                                    }
                                } else if (sid.startsWith("8##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 8 && outlineBean.getElements().containsKey("8"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("8"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("8"));
                                        }
                                    }
                                } else if (sid.startsWith("9##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 9 && outlineBean.getElements().containsKey("9"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("9"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("9"));
                                        }
                                    }
                                } else if (sid.startsWith("1-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 1) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(0));
                                    }
                                } else if (sid.startsWith("2-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 2) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(1));
                                    }
                                } else if (sid.startsWith("3-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 3) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(2));
                                    }
                                } else if (sid.startsWith("4-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 4) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(3));
                                    }
                                } else if (sid.startsWith("5-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 5) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(4));
                                    }
                                } else if (sid.startsWith("6-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 6) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(5));
                                    }
                                } else if (sid.startsWith("7-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 7) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(6));
                                    }
                                } else if (sid.startsWith("8-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 8) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(7));
                                    }
                                } else if (sid.startsWith("9-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 9) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(8));
                                    }
                                } else if (sid.startsWith("@1-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 1) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(0)));
                                    }
                                } else if (sid.startsWith("@2-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 2) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(1)));
                                    }
                                } else if (sid.startsWith("@3-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 3) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(2)));
                                    }
                                } else if (sid.startsWith("@4-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 4) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(3)));
                                    }
                                } else if (sid.startsWith("@5-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 5) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(4)));
                                    }
                                } else if (sid.startsWith("@6-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 6) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(5)));
                                    }
                                } else if (sid.startsWith("@7-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 7) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(6)));
                                    }
                                } else if (sid.startsWith("@8-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 8) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(7)));
                                    }
                                } else if (sid.startsWith("@9-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 9) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(8)));
                                    }
                                } else if (sid.startsWith("@@")) {
                                    // "@@" elements keep their own text
                                }
                            } else if (sid.startsWith("###-") || sid.startsWith("##-")) {
                                // Ids starting with "###-" or "##-" mark the slide-number slot,
                                // and any other "#" id marks the title slot. When several elements
                                // match, the last one in array order is kept.
                                slideWordNum = sElement;
                            } else {
                                leftWord = sElement;
                            }
                            // Ids are made unique per page by appending the index and then the
                            // array position; for example, "1##t" at index 2, position 5 becomes
                            // "1##t25". This runs for every processed element, including the "#"
                            // slots.
                            sElement.put("id", sid + index + j);
                        }
                    }
                }

                // Title handling needs a non-empty outline title. With no number slot the title
                // goes in unconverted; otherwise the number label is filled and the title is
                // converted.
                if ((slideWordNum != null || leftWord != null) && !TextUtils.isEmpty(outlineBean.getTitle())) {
                    if (slideWordNum == null) {
                        replaceTextContent(leftWord, outlineBean.getTitle());
                    } else {
                        // An empty label leaves the slot's existing text as it is.
                        String numText = getSlideNumberLabel(index);
                        if (!TextUtils.isEmpty(numText)) {
                            replaceTextContent(slideWordNum, numText);
                        }
                        if (leftWord != null) {
                            replaceTextContent(leftWord, TextConverter.convert(outlineBean.getTitle(), true));
                        }
                    }
                }
            }
            // The slide id gets the page index appended, so "LP-a" on page 3 becomes "LP-a3", and
            // a missing id becomes just the index.
            slideData.put("id", slideId + index);
            slideData.put("elements", mergedElements);
            sendSlideToWeb("[" + slideData.toString() + "]");
        } catch (JSONException e) {
            // Any parse failure abandons the document entirely, including deleting it from the
            // database.
            abortLoad();
        }
    }

    /**
     * Walks the tree depth-first and adds, in pre-order, each descendant element whose whole text
     * is its own text (no child element holds part of it). The node passed in is never checked
     * itself, and the walk continues below children that do not match.
     */
    public final void collectMatchingNodes(Element node, List<Element> list) {
        for (Element child : node.children()) {
            if (child.text().equals(child.ownText())) {
                list.add(child);
            }
            collectMatchingNodes(child, list);
        }
    }

    /**
     * Turns the chosen local copy into working data: currentData, its snapshot lastData and a
     * formatted latestData. It then marks the data ready and either shows the slide or defers to
     * message 40012 when history is present.
     */
    public final void prepareSlideData() {
        // This local variable shadows the field; both refer to the same object here.
        SlideDataBean currentBean = this.currentBean;
        if (currentBean != null) {
            if (canBrowse) {
                // In browse mode a copy without a positive pos is not used for editing, and
                // currentData keeps its previous value.
                if (currentBean.getPos() != null && this.currentBean.getPos() > 0L) {
                    this.currentData = buildSlideBean(this.currentBean);
                }
            } else {
                this.currentData = buildSlideBean(currentBean);
            }
            // If the local copy is newer than latestData it becomes latest, and the document is
            // marked as not modified in the database.
            if (this.latestData == null || this.currentBean.getTimeStamp() > this.latestData.getTimeStamp()) {
                this.latestData = this.currentBean;
                DocDbManager.getInstance(this).setDocFlag(docId, Boolean.FALSE);
            }
        }
        // A document row not marked as saved leaves changes for Back and onStop to save.
        if (!slideInfo.getStarred()) {
            dataChanged = Boolean.TRUE;
        }
        SlideDataBean currentData = this.currentData;
        if (currentData != null) {
            if (!TextUtils.isEmpty(currentData.getJsonData())) {
                SlideDataBean current = this.currentData;
                // Conversion happens before the snapshot, so lastData holds the converted
                // JSON.
                current.setJsonData(filterSlideJson(current.getJsonData(), Boolean.FALSE));
            }
            lastData = buildSlideBean(this.currentData);
            // Page keys are applied only when there is working data.
            addIgnoredIds(pageKeys);
        }
        SlideDataBean latestData = this.latestData;
        if (latestData != null && !TextUtils.isEmpty(latestData.getJsonData())) {
            SlideDataBean latest = this.latestData;
            // When latestData and currentBean are the same object, this also changes currentBean's
            // JSON.
            latest.setJsonData(rewriteImageSources(latest.getJsonData()));
        }
        // This is set before either branch, so it is TRUE whether the slide is shown now or after
        // message 40012.
        diffAvailable = Boolean.TRUE;
        if (historyDoc != null) {
            // With history present, the slide JSON is not sent here; message 40012 is posted after
            // 50 ms instead.
            handler.sendEmptyMessageDelayed(40012, 50L);
            return;
        }
        sendJsonToWeb();
    }
    /**
     * The last slide JSON received from or sent to the web view, set by `onSlideJsonReceived` and
     * `sendJsonToWeb`.
     */
    public String lastSlideJson;
    /**
     * Set to true while the worker thread in `onSlideJsonReceived` runs, so that later calls
     * return early; it is a boxed `Boolean` and is unboxed in the check.
     */
    public Boolean isProcessingSlide = Boolean.FALSE;

    /**
     * 查询DIFF文件信息，存在追加位置时从该位置开始拉取
     * @param tokenBean Oss临时通行证
     * @param cacheDocName 本地缓存默认名称
     */
    public final void downloadDiffFile(AliOssStsTokenBean tokenBean, String cacheDocName) {
        // Without a token or a cache name no request is made and no callback fires, so neither
        // `onSaveFailed` nor a download happens.
        if (tokenBean != null && !TextUtils.isEmpty(cacheDocName)) {
            // The object key is built from `currentDocId` and the slide name, e.g. doc "42" with
            // name "deck" gives "data.diff/42/deck.DIFF", so both must be set before calling.
            AliOssUtils.getFileInfo(this, "data", tokenBean, "data.diff/" + currentDocId + "/" + slideInfo.getName() + ".DIFF", new OssHandleCallback() {
                @Override
                public void onFailure(int requestCode, OSSRequest request, Exception e) {
                    // A 504 does not fail the save; it restarts the ranged download from offset 0.
                    if (requestCode == 504) {
                        // 连接超时，从头分段拉取diff
                        BaseExtSlideActivity.callTransferRange(BaseExtSlideActivity.this, tokenBean, cacheDocName, 0L);
                    } else {
                        // Only a 403 shows the network dialog, but every failure other than 504
                        // ends in `onSaveFailed`.
                        if (requestCode == 403) {
                            BaseExtSlideActivity.this.showErrorDialog("网络提示",
                                    "请检查您的网络是否畅通", "",
                                    "确定", Color.parseColor("#282828"), true);
                        }
                        BaseExtSlideActivity.this.onSaveFailed();
                    }
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    // Stays false unless the append-position header is found, so a null result or
                    // a missing header both end in `onSaveFailed`.
                    Boolean status = Boolean.FALSE;
                    if (result != null) {
                        HeadObjectResult headResult = (HeadObjectResult) result;
                        // `x-oss-next-append-position` is the OSS header for the length of an
                        // appendable object; its value, parsed as a long, becomes the download
                        // start offset.
                        if (headResult.getMetadata() != null && headResult.getMetadata().getRawMetadata() != null && headResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                            status = Boolean.TRUE;
                            BaseExtSlideActivity.callTransferRange(BaseExtSlideActivity.this, tokenBean, cacheDocName,
                                    Long.valueOf(headResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()));
                        }
                    }
                    if (!status) {
                        BaseExtSlideActivity.this.onSaveFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onSlideJsonReceived(String slideJson) {
        // Input is ignored entirely until the editor reports ready, and the load state is left as
        // it is.
        if (!activityReady) {
            return;
        }
        // JSON shorter than 5 characters is handled like empty JSON by the fallback at the end of
        // the method.
        if (!TextUtils.isEmpty(slideJson) && slideJson.length() >= 5) {
            // Drops the new JSON while an earlier one is still being processed; it is not queued.
            if (isProcessingSlide) {
                return;
            }
            lastSlideJson = slideJson;
            isProcessingSlide = Boolean.TRUE;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no slide name there is nothing to cache under, so the worker skips
                    // processing but still resets the slide index below.
                    if (!TextUtils.isEmpty(BaseExtSlideActivity.this.slideInfo.getName())) {
                        String processed = BaseExtSlideActivity.callResolveData(BaseExtSlideActivity.this, slideJson, Boolean.TRUE);
                        if (!TextUtils.isEmpty(processed)) {
                            // Creates a fresh bean each time with the resolved JSON and a
                            // timestamp in whole seconds, e.g. 1700000000123 ms becomes
                            // 1700000000.
                            BaseExtSlideActivity.setLocalSlideData(BaseExtSlideActivity.this, new SlideDataBean());
                            BaseExtSlideActivity.getLocalSlideData(BaseExtSlideActivity.this).setJsonData(processed);
                            BaseExtSlideActivity.getLocalSlideData(BaseExtSlideActivity.this)
                                    .setTimeStamp(System.currentTimeMillis() / 1000L);
                            // Writes to the disk cache unless a cached doc exists and the slide
                            // index is 0.
                            if (BaseExtSlideActivity.getHistoryDoc(BaseExtSlideActivity.this) == null
                                    || BaseExtSlideActivity.this.loadState != 0) {
                                BaseExtSlideActivity activity = BaseExtSlideActivity.this;
                                DiskLruCacheUtils.write(activity, activity.slideInfo.getName(),
                                        new Gson().toJson(BaseExtSlideActivity.getLocalSlideData(BaseExtSlideActivity.this)));
                            }
                            // Save states 1 to 5 check the JSON for changes and then save or upload
                            // them; any other state, 0 included (the page reporting an edit), records
                            // deleted image ids and checks the JSON for changes, as the sheet editor does.
                            if (BaseExtSlideActivity.this.loadState != 4
                                    && BaseExtSlideActivity.this.loadState != 1
                                    && BaseExtSlideActivity.this.loadState != 3
                                    && BaseExtSlideActivity.this.loadState != 2
                                    && BaseExtSlideActivity.this.loadState != 5) {
                                BaseExtSlideActivity.invokeSaveDeletedImageIds(BaseExtSlideActivity.this);
                                BaseExtSlideActivity.invokeCheckSlideChanged(BaseExtSlideActivity.this);
                            } else {
                                BaseExtSlideActivity.invokeCheckSlideChanged(BaseExtSlideActivity.this);
                                BaseExtSlideActivity.runApplyRemoteData(BaseExtSlideActivity.this);
                            }
                        }
                    }
                    // Runs whether or not processing succeeded, so the next call starts from index
                    // 0.
                    BaseExtSlideActivity.this.loadState = 0;
                    isProcessingSlide = Boolean.FALSE;
                }
            }).start();
            // Posted on the calling thread right after the worker starts, so it does not wait for
            // the worker to finish.
            handler.sendEmptyMessageDelayed(40002, 20L);
            return;
        }
        // Reached for empty or short JSON; only states 1, 3, 4 and 5 report a failure, state 2
        // does not.
        int state = loadState;
        if (state == 4 || state == 1 || state == 3 || state == 5) {
            onSaveFailed();
        }
        loadState = 0;
        // Message 40003 is posted 50 ms later every time this fallback runs.
        handler.sendEmptyMessageDelayed(40003, 50L);
    }

    /**
     * Sends the title, plus the cached JSON when `latestData` is set; without cached data the
     * web page gets only the title.
     */
    public final void sendJsonToWeb() {
        Map map = new HashMap<>();
        map.put("title", slideInfo.getPath());
        SlideDataBean latestData = this.latestData;
        if (latestData != null) {
            map.put("data", latestData.getJsonData());
            // Keeps `lastSlideJson` in step with what was just sent.
            lastSlideJson = this.latestData.getJsonData();
        }
        sendUpdate("json", map);
    }

    /**
     * Unlike `sendJsonToWeb`, the data always comes from `rewriteImageSources` and `lastSlideJson` is
     * left unchanged.
     */
    public final void sendSlideToWeb(String slideJson) {
        Map map = new HashMap<>();
        map.put("title", slideInfo.getPath());
        map.put("data", rewriteImageSources(slideJson));
        sendUpdate("slide", map);
    }

    /**
     * 遍历页面元素，整理其中的图片节点，并记录需要以BASE64处理的图片id
     */
    public final String filterSlideJson(String slideJson, Boolean filterUrl) {
        if (TextUtils.isEmpty(slideJson)) {
            return slideJson;
        }
        try {
            JSONArray elementArray = new JSONArray(slideJson);
            StringBuilder stringBuilder = new StringBuilder("[");
            // `filterUrl` chooses which key list this pass fills; the other list keeps its earlier
            // contents.
            if (filterUrl) {
                List<String> list = excludedIds;
                if (list == null) {
                    excludedIds = new ArrayList<>();
                } else {
                    list.clear();
                }
            } else {
                List<String> list = pageKeys;
                if (list == null) {
                    pageKeys = new ArrayList<>();
                } else {
                    list.clear();
                }
            }
            if (elementArray.length() > 0) {
                int size = elementArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject pageObj = elementArray.getJSONObject(i);
                    // Pages without `elements` are copied unchanged; an empty `elements` array is
                    // removed from the page.
                    if (pageObj != null && pageObj.has("elements")) {
                        JSONArray elementObj = pageObj.getJSONArray("elements");
                        if (elementObj != null && elementObj.length() > 0) {
                            int elementLength = elementObj.length();
                            for (int j = 0; j < elementLength; j++) {
                                JSONObject obj = elementObj.getJSONObject(j);
                                if (obj.has("type") && obj.getString("type").equals("image")) {
                                    String name;
                                    if (obj.has("id")) {
                                        name = obj.getString("id");
                                    } else {
                                        name = "";
                                    }
                                    String link;
                                    if (obj.has("src")) {
                                        link = obj.getString("src");
                                    } else {
                                        link = "";
                                    }
                                    if (!TextUtils.isEmpty(name)) {
                                        //判断图片是否是BASE64
                                        if (name.endsWith(".BASE64")) {
                                            // A "TC" id loses everything up to its first dot, e.g.
                                            // "TC1.pic.BASE64" becomes "pic.BASE64", and that
                                            // trimmed value is the one recorded.
                                            if (name.startsWith("TC")) {
                                                name = name.substring(name.indexOf(".") + 1);
                                            }
                                            if (TextUtils.isEmpty(link)) {
                                                if (filterUrl) {
                                                    if (!excludedIds.contains(name)) {
                                                        excludedIds.add(name);
                                                    }
                                                    continue;
                                                }
                                                if (!pageKeys.contains(name)) {
                                                    pageKeys.add(name);
                                                }
                                                continue;
                                            }
                                            // A BASE64 image whose `src` is the loading
                                            // placeholder image is deleted, not recorded.
                                            if (!link.equals("http://m.cdn.example/icon/loading_transparent.png")) {
                                                obj.remove("src");
                                                if (filterUrl) {
                                                    if (!excludedIds.contains(name)) {
                                                        excludedIds.add(name);
                                                    }
                                                    continue;
                                                }
                                                if (!pageKeys.contains(name)) {
                                                    pageKeys.add(name);
                                                }
                                                continue;
                                            }
                                            //过滤Loading状态的透明图片
                                            elementObj.remove(j);
                                        } else {
                                            if (!TextUtils.isEmpty(link)) {
                                                // Local compressed images become BASE64 references,
                                                // e.g. with prefix "/c/" the `src` "/c/a.jpg"
                                                // becomes id "a.jpg.BASE64", and "a.jpg" is
                                                // recorded.
                                                if (link.startsWith(compressImageDir)) {
                                                    String localName = link.replace(compressImageDir, "");
                                                    obj.remove("src");
                                                    obj.put("id", localName + ".BASE64");
                                                    if (filterUrl) {
                                                        if (!excludedIds.contains(localName)) {
                                                            excludedIds.add(localName);
                                                        }
                                                        continue;
                                                    }
                                                    if (!pageKeys.contains(localName)) {
                                                        pageKeys.add(localName);
                                                    }
                                                    continue;
                                                }
                                                Map<String, String> localPaths = imageLocalPaths;
                                                // For other images with a `src`, a known local path
                                                // wins over cached BASE64 content; with neither, the
                                                // element is left as it is.
                                                if (localPaths != null && localPaths.containsKey(name)) {
                                                    obj.put("src", imageLocalPaths.get(name));
                                                    continue;
                                                }
                                                Map<String, String> cache = base64Cache;
                                                if (cache != null && cache.containsKey(name)) {
                                                    obj.put("src", base64Cache.get(name));
                                                }
                                                continue;
                                            }
                                            // Image elements with no `src` and an id that is not
                                            // BASE64 are removed.
                                            elementObj.remove(j);
                                        }
                                    } else {
                                        //图片元素没有ID，直接删除
                                        elementObj.remove(j);
                                    }
                                    // Every removal falls through to here, so stepping `j` and the
                                    // length back makes the next pass read the element that slid
                                    // into slot `j`.
                                    j--;
                                    elementLength--;
                                }
                            }
                        } else {
                            pageObj.remove("elements");
                        }
                    }
                    // The page is written out after its elements were changed in place, so the
                    // output holds the rewritten elements.
                    stringBuilder.append(pageObj.toString());
                    if (i < size - 1) {
                        stringBuilder.append(",");
                    }
                }
            }
            return stringBuilder.append("]").toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public final void advancePage() {
        // Increments before comparing, e.g. with 3 outlines and `currentIndex` 2 the index becomes
        // 3, so message 40000 is posted instead of loading a page.
        if (++currentIndex < outlines.size()) {
            refreshPages();
        } else {
            handler.sendEmptyMessageDelayed(40000, 100L);
        }
    }

    public abstract void handleSlideData(String dataContent);

    public abstract void requestOssDocInfo();

    // first cloud save of a document the server does not know yet (lastPage 0); the subclass
    // creates it on the server (login/VIP/purchase gates) and then calls saveSlide(code) again
    public abstract void saveNewSlide(int code);

    // subclass hook run first in initData (extras, user key, target class, popups)
    public abstract void hideLoading();

    // subclass hook run when a deck is generated from a template (requests the template pages)
    public abstract void showLoading();

    // subclass hook run by initData right after hideLoading() (SlideBaseEditorActivity sets up its requests here)
    public void onUploadStart() {
    }

    /**
     * Handles media picker results: the permission popup is always closed first, then each usable
     * path is applied in order.
     */
    public class MediaPickResultListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            BaseExtSlideActivity.this.dismissPopup();
            if (result != null && result.size() > 0) {
                for (LocalMedia media : result) {
                    String path;
                    if (media != null) {
                        // Takes the first non-empty of the cropped, real and content path; media with
                        // none of them, or null media, are skipped.
                        if (!TextUtils.isEmpty(media.getCutPath())) {
                            path = media.getCutPath();
                        } else if (!TextUtils.isEmpty(media.getRealPath())) {
                            path = media.getRealPath();
                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            path = media.getPath();
                        } else {
                            path = "";
                        }
                    } else {
                        path = "";
                    }
                    if (!TextUtils.isEmpty(path)) {
                        BaseExtSlideActivity.this.insertLocalImage(path);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancelling closes the popup as a result does, with no path applied.
            BaseExtSlideActivity.this.dismissPopup();
        }

        public MediaPickResultListener() {}
    }
}

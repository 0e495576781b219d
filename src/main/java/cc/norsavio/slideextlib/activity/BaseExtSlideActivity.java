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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import bus.EventDispatcher;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.viewlib.view.LoadingIndicatorView;
import cc.norsavio.viewlib.view.PermissionView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import db.Doc;
import db.DocInfo;
import db.HistoryDoc;
import db.User;

import download.FileDownloadHelper;

import filetask.ApiService;
import filetask.DownloadTask;

import image.ImageEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import json.JsonObjectNode;
import json.JsonParser;

import media.SlideActivityHost;

import okhttp3.OkHttpClient;

import ossmodel.OssObjectResult;
import ossmodel.OssRequest;
import ossmodel.OssResponse;

import osscall.OssCallback;

import picker.CameraEngine;
import picker.CameraHelper;
import picker.DisplayConfig;

import retrofit2.Retrofit;

import sync.SlideSaveEvent;

import app.util.AesCipher;
import app.util.FileUtils2;

/**
 * Declared abstract, so only subclasses are created; the handler, listeners and observer built in
 * the constructor therefore belong to the subclass instance.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements SlideActivityHost {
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
    public ImageEngine imageEngine;
    public String shareId;
    public CameraEngine cameraEngine;
    public String documentId;
    public CameraHelper cameraHelper;
    public String appTitle;
    public FileDownloadHelper fileDownloadHelper;
    public String currentDocId;
    public DisplayConfig displayConfig;
    public String currentKey;
    public MediaPickResultListener callback;
    public String pageTitle;
    public com.yalantis.ucrop.a_2.a_3 cropOptions;
    public String coverPath;
    public String fontDir;
    public ShareDocView shareDocView;
    public String imageDir;
    public String ownerId;
    public String cacheDir;
    public Intent launchIntent;
    public JsonParser jsonParser;
    public Class targetClass;
    public JsonObjectNode currentJson;
    public long docId;
    public JsonObjectNode historyJson;
    public long diffOffset;
    public OkHttpClient httpClient;
    public long lastTickTime;
    public Retrofit retrofit;
    public int version;
    public ObsAskService askService;
    /**
     * Indexed by retryCount in message 40008, so it must be filled before that message runs.
     */
    public List<SlideOutlineBean> outlines;
    public Doc slideInfo;
    /**
     * Looked up with an outline's K and Mk values in message 40008; a page is built only once
     * every key that outline needs is present here.
     */
    public Map<String, String> mkeyMap;
    public DocInfo docInfo;
    public HistoryDoc historyDoc;
    public Message pendingMessage;
    public Doc cacheInfo;
    public BasePopupView popupView;
    public User documentRecord;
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
    public Boolean waitingNext;
    public Boolean syncDone;
    public Boolean diffOnly;
    public Boolean needUpload;
    public Boolean pendingFlag;
    public Boolean diffAvailable;
    public Boolean historyReady;
    public int loadState;
    /**
     * Used as an index into outlines by message 40008, so it must stay below the outline count
     * while that message can arrive.
     */
    public int retryCount;
    public int errorCode;
    //事件处理
    public Handler handler;
    /**
     * apiService and downloadCallback both report a DownloadTask's completion or failure and
     * differ only in which instance method receives it; failure arrives as TRUE.
     */
    public ApiService apiService;
    public ApiService downloadCallback;
    //字体监听
    public ApiService fontListener;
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
        waitingNext = defaultFlag;
        syncDone = defaultFlag;
        diffOnly = defaultFlag;
        needUpload = defaultFlag;
        pendingFlag = defaultFlag;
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
                        BaseExtSlideActivity.this.resetWebEditor();
                        break;
                    // Sets the saving flag and then takes one of three paths. While busy, it
                    // passes to 40006 after 30 ms, which waits for unfinished work and then saves.
                    // If there are slides, a start time and cacheInfo, it refreshes and asks the
                    // web page for its json. Otherwise it only closes the loading popup.
                    case 40001: {
                        setSavingFlag(BaseExtSlideActivity.this, true);
                        if (getBusy(BaseExtSlideActivity.this)) {
                            sendEmptyMessageDelayed(40006, 30L);
                        } else if (getSlideCount(BaseExtSlideActivity.this) > 0 && getStartTime(BaseExtSlideActivity.this) > 0L && cacheInfo != null) {
                            refreshView(BaseExtSlideActivity.this);
                            // Posted with a 100 ms delay, so it runs only after this message,
                            // including the json script call below, has been handled.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseExtSlideActivity.this.setPreviewEnabled(Boolean.FALSE);
                                }
                            }, 100L);
                            BaseExtSlideActivity.this.invokeWebScript("json", null);
                        } else {
                            BaseExtSlideActivity.this.dismissLoading2();
                        }
                    }
                    break;
                    case 40002:
                        setShowFlag(BaseExtSlideActivity.this, Boolean.FALSE);
                        break;
                    case 40003:
                        setHideFlag(BaseExtSlideActivity.this, Boolean.FALSE);
                        break;
                    case 40004:
                        BaseExtSlideActivity.this.dismissLoading2();
                        break;
                    // Triggers a refresh only when diffOnly and syncDone are both false; either
                    // flag being true suppresses it.
                    case 40005: {
                        boolean changed = getDiffOnly(BaseExtSlideActivity.this) || getSyncDone(BaseExtSlideActivity.this);
                        if (!changed) {
                            triggerRefresh(BaseExtSlideActivity.this);
                        }
                    }
                    break;
                    // Polls every 50 ms while getUnfinishedCount is above zero and calls
                    // saveSlide(3) once it reaches zero; a count that never drops keeps the poll
                    // going.
                    case 40006: {
                        if (getUnfinishedCount(BaseExtSlideActivity.this) > 0) {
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
                                setRemoteSlideData(BaseExtSlideActivity.this, cloudSlideBean);
                            }
                        }
                        retryMkeyLoad(BaseExtSlideActivity.this);
                    }
                    break;
                    // Proceeds only if the outline at index retryCount has its K key in mkeyMap
                    // and an Mk that is empty or also present. On success, queued 40008 messages
                    // are removed so the page is built once. On failure nothing happens, and any
                    // later 40008 checks again.
                    case 40008: {
                        if (mkeyMap.containsKey(outlines.get(getRetryCount(BaseExtSlideActivity.this)).getK()) &&
                                (TextUtils.isEmpty(outlines.get(getRetryCount(BaseExtSlideActivity.this)).getMk())
                                        || mkeyMap.containsKey(outlines.get(getRetryCount(BaseExtSlideActivity.this)).getMk()))
                        ) {
                            removeMessages(40008);
                            buildPageJson(getRetryCount(BaseExtSlideActivity.this));
                            reloadSlides(BaseExtSlideActivity.this);
                        }
                    }
                    break;
                    case 40009: {
                        setLoadedFlag(BaseExtSlideActivity.this, true);
                    }
                    break;
                    case 40010: {
                        triggerCommit(BaseExtSlideActivity.this);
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
                        continueHistorySync(BaseExtSlideActivity.this, "");
                    }
                    break;
                    case 40012: {
                        // Applies history changes only when diffAvailable and historyReady both
                        // hold, then passes FALSE to setSyncFlag and setLoadFlag.
                        if (getDiffAvailable(BaseExtSlideActivity.this) && getHistoryReady(BaseExtSlideActivity.this)) {
                            runApplyHistoryChanges(BaseExtSlideActivity.this);
                            setSyncFlag(BaseExtSlideActivity.this, Boolean.FALSE);
                            setLoadFlag(BaseExtSlideActivity.this, Boolean.FALSE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        apiService = new ApiService() {
            @Override
            public void onCompleted(DownloadTask downloadTask) {
                super.onCompleted(downloadTask);
                onDownloadDone(BaseExtSlideActivity.this, downloadTask, Boolean.FALSE);
            }

            @Override
            public void onError(DownloadTask downloadTask, Throwable e) {
                super.onError(downloadTask, e);
                onDownloadDone(BaseExtSlideActivity.this, downloadTask, Boolean.TRUE);
            }
        };
        downloadCallback = new ApiService() {
            @Override
            public void onCompleted(DownloadTask downloadTask) {
                super.onCompleted(downloadTask);
                onImageDone(BaseExtSlideActivity.this, downloadTask, Boolean.FALSE);
            }

            @Override
            public void onError(DownloadTask downloadTask, Throwable e) {
                super.onError(downloadTask, e);
                onImageDone(BaseExtSlideActivity.this, downloadTask, Boolean.TRUE);
            }
        };
        //字体监听
        fontListener = new ApiService() {
            @Override
            public void onCompleted(DownloadTask downloadTask) {
                super.onCompleted(downloadTask);
                // Only completions are handled; errors go to ApiService's own onError. A task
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
                // info returns without saving. Otherwise saveSlide(2) runs when waitingNext is
                // true or the slide is not hidden, so a hidden slide with waitingNext false is
                // left unsaved.
                if (getSavingFlag(BaseExtSlideActivity.this)) {
                    if (getShareInfo(BaseExtSlideActivity.this) != null) {
                        return;
                    }
                    if (getWaitingNext(BaseExtSlideActivity.this) || !BaseExtSlideActivity.this.slideInfo.getHidden()) {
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
    public static ApiService getApiService(BaseExtSlideActivity activity) {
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
        HistoryDoc historyDoc = this.historyDoc;
        if (historyDoc == null) {
            return;
        }
        Long dataLength = historyDoc.getDataLength();
        // A missing pos on the cloud bean counts as 0 in both branches below.
        long pos = 0L;
        if (dataLength != null && this.historyDoc.getDataLength().longValue() != 0L) {
            SlideDataBean cloudSlideData = this.cloudSlideData;
            if (cloudSlideData != null) {
                if (cloudSlideData.getPos() != null) {
                    pos = this.cloudSlideData.getPos();
                }
                if (pos == this.historyDoc.getDataLength().longValue()) {
                    applyLoadedData();
                } else if (pos > this.historyDoc.getDataLength()) {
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
            onHistoryUnavailable();
        } else if ((cloudSlideData.getPos() != null ? this.cloudSlideData.getPos().longValue() : pos) == this.historyDoc.getDataLength().longValue()) {
            applyLoadedData();
        } else {
            onHistoryUnavailable();
        }
    }

    public static Boolean getAutoPlay(BaseExtSlideActivity activity) {
        return activity.autoPlay;
    }

    public static void runMoveImageToDir(BaseExtSlideActivity activity, String text) {
        activity.moveImageToDir(text);
    }

    /**
     * Builds the URL as base + data.mkey/ + ownerId + / + mkey + .JSON. The base comes from the
     * Huawei data token's history section when its base URL is non-empty, and otherwise from
     * SharedObsUtils. The request is tagged HISTORYMKEYDATA: plus the mkey, which carries the key
     * along with it.
     */
    private void requestHistoryMkeyData(String mkey) {
        if (TextUtils.isEmpty(mkey)) {
            return;
        }
        Boolean defaultFlag = Boolean.FALSE;
        HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", defaultFlag, defaultFlag);
        String historyBaseUrl = SharedObsUtils.getHistoryBaseUrl(this);
        String url = (token != null && token.getHistory() != null && !TextUtils.isEmpty(token.getHistory().getBaseUrl())
                ? token.getHistory().getBaseUrl() : historyBaseUrl) + "data.mkey/" + ownerId + "/" + mkey + ".JSON";
        requestMkeyData(askService.getFile(url, new HashMap<>()), "HISTORYMKEYDATA:" + mkey);
    }

    public static Boolean getWaitingNext(BaseExtSlideActivity activity) {
        return activity.waitingNext;
    }

    public static void onDownloadDone(BaseExtSlideActivity activity, DownloadTask downloadTask, Boolean failed) {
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

    public static void onImageDone(BaseExtSlideActivity activity, DownloadTask downloadTask, Boolean failed) {
        activity.onImageDownloaded(downloadTask, failed);
    }

    /**
     * Runs the token lookup and the ranged download on a new thread. A missing token, a failed
     * request, an empty body and a read error all end in onHistoryUnavailable.
     */
    private void downloadHistoryDiff() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean aliOssStsToken = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "data");
                if (aliOssStsToken == null) {
                    BaseExtSlideActivity.this.onHistoryUnavailable();
                    return;
                }
                long position;
                if (getSlideData(BaseExtSlideActivity.this) != null
                        && getSlideData(BaseExtSlideActivity.this).getPos() != null) {
                    position = getSlideData(BaseExtSlideActivity.this).getPos();
                } else {
                    position = 0L;
                }
                String objectKey = "data.diff/" + getOwnerId(BaseExtSlideActivity.this) + "/"
                        + BaseExtSlideActivity.this.slideInfo.getName() + ".DIFF";
                BaseExtSlideActivity activity = BaseExtSlideActivity.this;
                // Requests an inclusive byte range. The start skips the comma after an already
                // covered position and the end is the last byte of the share info's data length.
                // For example, pos 6 and length 20 fetch bytes 7 to 19, while pos 0 starts at byte
                // 0.
                AliOssUtils.downRange(activity, "data", aliOssStsToken, objectKey, position > 0L ? position + 1L : 0L,
                        getShareInfo(activity).getDataLength().longValue() - 1L, new OssCallback() {
                    @Override
                    public void onFailure(int code, OssRequest request, Exception e) {
                        BaseExtSlideActivity.this.onHistoryUnavailable();
                    }

                    @Override
                    public void onSuccess(OssRequest request, OssResponse response) {
                        Boolean loaded = Boolean.FALSE;
                        if (response != null) {
                            try {
                                OssObjectResult result = (OssObjectResult) response;
                                if (result.getContent() != null) {
                                    InputStream stream = result.getContent();
                                    // Reads the body in 2048-byte chunks until read returns -1,
                                    // then decodes it with the platform default charset.
                                    byte[] buffer = new byte[2048];
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    while (true) {
                                        int read = stream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        output.write(buffer, 0, read);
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
                            BaseExtSlideActivity.this.onHistoryUnavailable();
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

    public static Boolean getDiffOnly(BaseExtSlideActivity activity) {
        return activity.diffOnly;
    }

    public static void runProcessImagePath(BaseExtSlideActivity activity, String text) {
        activity.processImagePath(text);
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
        return path.replace("img.base64/" + ownerId + "/" + slideInfo.getName() + "/", "").replace(".BASE64", "");
    }

    public static Boolean getSyncDone(BaseExtSlideActivity activity) {
        return activity.syncDone;
    }

    public static void runApplyRemoteData(BaseExtSlideActivity activity) {
        activity.applyRemoteData();
    }

    public static Boolean getBusy(BaseExtSlideActivity activity) {
        return activity.busy;
    }

    public static void runLoadOutlines(BaseExtSlideActivity activity) {
        activity.loadOutlines();
    }

    /**
     * Marks the document row as saved, clears waitingNext and currentJson, then snapshots
     * localSlideData into lastData and ignoredIds into savedIgnoredIds. lastData must be built
     * first, because when needUpload is set, finalData is copied from it and the saved ids are
     * added back before historyJson is cleared.
     */
    private void onSaveCompleted() {
        DocDbManager.getInstance(this).setSaved(docId, Boolean.TRUE);
        waitingNext = Boolean.FALSE;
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
        activity.loadPages();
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
                    // by p. An entry without p does not stop the walk; the loop just moves to the
                    // next lower index. For example, entries at pos 3, 6 and 9, where the one at 9
                    // has p 3, give the chain 3, 9.
                    if (prevIndex < 0) {
                        return chain;
                    }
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
    private void postSaveEvent(SlideSaveEvent.Action action) {
        SlideSaveEvent event = new SlideSaveEvent();
        event.setDocName(slideInfo.getName());
        event.setAction(action);
        event.setSynced(canBrowse || slideInfo.getUpdateTime() != null && slideInfo.getUpdateTime() > 0L);
        event.setMode(slideInfo.getMode());
        event.setIndex(currentIndex + 1);
        event.setNeedUpload(needUpload);
        SlideDataBean lastData = this.lastData;
        if (lastData != null) {
            event.setPrev(lastData.getPrev());
            event.setPos(this.lastData.getPos());
            event.setTimeStamp(this.lastData.getTimeStamp());
        }
        EventDispatcher.getInstance().dispatch(event);
    }

    /**
     * Returns the live map rather than a copy, like getBase64Cache.
     */
    public static Map getImageLocalPaths(BaseExtSlideActivity activity) {
        return activity.imageLocalPaths;
    }

    public static void runFinishSave(BaseExtSlideActivity activity) {
        activity.finishSave();
    }

    public static SlideDataBean getCurrentBean(BaseExtSlideActivity activity) {
        return activity.currentBean;
    }

    /**
     * Called from message 40012 once diffAvailable and historyReady both hold.
     */
    public static void runApplyHistoryChanges(BaseExtSlideActivity activity) {
        activity.applyHistoryChanges();
    }
}

/*
 * Runs a web-based cloud editor for one locally stored document and keeps the local file in step
 * with the cloud copy. onCreate reads the document id and mode extras, checks the database
 * records, builds a signed Retrofit client, and then either reuses a stored token or loads the
 * authorization page, whose code is exchanged for a token. A stored token is accepted only when a
 * token refresh and a session check, which run in parallel, both succeed. With a token, the
 * document is opened from its saved link, given a new link, uploaded from the local file or
 * created empty, and each Retrofit response becomes a handler message so the next step runs on the
 * main thread. Saving asks the editor to save and then downloads the cloud file back over the
 * local copy, while PDF and picture exports are downloaded and stored as new local documents.
 * Boolean fields act as locks that delayed handler messages clear, and exportState tells
 * saveDocument, onFileSave and the download step which kind of save is in flight.
 */
package cc.norsavio.kdoclib.activity;

import app.bridge.JsMessageBridge;
import converter.RetrofitFactory;
import app.config.CropOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import app.db.NorsavioFolder;
import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;
import app.db.NorsavioUser;
import app.sync.DocEvent;
import app.sync.LoginEvent;
import exception.HttpException;
import http.HttpUtils;
import http.UploadTicket;
import picture.GlideImageLoader;
import picture.ImageCompressor;
import picture.CropStarter;
import kdoc.OnKdocListener;
import sync.DocPaths;
import status.ExportFormat;
import app.model.ActivityState;
import app.model.TaskResult;
import app.storage.AppPreferences;
import app.storage.CookieUtils;
import app.util.ConfigUtils;
import app.util.DateUtils;
import app.util.FileUtils2;
import util.NetworkUtils;
import app.util.ToastUtils;
import app.util.UrlParams;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.kdoclib.R;
import cc.norsavio.kdoclib.api.ApiKdocService;
import cc.norsavio.kdoclib.bean.AccessTokenBean;
import cc.norsavio.kdoclib.bean.KdocCommitUploadBean;
import cc.norsavio.kdoclib.bean.KdocCreateFileBean;
import cc.norsavio.kdoclib.bean.KdocDownloadUrlBean;
import cc.norsavio.kdoclib.bean.KdocFileLinkBean;
import cc.norsavio.kdoclib.bean.KdocRefreshTokenBean;
import cc.norsavio.kdoclib.bean.KdocRequestUploadBean;
import cc.norsavio.kdoclib.bean.KdocTokenBean;
import cc.norsavio.kdoclib.web.KdocWebView;
import cc.norsavio.oslib.utils.NativeUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.PermissionView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.SelectMimeType;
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
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Subclasses supply initLayout, which onCreate calls after the document has been read and before
 * listeners are bound. The class itself receives editor events through OnKdocListener, picker
 * choices from the bottom list and clicks from the title bar.
 */
public abstract class BaseKdocActivity extends AppCompatActivity implements OnKdocListener, BottomHandleListView.OnBottomHandleListener, TopTitleView.TopTitleListener {

    /**
     * Message codes for the handler below. The case body for each code, not the code's name, says
     * what it carries; for example MSG_DELETE_USER_DATA receives the create-file response and
     * MSG_INIT_CONTAINER the link response.
     */
    protected static final int MSG_DELAY_LOGIN_FINISH = 20000;          //页面加载完成
    protected static final int MSG_HIDE_LOADING = 20001;                //隐藏加载框
    protected static final int MSG_AUTH_TOKEN_MODEL = 20002;            //鉴权返回
    protected static final int MSG_REFRESH_TOKEN_MODEL = 20003;         //更新访问接口凭证返回
    protected static final int MSG_SET_BASE_MODEL = 20004;              //鉴权与会话检测完成
    protected static final int MSG_SET_NAVBAR_VISIBLE = 20005;          //设置标题栏
    protected static final int MSG_DELETE_USER_DATA = 20006;            //创建文件返回
    protected static final int MSG_DELETE_CACHE_DATA = 20007;           //获取文件上传地址返回
    protected static final int MSG_CHANGE_SIZE = 20008;                 //提交文件返回
    protected static final int MSG_INIT_CONTAINER = 20009;              //请求文件外链返回
    protected static final int MSG_UPDATE_STORAGE = 20010;              //请求文件下载地址返回
    /**
     * The three unlock codes only clear exportInProgress, saveInProgress and convertInProgress.
     * Because they are sent with a delay, each flag works as a lock that expires on its own even
     * when no result arrives.
     */
    protected static final int MSG_UNLOCK_SYNC_DATA = 20011;            //下载文件解锁
    protected static final int MSG_UNLOCK_BACK_DATA = 20012;            //保存文件解锁
    /**
     * Fires after a save so the edited file is downloaded back; onFileSave can cancel it when
     * the save fails.
     */
    protected static final int MSG_INIT_USER_DATA = 20013;              //下载保存后的文件
    protected static final int MSG_UNLOCK_CACHE_DATA = 20014;           //转换解锁
    /**
     * Posted 50 ms after every page download result so checkDownloadsDone can see whether the
     * picture export is finished.
     */
    protected static final int MSG_UNLOCK_LOAD_DATA = 20015;            //图片下载检测

    public KdocWebView webView;
    public TopTitleView topTitleView;

    /**
     * Last raw responses of the code exchange and the refresh. applyTokenResult checks tokenBean
     * first, so once a code exchange has arrived, a later refresh response no longer replaces
     * accessToken through that method.
     */
    protected KdocTokenBean tokenBean;
    protected KdocRefreshTokenBean refreshTokenBean;
    /**
     * Restored from preferences in loadStoredToken and replaced by each successful token response.
     * Every API method below returns early while it is null.
     */
    protected AccessTokenBean accessToken;
    /**
     * Re-read from preferences before each cookie-based request. loadStoredToken tests it, which
     * works because initDocument calls syncWpsCookies, and so fills this field, just before
     * loadStoredToken.
     */
    protected String wpsSid;
    /**
     * Shared by createFile, requestUpload, requestFileLink and requestDownload. Each of them
     * builds a fresh map before enqueueing, so a request never sees an earlier request's keys.
     */
    private Map<String, String> requestParams;
    private UCrop.Options cropOptions;
    private PictureSelectorStyle shareConfig;

    private ImageEngine imageEngine;
    private UriToFileTransformEngine compressEngine;
    private CompressFileEngine cropEngine;
    protected CropStarter uploadHelper;

    private Retrofit retrofit;
    private ApiKdocService apiService;
    private OkHttpClient okHttpClient;
    /**
     * Rebuilt as a new Message for every send, because a Message cannot be sent twice while it is
     * still queued.
     */
    private Message pendingMessage;
    private List<Map<String, Object>> popupItems;
    private BasePopupView basePopup;

    private PermissionView permissionView;
    private PictureResultCallback pictureCallback;
    private PermissionResultCallback permissionCallback;

    /**
     * Both records are read once in initDocument. Later database updates go through DocDbManager
     * with docId, and the code keeps using these instances.
     */
    private NorsavioLocalDoc docRecord;
    private NorsavioLocalDocInfo docInfo;
    private long docId;
    /**
     * The folder holding the document, read by subclasses (the AI PPT entry opens in it).
     */
    protected NorsavioFolder currentFolder;

    /**
     * 0 opens the document for editing, 1 converts it to pictures and 2 converts it to PDF, as
     * MSG_DELAY_LOGIN_FINISH shows. initDocument rejects any other value.
     */
    protected int exportType = 0;
    /**
     * When saveLogin is true, user-visible saves (BACK, ACTIVE, SHARE) first require a network
     * connection and an owner or a logged-in user. shareMode makes the editor load trigger a share
     * save.
     */
    protected Boolean saveLogin = true, shareMode = false;
    /**
     * tokenChecked and plusMember are set by the refresh response and the session check, which run
     * concurrently. ready becomes true only after the editor reports a full load, and it gates
     * saves and conversions.
     */
    protected Boolean tokenChecked = false, plusMember = false, ready = false;
    /**
     * exportInProgress, saveInProgress and convertInProgress are locks. finishAfterSave and
     * shareAfterSave record what onFileSaved must do once the download back succeeds.
     */
    protected Boolean exportInProgress = false, saveInProgress = false, finishAfterSave = false, shareAfterSave = false;
    /**
     * permissionRequested is set when a picker option is chosen, so that dismissing the bottom
     * menu does not cancel the page's file chooser.
     */
    protected Boolean permissionRequested = false, convertInProgress = false;

    private LoadingPopupView loadingPopup;
    private ShareDocView shareDocView;
    private BottomHandleListView bottomHandleListView;

    /**
     * The kind of save in flight. Only BACK, ACTIVE and SHARE lead to a download back, while
     * BACKSTAGE only asks the editor to save. It returns to NONE when the save ends.
     */
    protected ActivityState exportState = ActivityState.NONE;

    /**
     * Per-document cache folders under the app's files directory, each ending in
     * docRecord.getPath() and "/".
     */
    private String cacheRootDir, pptxDir, pdfDir, picDir, docxDir, xlsxDir;
    private File uploadFile;
    /**
     * Local file of the document. It is uploaded when the document has no cloud file id yet, and
     * it is replaced by the downloaded copy after each successful save.
     */
    private String exportFilePath;

    private String userId;
    /**
     * The user row found through docRecord.getSyncTime(), which checkOwnership uses as the owning
     * user's id.
     */
    private NorsavioUser localFile;

    private KdocCreateFileBean createFileBean;
    private KdocRequestUploadBean requestUploadBean;
    private UploadTicket uploadTicket;
    private KdocCommitUploadBean commitUploadBean;
    private KdocFileLinkBean fileLinkBean;
    private KdocDownloadUrlBean downloadUrlBean;

    /**
     * Either set by a subclass through setLoginActivityClass or looked up by name the first time
     * the login dialog button is pressed.
     */
    private Class loginActivityClass;
    /**
     * Callback from the WebView file chooser. It is never cleared, so later deliveries reach the
     * same callback; the picker callbacks answer it with null on cancel, on denial or when no path
     * is usable.
     */
    private ValueCallback fileChooserCallback;

    /**
     * pageNames keeps the page files in page order for the merge. pageStatusMap maps each page
     * file name to HANDLING, SUCCESS or FAIL.
     */
    private List<String> pageNames;
    private Map<String, TaskResult> pageStatusMap;

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread for
     * a normal launch. Retrofit results, timers and worker-thread results all pass through it.
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {

                // The editor has finished loading. In share mode a share save starts at once;
                // otherwise exportType 1 starts a picture conversion and 2 a PDF conversion.
                case MSG_DELAY_LOGIN_FINISH:
                    ready = true;
                    if (shareMode)
                        saveDocument(ActivityState.SHARE);
                    else if (exportType != 0)
                        startConvert(exportType == 1 ? ExportFormat.PIC : ExportFormat.PDF);

                    break;
                case MSG_HIDE_LOADING:
                    dismissLoadingPopup();

                    break;
                case MSG_AUTH_TOKEN_MODEL:
                    // Only a successful response that has data goes to applyTokenResult, which
                    // stores the token and loads the document. Any other response shows the
                    // authorization failure toast and closes the activity.
                    tokenBean = (KdocTokenBean) msg.obj;
                    Boolean tokenSet = false;
                    if (tokenBean != null && tokenBean.getStateCode() == 0 && tokenBean.getData() != null) {
                        tokenSet = true;
                        applyTokenResult();
                    }

                    if (!tokenSet) {
                        showToast(getString(R.string.kdoc_auth_fail));
                        finishDelayed();
                    }

                    break;
                case MSG_REFRESH_TOKEN_MODEL:
                    // refreshAccessToken cleared tokenChecked before sending, so a failed or empty
                    // response leaves it false and sends the user to the login page. A success
                    // also posts MSG_SET_BASE_MODEL.
                    refreshTokenBean = (KdocRefreshTokenBean) msg.obj;
                    if (refreshTokenBean != null && refreshTokenBean.getStateCode() == 0 && refreshTokenBean.getData() != null) {
                        tokenChecked = true;
                        applyTokenResult();
                        handler.sendEmptyMessageDelayed(MSG_SET_BASE_MODEL, 100);
                    }

                    if (!tokenChecked)
                        reloginOnUi();

                    break;
                case MSG_SET_BASE_MODEL:
                    // The refresh and the session check each post this message on success, so
                    // whichever finishes second sees both flags true. Example: the refresh
                    // succeeds first, and its message finds plusMember false and does nothing; the
                    // session check then succeeds, and its message loads the document. Both flags
                    // are reset so a stray repeat does not load again.
                    if (tokenChecked && plusMember) {
                        loadDocumentFlow();
                        tokenChecked = false;
                        plusMember = false;
                    }

                    break;
                case MSG_SET_NAVBAR_VISIBLE:
                    // arg1 holds a View visibility constant from setTitleVisibility.
                    if (topTitleView != null)
                        topTitleView.setVisibility(msg.arg1);

                    break;
                case MSG_DELETE_USER_DATA:
                    // Create-file response. On success the new cloud file id is stored and a link
                    // is requested; on failure the local record is deleted and the activity
                    // closes.
                    createFileBean = (KdocCreateFileBean) msg.obj;
                    Boolean fileCreated = false;
                    if (createFileBean != null && createFileBean.getStateCode() == 0 && createFileBean.getData() != null) {
                        fileCreated = true;
                        // The updateLocalDocInfo arguments follow the getters author, publisher,
                        // edition, language and category. Here the open file id goes into the
                        // edition slot; the link later goes into language and the token's openid
                        // into category.
                        DocDbManager.getInstance(BaseKdocActivity.this).updateLocalDocInfo(docId, docInfo.getAuthor(), docInfo.getPublisher(), createFileBean.getData().getOpen_fileid(), docInfo.getLanguage(), docInfo.getCategory());
                        requestFileLink();
                    }

                    if (!fileCreated)
                        handleLoadError(true);

                    break;
                case MSG_DELETE_CACHE_DATA:
                    // Upload request response. A usable answer starts the PUT on a worker thread;
                    // otherwise the local record is deleted.
                    requestUploadBean = (KdocRequestUploadBean) msg.obj;
                    Boolean uploadReady = false;
                    if (requestUploadBean != null && requestUploadBean.getStateCode() == 0 && requestUploadBean.getData() != null) {
                        uploadReady = true;
                        uploadFileAsync();
                    }

                    if (!uploadReady)
                        handleLoadError(true);

                    break;
                case MSG_CHANGE_SIZE:
                    // Commit response, handled like a create: the file id is stored and a link is
                    // requested.
                    commitUploadBean = (KdocCommitUploadBean) msg.obj;
                    Boolean commitDone = false;
                    if (commitUploadBean != null && commitUploadBean.getStateCode() == 0 && commitUploadBean.getData() != null) {
                        commitDone = true;
                        DocDbManager.getInstance(BaseKdocActivity.this).updateLocalDocInfo(docId, docInfo.getAuthor(), docInfo.getPublisher(), commitUploadBean.getData().getOpen_fileid(), docInfo.getLanguage(), docInfo.getCategory());
                        requestFileLink();
                    }

                    if (!commitDone)
                        handleLoadError(true);

                    break;
                case MSG_INIT_CONTAINER:
                    // An empty link_url counts as failure. The link is stored in the language slot
                    // so routeDocumentAction can reopen it next time without asking the API.
                    fileLinkBean = (KdocFileLinkBean) msg.obj;
                    Boolean linkReady = false;
                    if (fileLinkBean != null && fileLinkBean.getStateCode() == 0 && fileLinkBean.getData() != null && !TextUtils.isEmpty(fileLinkBean.getData().getLink_url())) {
                        linkReady = true;
                        DocDbManager.getInstance(BaseKdocActivity.this).updateLocalDocInfo(docId, docInfo.getAuthor(), docInfo.getPublisher(), docInfo.getEdition(), fileLinkBean.getData().getLink_url(), docInfo.getCategory());
                        // Bridge mode 1 is used when converting or sharing, unless the record
                        // state is 4; in every other case mode 0 is used.
                        loadWebUrl(fileLinkBean.getData().getLink_url(), (exportType != 0 || shareMode) && docRecord.getState() != 4 ? 1 : 0);
                    }

                    if (!linkReady)
                        handleLoadError(true);

                    break;
                case MSG_UPDATE_STORAGE:
                    // Download address from the API. When it is unusable, the cookie-based address
                    // lookup in requestDownloadUrl is tried instead of failing.
                    downloadUrlBean = (KdocDownloadUrlBean) msg.obj;
                    Boolean fileUrlReady = false;
                    if (downloadUrlBean != null && downloadUrlBean.getStateCode() == 0 && downloadUrlBean.getData() != null && !TextUtils.isEmpty(downloadUrlBean.getData().getUrl())) {
                        fileUrlReady = true;
                        downloadFile(downloadUrlBean.getData().getUrl());
                    }

                    if (!fileUrlReady)
                        requestDownloadUrl();

                    break;
                case MSG_UNLOCK_SYNC_DATA:
                    exportInProgress = false;

                    break;
                case MSG_UNLOCK_BACK_DATA:
                    saveInProgress = false;

                    break;
                case MSG_INIT_USER_DATA:
                    // Removes any duplicate still queued, because saveDocument and onFileSave
                    // can both post this message.
                    removeMessages(MSG_INIT_USER_DATA);
                    // Only user-visible saves download the file back. exportState is reset
                    // afterwards so that late callbacks treat the save as finished.
                    if (exportState == ActivityState.BACK || exportState == ActivityState.ACTIVE || exportState == ActivityState.SHARE)
                        requestDownload();

                    exportState = ActivityState.NONE;
                    break;
                case MSG_UNLOCK_CACHE_DATA:
                    convertInProgress = false;

                    break;
                case MSG_UNLOCK_LOAD_DATA:
                    checkDownloadsDone();

                    break;
                default:
                    break;
            }

        }

    };


    /**
     * Result of downloading the edited file back over the local copy: completed reports
     * completion and error reports an error.
     */
    private FileDownloadSampleListener downloadCallback = new FileDownloadSampleListener() {

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onSingleDownloadResult(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onSingleDownloadResult(task, true);
        }

    };

    /**
     * Listener for a PDF returned by the editor. A successful download is stored as a new or
     * updated PDF document.
     */
    private FileDownloadSampleListener pdfDownloadCallback = new FileDownloadSampleListener() {

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onPdfDownloadResult(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onPdfDownloadResult(task, true);
        }

    };

    /**
     * Listener shared by every task of the picture queue set, so it runs once for each page.
     */
    private FileDownloadSampleListener picDownloadCallback = new FileDownloadSampleListener() {

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onPicDownloadResult(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onPicDownloadResult(task, true);
        }

    };

    // Replaces the request headers with the signed ones expected by the API
    private Interceptor signInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Headers.Builder headBuilder = new Headers.Builder();
            long timestamp = System.currentTimeMillis() / 1000;

            headBuilder.add("sys", "android");
            headBuilder.add("timestamp", "" + timestamp);

            try {

                // Looked up by reflection with the timestamp string as its argument. A missing
                // method, a failed call or a null result throws inside the try and is swallowed,
                // and the request then goes out without the state header.
                Method getSecretKeyMethod = NativeUtils.class.getDeclaredMethod("getSafeConfigState", String.class);
                Object secretKeyObj = getSecretKeyMethod.invoke(null, "" + timestamp);
                headBuilder.add("state", secretKeyObj.toString());
            } catch (Exception e) {
            }

            Request modifyRequest = request.newBuilder().headers(headBuilder.build()).build();
            return chain.proceed(modifyRequest);
        }

    };

    /**
     * Observes the whole process, so it fires when the app as a whole leaves the foreground, not
     * when this activity alone stops. It only acts after the editor has loaded.
     */
    private DefaultLifecycleObserver stopObserver = new DefaultLifecycleObserver() {

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);

            if (ready) {

                // A document that is both deleted and dirty is never saved back; onBack and
                // saveDocument apply the same rule.
                if (docRecord.getDeleted() && docRecord.getDirty())
                    return;

                // A BACKSTAGE save asks the editor to save but never downloads the file back and
                // never shows the loading popup.
                saveDocument(ActivityState.BACKSTAGE);
            }
        }

    };


    /**
     * Called from onCreate after initDocument, even when initDocument has already scheduled a
     * finish.
     */
    public abstract void initLayout();


    /**
     * initViews must run first, because initDocument uses topTitleView and may call showToast.
     * When initDocument bails out early, initLayout and bindListeners still run; ready then stays
     * false, so the stop observer and the save paths do nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_kdoc);

        initViews();
        initDocument();
        initLayout();
        bindListeners();
    }

    /**
     * The bridge listener is cleared only if it still points to this activity, so a newer editor
     * activity that registered itself meanwhile keeps its listener.
     */
    @Override
    public void onDestroy() {
        if (JsMessageBridge.getInstance().listener == this) {
            JsMessageBridge.getInstance().setOnKdocListener(null);
        }
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(stopObserver);
    }

    private void bindListeners() {
        topTitleView.setOnTopTitleListener(this);
        registerBackHandler();

        JsMessageBridge.getInstance().setOnKdocListener(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(stopObserver);

        // Registers this Activity with the FileDownloader, which the download methods below
        // also use.
        FileDownloader.setup(this);
        bottomHandleListView.setOnBottomHandleListener(this);

        // Replaces the page's file input with the app's own camera or gallery picker.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Without a callback there is nothing to answer, so the default handling is used.
                if (filePathCallback == null)
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

                fileChooserCallback = filePathCallback;
                showBottomMenu();

                return true;
            }

        });
    }

    /**
     * System back goes through onBack, so it saves exactly as the editor's own back action does.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                onBack(null);
            }
        });
    }


    /**
     * Stamps the token with the current time and stores it as JSON. Only the code-exchange branch
     * shows the success toast and loads the document; the refresh branch leaves loading to
     * MSG_SET_BASE_MODEL.
     */
    private void applyTokenResult() {
        if (tokenBean != null) {

            if (tokenBean.getData() != null) {
                accessToken = tokenBean.getData();
                accessToken.setStamptime(DateUtils.now());
                AppPreferences.setToken(this, new Gson().toJson(accessToken));
                showToast(getString(R.string.kdoc_auth_success));

                loadDocumentFlow();
            }

        } else if (refreshTokenBean != null) {

            if (refreshTokenBean.getData() != null) {
                accessToken = refreshTokenBean.getData();
                accessToken.setStamptime(DateUtils.now());
                AppPreferences.setToken(this, new Gson().toJson(accessToken));
            }
        }
    }

    /**
     * Hides the loading popup, clears the page, applies the stored maximum page count for picture
     * export and chooses how to open the document.
     */
    private void loadDocumentFlow() {
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 100);
        webView.loadUrl(null);

        setExportPicMaxPage(AppPreferences.getMaxPage(this));
        routeDocumentAction();

        setTitleVisibility(View.GONE);
    }

    /**
     * Decision order: a stored cloud id and link reopens the link, a cloud id alone requests a new
     * link, a local file is uploaded, and otherwise an empty file is created. Example: for a new
     * record in state 3, initExportFile has already written the empty template, so the upload path
     * is taken rather than createFile.
     */
    private void routeDocumentAction() {
        if (accessToken == null) {
            return;
        }

        if (TextUtils.isEmpty(docInfo.getCategory())) {
            // Records which account's token the document was opened with. requestDownload later
            // compares this value with the current openid to choose the download API.
            DocDbManager.getInstance(this).updateLocalDocInfo(docId, docInfo.getAuthor(), docInfo.getPublisher(), docInfo.getEdition(), docInfo.getLanguage(), accessToken.getOpenid());
        }

        if (!TextUtils.isEmpty(docInfo.getEdition())) {

            if (!TextUtils.isEmpty(docInfo.getLanguage())) {
                loadWebUrl(docInfo.getLanguage(), (exportType != 0 || shareMode) && docRecord.getState() != 4 ? 1 : 0);
            } else
                requestFileLink();

        } else {

            if (!TextUtils.isEmpty(exportFilePath) && FileUtils2.isExistingFile(exportFilePath)) {
                requestUpload();
            } else {

                // A state-5 record that has neither a cloud id nor a local file cannot be created,
                // so it is deleted and the activity closes.
                if (docRecord.getState() != 5)
                    createFile();
                else {
                    showToast(getString(R.string.kdoc_create_err));
                    deleteDocument();
                    finishDelayed();
                }
            }
        }
    }


    /**
     * Routed through the handler so worker threads can call it too.
     */
    private void setTitleVisibility(int visible) {
        pendingMessage = new Message();
        pendingMessage.what = MSG_SET_NAVBAR_VISIBLE;
        pendingMessage.arg1 = visible;
        handler.sendMessage(pendingMessage);
    }

    /**
     * The login event is posted only on the change from no user to a user while a document is
     * loaded. The local document is then given this user if it has none, and ownership is checked
     * again.
     */
    public void setUserId(String id) {

        if (TextUtils.isEmpty(userId) && docRecord != null)
            postLoginEvent();

        userId = id;
        if (docId > 0)
            DocDbManager.getInstance(BaseKdocActivity.this).assignLocalDocUserIfUnset(docId);

        checkOwnership();
    }

    /**
     * A record whose sync time is null or zero has no owner and is open to anyone. Otherwise the
     * activity closes unless the user row exists and its name equals userId.
     */
    private void checkOwnership() {
        if (docRecord != null && !TextUtils.isEmpty(userId)) {

            if (docRecord.getSyncTime() != null && docRecord.getSyncTime() > 0) {
                localFile = DocDbManager.getInstance(this).findUserById(docRecord.getSyncTime());
                if (localFile == null || !localFile.getName().equals(userId)) {
                    showToast("无权操作！");

                    finish();
                }
            }
        }
    }

    /**
     * The dialogType codes passed here (30000 login, 30001 network, 30002 permission) are the ones
     * onDialogCancelClick and onDialogButtonClick test.
     */
    public void showConfirmDialog(String dialogTitle, String dialogMessage, String leftTitle, String OKTitle, int bgColor, boolean singleButton, int dialogType) {

        runOnUiThread(new PopupRunnable(BaseKdocActivity.this, bgColor, dialogTitle, dialogMessage, leftTitle, OKTitle, dialogType, singleButton));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // XPopup.setPrimaryColor is static, so the colour is set for every popup built
                // after this delay, not only for this dialog.
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800L);
    }

    @Override
    public void onReport(String dialogType) {
        showToast(getString(R.string.kdoc_my_report));
    }

    /**
     * State 6 from the editor marks the document as not synced and clears its flag.
     */
    @Override
    public void onFileStatus(int state) {

        if (state == 6) {
            DocDbManager.getInstance(this).setLocalDocSynced(docId, false);
            DocDbManager.getInstance(BaseKdocActivity.this).setLocalDocFlag(docId, false);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    public final void onDialogCancelClick(int dialogType, String buttonText) {

        // Only the login prompt whose left button reads 放弃, which saveDocument uses for a back
        // save, abandons the document. The same dialog with 取消 does nothing.
        if (dialogType == 30000 && !TextUtils.isEmpty(buttonText) && buttonText.equals("放弃")) {
            abandonDocument();
        }
    }

    public final void onDialogButtonClick(int result) {

        // 30000 opens the login screen: the configured class, or else the class named
        // <package>.activity.QuickLoginActivity; a class that cannot be found is ignored silently.
        // 30002 opens this app's system settings page so the user can grant permissions.
        if (result == 30000) {

            try {

                if (loginActivityClass == null)
                    loginActivityClass = Class.forName(getPackageName() + ".activity.QuickLoginActivity");

                if (loginActivityClass != null) {
                    Intent loginIntent = new Intent(BaseKdocActivity.this, loginActivityClass);
                    startActivity(loginIntent);
                }
            } catch (Exception e) {
            }

        } else if (result == 30002) {

            Intent goSettings = new Intent();
            goSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            Uri uri = Uri.fromParts("package", getPackageName(), null);
            goSettings.setData(uri);
            startActivity(goSettings);
        }
    }

    @Override
    public void onExportPic(JSONArray imagesData) {

        // A null or empty page list is a failed conversion.
        if (imagesData != null && imagesData.length() > 0) {
            downloadPictures(imagesData);

        } else {
            showExportError();
        }
    }

    @Override
    public void onLoaded(Boolean completed) {

        // The 100 ms delay lets the editor settle before ready is set and any share or conversion
        // starts.
        if (completed) {
            handler.sendEmptyMessageDelayed(MSG_DELAY_LOGIN_FINISH, 100);
        }
    }

    @Override
    public void onLogin(String url) {
        // Cookies are cleared first so the login page starts without the old session.
        CookieUtils.clearCookies(this);
        loadLoginPage();
    }

    @Override
    public void onItemSelected(int type) {
        // Set before the picker opens so that the bottom menu's dismissal keeps the file chooser
        // open.
        permissionRequested = true;

        openPicker(type);
    }

    @Override
    public void onBack(String url) {

        // A document that is both deleted and dirty is never saved, so back only closes the
        // activity.
        if (!(docRecord.getDeleted() && docRecord.getDirty()))
            saveDocument(ActivityState.BACK);
        else
            finish();
    }

    @Override
    public void onFileSave(JSONObject jsonData) {

        // Ignored until the editor has loaded, because no save can be in flight before then.
        if (!ready)
            return;

        try {
            // Matching ignores case: a result of "NoChange" or "OK" counts as success, while
            // "error", a missing key or a null object counts as failure.
            if (jsonData == null || !jsonData.has("result") || (!jsonData.getString("result").toLowerCase().equals("nochange") && !jsonData.getString("result").toLowerCase().equals("ok"))) {

                if (exportState == ActivityState.BACK || exportState == ActivityState.ACTIVE || exportState == ActivityState.SHARE)
                    onSaveFailed();

                // On failure the scheduled download back is cancelled and the save lock is
                // released 50 ms later.
                handler.removeMessages(MSG_INIT_USER_DATA);
                exportState = ActivityState.NONE;
                handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 50);

                return;
            }

            // Marked synced for background saves too. A user-visible save downloads the file back
            // at once instead of waiting for the 1500 ms timer.
            DocDbManager.getInstance(BaseKdocActivity.this).setLocalDocSynced(docId, true);
            if (exportState == ActivityState.BACK || exportState == ActivityState.ACTIVE || exportState == ActivityState.SHARE) {
                handler.sendEmptyMessage(MSG_INIT_USER_DATA);
            } else {
                handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 50);
                exportState = ActivityState.NONE;
            }

        } catch (JSONException e) {
            handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 50);
            exportState = ActivityState.NONE;
        }
    }

    @Override
    public void onExportPdf(JSONObject jsonData) {

        try {

            // A missing or empty url is a failed conversion. A JSONException is swallowed without
            // an error toast.
            if (jsonData != null && jsonData.has("url") && !TextUtils.isEmpty(jsonData.getString("url"))) {

                downloadPdf(jsonData.getString("url"));
            } else {

                showExportError();
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void onMeeting(String url) {
        showToast(getString(R.string.kdoc_internal_testing));
    }

    @Override
    public void onFileInfo(JSONObject jsonData) {

        try {

            if (jsonData != null) {

                // Acts when the author or publisher is unknown or the editor reports a different
                // id. The reported id is stored in the author slot and the metadata lookup then
                // fills author and publisher. When the object has no id, getString throws and
                // nothing is stored.
                if (TextUtils.isEmpty(docInfo.getAuthor()) || TextUtils.isEmpty(docInfo.getPublisher()) || (jsonData.has("id") && !docInfo.getAuthor().equals(jsonData.getString("id")))) {

                    DocDbManager.getInstance(this).updateLocalDocInfo(docId, jsonData.getString("id"), docInfo.getPublisher(), docInfo.getEdition(), docInfo.getLanguage(), docInfo.getCategory());
                    fetchFileMetadata();
                }
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onAuth(String url) {

        // Only an authorization redirect with a non-empty code continues. On Android Q and later
        // the session cookies are written again before the code exchange.
        Map params = UrlParams.parseQuery(url);
        if (params != null && params.containsKey("code") && !TextUtils.isEmpty((CharSequence) params.get("code"))) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                syncWpsCookies();

            requestToken((String) params.get("code"));
        }
    }


    public void loadWebUrl(String url, int bridgeMode) {
        webView.loadKdocUrl(url, bridgeMode);
    }

    /**
     * saveDocument calls this and then relies on onFileSave, or on the 1500 ms timer, to continue
     * the save.
     */
    public void stopWebLoading() {
        webView.save();
    }

    public void setWebClientClass(Class webClientClass) {
        webView.setWcls(webClientClass);
    }

    public void setExportPicMaxPage(int maxPage) {
        webView.setExportPicMaxPage(maxPage);
    }

    public void setLoginActivityClass(Class loginClass) {
        loginActivityClass = loginClass;
    }

    public void exportPdfFromWeb() {
        webView.exportPdf();
    }

    /**
     * startConvert always passes 1, 1 and 15.
     */
    public void exportPicFromWeb(int fromIndex, int crop, int offset) {
        webView.exportPic(fromIndex, crop, offset);
    }

    public void deliverFileChooserResult(Uri[] fileResult) {

        // Any exception thrown by the callback is swallowed.
        try {
            if (fileChooserCallback != null)
                fileChooserCallback.onReceiveValue(fileResult);
        } catch (Exception e) {
        }
    }


    /**
     * The event carries the document's path as its key and LOCAL as its storage.
     */
    private void postDocEvent(DocEvent.DocAction action) {
        DocEvent docEvent = new DocEvent();
        docEvent.setAction(action);
        docEvent.setStorage(DocEvent.DocSource.LOCAL);
        docEvent.setKey(docRecord.getPath());

        EventBus.getDefault().post(docEvent);
    }

    private void postLoginEvent() {
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setEvent(LoginEvent.SessionEvent.LOGIN);

        EventBus.getDefault().post(loginEvent);
    }

    /**
     * All API calls share one client with the signing interceptor and 60-second connect, read and
     * write timeouts. The base URL is read from preferences once, when the client is built.
     */
    private void initRetrofit() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(signInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(AppPreferences.getBaseUrl(this))
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient)
                .build();

        apiService = retrofit.create(ApiKdocService.class);
    }

    /**
     * In openPicker, cropEngine is passed to setCompressEngine and compressEngine to
     * setSandboxFileEngine.
     */
    private void initHelpers() {
        shareConfig = new PictureSelectorStyle();
        imageEngine = GlideImageLoader.getInstance();
        cropEngine = new ImageCompressor();
        // Copies a picked content:// item into the app sandbox (Android Q+)
        compressEngine = (context, srcPath, mimeType, call) -> {
            if (call != null) call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType));
        };
        pictureCallback = new PictureResultCallback();
        permissionCallback = new PermissionResultCallback();

        // The crop options are built once and applied again before each picker launch.
        cropOptions = CropOptions.buildCropOptions(this, shareConfig);
        uploadHelper = new CropStarter();
        uploadHelper.setCropOptions(cropOptions);
    }

    /**
     * Example: a record path of abc gives <files>/assets/norsavio/doc/pdf/abc/. Only folders that
     * do not exist yet are prepared.
     */
    private void initPaths() {
        cacheRootDir = getFilesDir().getPath();

        pptxDir = cacheRootDir + "/assets/norsavio/doc/pptx/" + docRecord.getPath() + "/";
        pdfDir = cacheRootDir + "/assets/norsavio/doc/pdf/" + docRecord.getPath() + "/";
        picDir = cacheRootDir + "/assets/norsavio/doc/pic/" + docRecord.getPath() + "/";
        docxDir = cacheRootDir + "/assets/norsavio/doc/docx/" + docRecord.getPath() + "/";
        xlsxDir = cacheRootDir + "/assets/norsavio/doc/xlsx/" + docRecord.getPath() + "/";

        if (!FileUtils2.isExistingDirectory(pptxDir))
            FileUtils2.prepareParentDir(pptxDir);

        if (!FileUtils2.isExistingDirectory(pdfDir))
            FileUtils2.prepareParentDir(pdfDir);

        if (!FileUtils2.isExistingDirectory(picDir))
            FileUtils2.prepareParentDir(picDir);

        if (!FileUtils2.isExistingDirectory(docxDir))
            FileUtils2.prepareParentDir(docxDir);

        if (!FileUtils2.isExistingDirectory(xlsxDir))
            FileUtils2.prepareParentDir(xlsxDir);
    }

    /**
     * Records in states 2, 3, 4 and 5 are accepted. A missing or other record closes the activity
     * without deleting anything, while an unknown exportType deletes the record before closing.
     */
    private void initDocument() {
        docId = getIntent().getLongExtra("docId", 0);
        exportType = getIntent().getIntExtra("exportType", 0);
        saveLogin = getIntent().getBooleanExtra("isSaveLogin", true);
        shareMode = getIntent().getBooleanExtra("isShare", false);

        docRecord = DocDbManager.getInstance(this).findLocalDocById(docId);
        docInfo = DocDbManager.getInstance(this).findLocalDocInfo(docId);

        if (docRecord == null || docInfo == null || (docRecord.getState() != 3 && docRecord.getState() != 2 && docRecord.getState() != 4 && docRecord.getState() != 5)) {
            handleLoadError(false);

            return;
        }

        if (exportType != 0 && exportType != 1 && exportType != 2) {
            handleLoadError(true);

            return;
        }

        // Example: exportType 2 (PDF) on a state-5 record shows the PDF export error and closes
        // without deleting the record.
        if (exportType > 0 && docRecord.getState() == 5 && exportType == 2) {
            showToast(getString(R.string.kdoc_pdf_export_err));
            finishDelayed();

            return;
        }

        // A folder id of zero or less (the recycle bin) is refused before any network setup.
        if (docRecord.getFolderId() == null || docRecord.getFolderId() <= 0) {
            showToast(getString(R.string.kdoc_recycle_err));
            finishDelayed();

            return;
        }

        currentFolder = DocDbManager.getInstance(this).findFolderById(docRecord.getFolderId());
        topTitleView.setAppTitle(getString(R.string.kdoc_cloud_auth));

        // Setup order matters: syncWpsCookies fills wpsSid, which loadStoredToken then tests, and
        // apiService must exist before loadStoredToken can refresh the token.
        checkOwnership();
        initRetrofit();
        initPaths();
        initExportFile();
        initHelpers();
        syncWpsCookies();
        loadStoredToken();
        initPopupItems();
    }

    /**
     * With deleteDoc true, the local record is removed and a DEL event is posted before the
     * activity closes.
     */
    private void handleLoadError(Boolean deleteDoc) {
        showToast(getString(R.string.kdoc_load_err));

        if (deleteDoc)
            deleteDocument();

        finishDelayed();
    }

    private void abandonDocument() {
        // The document is marked unsynced and then moved, and an ABAN event lets other screens
        // update.
        DocDbManager.getInstance(this).setLocalDocSynced(docId, false);
        // Moving the document to folder 0 (the recycle bin) is what abandoning stores.
        DocDbManager.getInstance(this).moveLocalDocToFolder(docId, 0L);

        postDocEvent(DocEvent.DocAction.ABAN);
        finish();
    }

    private void initExportFile() {
        // Example: path p1, name Plan and summary docx give <dir>p1/Plan.docx. An empty summary
        // falls back to the state's default extension.
        exportFilePath = DocPaths.docDirectory(this, docRecord.getState()) + docRecord.getPath() + "/" + docRecord.getName() + (!TextUtils.isEmpty(docInfo.getSummary()) ? ("." + docInfo.getSummary()) : DocPaths.docExtension(docRecord.getState()));
        if (docRecord.getState() == 3) {
            // A new presentation starts from the bundled empty template
            if (!FileUtils2.isExistingFile(exportFilePath)) {
                try {
                    // A failed copy of the template is ignored; routeDocumentAction then finds no
                    // local file and creates an empty cloud file instead.
                    FileUtils2.writeStreamToFile(new File(exportFilePath), getAssets().open("pptx_empty.pptx"), false);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Deletes only the database record and posts DEL; files on disk are left as they are.
     */
    private void deleteDocument() {
        DocDbManager.getInstance(this).deleteLocalDoc(docId);

        postDocEvent(DocEvent.DocAction.DEL);
    }

    private void finishDelayed() {
        // Posted through the handler, so worker threads can call it and a queued toast can appear
        // before the activity closes.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 100);
    }


    private void loadLoginPage() {
        // ready is cleared so saves and conversions stay blocked until the editor page loads again
        // after login.
        ready = false;
        webView.loadUrl(AppPreferences.getAuthorizeUrl(this));
        setTitleVisibility(View.VISIBLE);
    }

    /**
     * Runs on a worker thread, sending the session id as a cookie. A result of "ok" or is_plus
     * true counts as a live session; any other answer or error sends the user to login.
     */
    private void loadWpsSession() {
        plusMember = false;
        wpsSid = AppPreferences.getWpsSid(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each request builds its own parameter map, so other threads cannot replace it
                // before use.
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("cookie", "wps_sid=" + wpsSid);

                try {
                    String jsonData = HttpUtils.get(AppPreferences.getTestingLoginUrl(BaseKdocActivity.this), requestParams);
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if ((jsonObject.has("result") && jsonObject.getString("result").toLowerCase().equals("ok")) || (jsonObject.has("is_plus") && jsonObject.getBoolean("is_plus"))) {
                            plusMember = true;

                            handler.sendEmptyMessageDelayed(MSG_SET_BASE_MODEL, 100);
                        }
                    }
                } catch (HttpException | JSONException e) {
                }

                if (!plusMember)
                    reloginOnUi();
            }

        }).start();
    }

    /**
     * The loading popup stays up until the token response either loads the document or closes the
     * activity.
     */
    private void requestToken(String authCode) {
        showLoadingMessage("授权中...");

        Call<KdocTokenBean> call = apiService.getToken(AppPreferences.getProject(this), authCode);
        enqueueRequest(call, "KDOCTOKEN");
    }

    private void refreshAccessToken() {
        // Cleared first, so only a successful refresh response can set it again.
        tokenChecked = false;

        if (accessToken != null && !TextUtils.isEmpty(accessToken.getRefresh_token())) {
            Call<KdocRefreshTokenBean> call = apiService.refreshToken(AppPreferences.getProject(this), accessToken.getRefresh_token());
            enqueueRequest(call, "KDOCREFRESHTOKEN");
        }
    }

    /**
     * The author slot holds the file id used in the metadata URL. fileid and groupid from the
     * answer are stored as author and publisher, which requestDownloadUrl needs later.
     */
    private void fetchFileMetadata() {
        String metadataUrl = "https://drive.kdocs.cn/api/v5/files/{fileid}/metadata".replace("{fileid}", docInfo.getAuthor());
        wpsSid = AppPreferences.getWpsSid(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("cookie", "wps_sid=" + wpsSid);

                    String jsonData = HttpUtils.get(metadataUrl, requestParams);
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.has("result") && jsonObject.getString("result").toLowerCase().equals("ok")) {

                            JSONObject metaInfo = jsonObject.getJSONObject("fileinfo");
                            if (metaInfo != null && metaInfo.has("fileid") && metaInfo.has("groupid")) {

                                DocDbManager.getInstance(BaseKdocActivity.this).updateLocalDocInfo(docId, metaInfo.getString("fileid"), metaInfo.getString("groupid"), docInfo.getEdition(), docInfo.getLanguage(), docInfo.getCategory());
                            }
                        }
                    }

                } catch (JSONException | HttpException e) {
                }
            }

        }).start();
    }

    /**
     * The new file goes into the parent folder stored in preferences and is named after the record
     * plus the state's default extension.
     */
    private void createFile() {

        if (accessToken == null) {
            return;
        }

        requestParams = new HashMap<>();
        requestParams.put("access_token", accessToken.getAccess_token());
        requestParams.put("open_parentid", AppPreferences.getParentId(this));

        String fileExt = DocPaths.docExtension(docRecord.getState());
        if (!TextUtils.isEmpty(fileExt)) {
            // docExtension includes the leading dot, so ".pptx" is stored as PPTX.
            DocDbManager.getInstance(BaseKdocActivity.this).setLocalDocInfoText(docId, fileExt.toUpperCase().substring(1));
        }

        requestParams.put("file_name", docRecord.getName() + fileExt);
        requestParams.put("add_name_index", "true");

        Call<KdocCreateFileBean> call = apiService.createFile(AppPreferences.getProject(this), requestParams);
        enqueueRequest(call, "KDOCCREATEFILE");
    }

    /**
     * Example: a local path ending in Plan.docx gives DOCX, stored as the document text and sent
     * as the name <record name>.DOCX with the file's size in bytes and its SHA-1.
     */
    private void requestUpload() {

        if (accessToken == null || TextUtils.isEmpty(exportFilePath)) {
            return;
        }

        int dotIndex = exportFilePath.lastIndexOf(".");
        String fileExt = dotIndex > -1 ? exportFilePath.substring(dotIndex + 1) : "";
        if (!TextUtils.isEmpty(fileExt)) {
            fileExt = fileExt.toUpperCase();
            DocDbManager.getInstance(this).setLocalDocInfoText(docId, fileExt);
        }

        uploadFile = new File(exportFilePath);
        if (!uploadFile.exists()) {
            return;
        }

        requestParams = new HashMap<>();
        requestParams.put("access_token", accessToken.getAccess_token());
        requestParams.put("open_parentid", AppPreferences.getParentId(this));
        requestParams.put("size", "" + uploadFile.length());
        requestParams.put("name", docRecord.getName() + "." + fileExt);
        requestParams.put("sha1", FileUtils2.sha1(exportFilePath));

        Call<KdocRequestUploadBean> call = apiService.requestUpload(AppPreferences.getProject(this), requestParams);
        enqueueRequest(call, "KDOCREQUESTUPLOAD");
    }

    private void uploadFileAsync() {

        // Needs the local file and upload information from the request response; otherwise nothing
        // is sent and the flow stops here.
        if (uploadFile == null || requestUploadBean == null || requestUploadBean.getData() == null || requestUploadBean.getData().getUploadinfo() == null)
            return;

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Map<String, String> requestParams = new HashMap<>();

                    if (requestUploadBean.getData().getUploadinfo().getHeaders() != null) {

                        // The headers object is turned into JSON so that each entry can be copied
                        // as a string header of the PUT.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(requestUploadBean.getData().getUploadinfo().getHeaders()));
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String keyStr = iterator.next();
                            String keyVal = jsonObject.getString(keyStr);

                            requestParams.put(keyStr, keyVal);
                        }
                    }

                    // The returned ticket carries the sha1 and etag that the commit step must
                    // send.
                    uploadTicket = HttpUtils.upload(requestUploadBean.getData().getUploadinfo().getPut_auth().getUpload_url(), requestParams, uploadFile);
                    boolean dataReady = uploadTicket != null;
                    if (dataReady) {
                        commitUploadFile();
                    }

                    // A null ticket and any exception in this thread both report the load
                    // error.
                    if (!dataReady)
                        handleLoadError(true);

                } catch (Exception e) {
                    handleLoadError(true);
                }
            }

        }).start();
    }

    /**
     * Sends the same name and size as the upload request, but takes sha1 and etag from the upload
     * ticket.
     */
    private void commitUploadFile() {

        if (accessToken == null || uploadTicket == null || uploadFile == null || TextUtils.isEmpty(exportFilePath)) {
            return;
        }

        int dotIndex = exportFilePath.lastIndexOf(".");
        String fileExt = dotIndex > -1 ? exportFilePath.substring(dotIndex + 1) : "";
        if (!TextUtils.isEmpty(fileExt))
            fileExt = fileExt.toUpperCase();

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", accessToken.getAccess_token());
        requestParams.put("open_parentid", AppPreferences.getParentId(this));
        requestParams.put("size", "" + uploadFile.length());
        requestParams.put("name", docRecord.getName() + "." + fileExt);
        requestParams.put("sha1", uploadTicket.sha1);
        requestParams.put("etag", uploadTicket.etag);

        Call<KdocCommitUploadBean> call = apiService.commitUpload(AppPreferences.getProject(this), requestParams);
        enqueueRequest(call, "KDOCCOMMITUPLOAD");
    }

    /**
     * Asks for a write link with period 0 for the stored cloud file id. Without that id no request
     * is made.
     */
    private void requestFileLink() {

        if (accessToken == null || TextUtils.isEmpty(docInfo.getEdition())) {
            return;
        }

        requestParams = new HashMap<>();
        requestParams.put("access_token", accessToken.getAccess_token());
        requestParams.put("open_fileid", docInfo.getEdition());
        requestParams.put("permission", "write");
        requestParams.put("period", "0");

        Call<KdocFileLinkBean> call = apiService.getFileLink(AppPreferences.getProject(this), requestParams);
        enqueueRequest(call, "KDOCFILELINK");
    }

    /**
     * Protected so subclasses can trigger a download. The 800 ms lock drops repeated calls, and
     * the BACK and SHARE states set what onFileSaved does once the file is back.
     */
    protected void requestDownload() {

        if (accessToken == null || exportInProgress) {
            return;
        }

        if (exportState == ActivityState.BACK)
            finishAfterSave = true;

        if (exportState == ActivityState.SHARE)
            shareAfterSave = true;

        exportInProgress = true;
        // A document opened under the current account uses the token-based download API; any other
        // document uses the cookie-based lookup.
        if (docInfo.getCategory().equals(accessToken.getOpenid())) {
            requestParams = new HashMap<>();
            requestParams.put("access_token", accessToken.getAccess_token());
            requestParams.put("open_fileid", docInfo.getEdition());

            Call<KdocDownloadUrlBean> call = apiService.getDownloadUrl(AppPreferences.getProject(this), requestParams);
            enqueueRequest(call, "KDOCDOWNLOADURL");
        } else {

            requestDownloadUrl();
        }

        handler.sendEmptyMessageDelayed(MSG_UNLOCK_SYNC_DATA, 800);
    }

    /**
     * Needs the group id (publisher) and file id (author) that fetchFileMetadata stores. Without
     * them the save is reported as failed.
     */
    private void requestDownloadUrl() {

        if (TextUtils.isEmpty(docInfo.getPublisher()) || TextUtils.isEmpty(docInfo.getAuthor())) {
            onSaveFailed();

            return;
        }

        wpsSid = AppPreferences.getWpsSid(this);
        // The address is fetched on a worker thread with the session cookie. A missing url or any
        // exception reports the save as failed.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String downloadUrl = "https://drive.kdocs.cn/api/v5/groups/{groupid}/files/{fileid}/download".replace("{groupid}", docInfo.getPublisher())
                            .replace("{fileid}", docInfo.getAuthor()) + "?support_checksums=md5,sha1,sha224,sha256,sha384,sha512";

                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("cookie", "wps_sid=" + wpsSid);

                    String jsonData = HttpUtils.get(downloadUrl, requestParams);

                    boolean urlReady = false;
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))) {

                            urlReady = true;
                            downloadFile(jsonObject.getString("url"));
                        }
                    }

                    if (!urlReady)
                        onSaveFailed();

                } catch (Exception e) {
                    onSaveFailed();
                }
            }

        }).start();
    }

    /**
     * The download target is <dir><path><ext>, next to the document's folder rather than inside
     * it; onFileSaved copies it over exportFilePath. Example: path p1 with summary docx downloads
     * to <dir>p1.docx.
     */
    private void downloadFile(String downloadUrl) {

        if (TextUtils.isEmpty(downloadUrl)) {
            onSaveFailed();

            return;
        }

        String destPath = DocPaths.docDirectory(this, docRecord.getState()) + docRecord.getPath() + (!TextUtils.isEmpty(docInfo.getSummary()) ? ("." + docInfo.getSummary()) : DocPaths.docExtension(docRecord.getState()));
        if (FileUtils2.isExistingFile(destPath))
            FileUtils2.deleteRecursively(destPath);

        // Accept-Encoding identity asks for an uncompressed body, so the saved bytes match the
        // file itself.
        FileDownloader.getImpl().create(downloadUrl).addHeader("Accept-Encoding", "identity").setPath(destPath).setListener(downloadCallback).start();
    }

    private void downloadPdf(String pdfUrl) {

        if (TextUtils.isEmpty(pdfUrl)) {
            return;
        }

        // Each PDF gets a freshly generated name, so earlier PDFs in pdfDir are not overwritten.
        String fileName = ConfigUtils.generateId("PDF") + ".PDF";
        FileDownloader.getImpl().create(pdfUrl).addHeader("Accept-Encoding", "identity").setPath(pdfDir + fileName).setListener(pdfDownloadCallback).start();
    }

    /**
     * Queues one download per page URL. Pages are named <prefix>-<n>.JPG with n counting from 1,
     * for example prefix-1.JPG and prefix-2.JPG, and start in the HANDLING state.
     */
    private void downloadPictures(JSONArray imagesData) {

        if (imagesData == null || imagesData.length() <= 0)
            return;

        List<BaseDownloadTask> downTasks = new ArrayList<>();
        String fileName = ConfigUtils.generateId("KDOC");

        JSONObject jsonObject;
        pageStatusMap = new HashMap<>();
        pageNames = new ArrayList<>();

        // Pages without a url are skipped but keep their index in the name. Example: with the
        // second of three pages missing, the names are <id>-1.JPG and <id>-3.JPG. A malformed
        // entry stops the loop, keeping the pages queued so far.
        for (int i = 0, size = imagesData.length(); i < size; i++) {

            try {
                jsonObject = imagesData.getJSONObject(i);

                if (jsonObject == null || !jsonObject.has("url") || TextUtils.isEmpty(jsonObject.getString("url"))) {
                    continue;
                }

                String newFileName = fileName + "-" + (i + 1) + ".JPG";
                pageStatusMap.put(newFileName, TaskResult.HANDLING);
                pageNames.add(newFileName);
                downTasks.add(FileDownloader.getImpl().create(jsonObject.getString("url")).addHeader("Accept-Encoding", "identity").setPath(picDir + newFileName));

            } catch (JSONException e) {

                break;
            }
        }

        if (downTasks.size() == 0) {
            showExportError();

            return;
        }

        // Progress callbacks are turned off and each task is retried once; the listener then
        // reports each page's result.
        FileDownloadQueueSet downloader = new FileDownloadQueueSet(picDownloadCallback);
        downloader.disableCallbackProgressTimes();
        downloader.setAutoRetryTimes(1);
        downloader.downloadTogether(downTasks);
        downloader.start();
    }


    /**
     * Failures are routed by tag: token failures close the activity, a refresh failure goes to
     * login, link failures close without deleting, create and upload failures delete the record,
     * and a download address failure falls back to the cookie lookup. An empty tag shows the load
     * failure and closes.
     */
    private void enqueueRequest(Call call, String requestTag) {
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {

                if (!TextUtils.isEmpty(requestTag)) {

                    if (requestTag.equals("KDOCTOKEN")) {
                        showToast(getString(R.string.kdoc_auth_fail));
                        finishDelayed();

                    } else if (requestTag.equals("KDOCREFRESHTOKEN")) {
                        reloginOnUi();

                    } else if (requestTag.equals("KDOCCREATEFILE")) {
                        handleLoadError(true);

                    } else if (requestTag.equals("KDOCFILELINK")) {
                        handleLoadError(false);

                    } else if (requestTag.equals("KDOCREQUESTUPLOAD")) {
                        handleLoadError(true);

                    } else if (requestTag.equals("KDOCCOMMITUPLOAD")) {
                        handleLoadError(true);

                    } else if (requestTag.equals("KDOCDOWNLOADURL")) {
                        requestDownloadUrl();
                    }

                } else {

                    showLoadFailAndFinish();
                }
            }

            @Override
            public void onResponse(Call call, retrofit2.Response response) {

                // An HTTP error status is handled like a network failure, with a null throwable.
                if (response == null || !response.isSuccessful()) {
                    onFailure(call, null);

                    return;
                }

                pendingMessage = new Message();
                pendingMessage.obj = response.body();
                // The body's type picks the handler code. A null or unknown body leaves what at 0,
                // which the handler's default case drops.
                if (response.body() instanceof KdocTokenBean) {
                    pendingMessage.what = MSG_AUTH_TOKEN_MODEL;
                } else if (response.body() instanceof KdocRefreshTokenBean) {
                    pendingMessage.what = MSG_REFRESH_TOKEN_MODEL;
                } else if (response.body() instanceof KdocCreateFileBean) {
                    pendingMessage.what = MSG_DELETE_USER_DATA;
                } else if (response.body() instanceof KdocFileLinkBean) {
                    pendingMessage.what = MSG_INIT_CONTAINER;
                } else if (response.body() instanceof KdocRequestUploadBean) {
                    pendingMessage.what = MSG_DELETE_CACHE_DATA;
                } else if (response.body() instanceof KdocCommitUploadBean) {
                    pendingMessage.what = MSG_CHANGE_SIZE;
                } else if (response.body() instanceof KdocDownloadUrlBean) {
                    pendingMessage.what = MSG_UPDATE_STORAGE;
                }

                handler.sendMessage(pendingMessage);
            }

        });
    }

    /**
     * Callable from worker threads; it hides the loading popup, clears cookies and reloads the
     * login page on the main thread.
     */
    private void reloginOnUi() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 100);

                CookieUtils.clearCookies(BaseKdocActivity.this);
                loadLoginPage();
            }

        });
    }

    private void initViews() {
        topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
        webView = (KdocWebView) findViewById(R.id.webKdoc);

        // The loading popup cannot be closed by back or by touching outside it.
        loadingPopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);
        shareDocView = new ShareDocView(this);
        bottomHandleListView = new BottomHandleListView(this);
        permissionView = new PermissionView(this);
    }

    private void showLoadingMessage(String message) {

        // The title is always updated, so a popup that is already showing changes its text.
        if (loadingPopup != null) {
            loadingPopup.setTitle(TextUtils.isEmpty(message) ? "" : message);
        }

        // Only acts when the popup reports isDismiss() true, that is when it is not showing.
        dismissLoadingPopupDelayed();
    }

    /**
     * The show call is posted through the handler 10 ms later, so this can be called from any
     * thread.
     */
    private void dismissLoadingPopupDelayed() {

        if (loadingPopup != null && loadingPopup.isDismiss()) {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingPopup.show();
                }

            }, 10);
        }
    }

    /**
     * Only a showing popup is dismissed, 100 ms later, which keeps rapid show and hide requests
     * from interfering.
     */
    private void dismissLoadingPopup() {

        if (loadingPopup != null && loadingPopup.isShow()) {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingPopup.dismiss();
                }

            }, 100);
        }
    }

    /**
     * openPicker treats tag 1 as the camera and any other tag as the gallery.
     */
    private void initPopupItems() {
        popupItems = new ArrayList<>();
        Map<String, Object> popupItem1 = new HashMap<>();
        popupItem1.put("name", "拍照");
        popupItem1.put("tag", 1);
        popupItems.add(popupItem1);

        Map<String, Object> popupItem2 = new HashMap<>();
        popupItem2.put("name", "从相册选择");
        popupItem2.put("tag", 2);
        popupItems.add(popupItem2);
    }

    private void dismissBasePopup() {

        if (basePopup != null && basePopup.isShow()) {
            basePopup.dismiss();
        }
    }

    /**
     * Re-applies the crop options before each launch. The camera path shows an explanation panel
     * when the camera permission is missing; the gallery path opens a single-choice picker that
     * skips cropping for GIF and WEBP.
     */
    private void openPicker(int type) {

        uploadHelper.setCropOptions(cropOptions);

        if (type == 1) {

            permissionView.setTitleAndHint("相机权限」使用说明", "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。");
            cameraPermissionPending = true;

            if (ContextCompat.checkSelfPermission(BaseKdocActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {

                // Show the permission explanation while the system dialog is open
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The panel appears only if the permission was not denied within 280 ms;
                        // onDenied clears the flag.
                        if (cameraPermissionPending)
                            basePopup = new XPopup.Builder(BaseKdocActivity.this).isDestroyOnDismiss(true).popupAnimation(PopupAnimation.TranslateFromTop).asCustom(permissionView).show();
                    }

                }, 280);
            }

            PictureSelector.create(BaseKdocActivity.this).openCamera(SelectMimeType.ofImage()).setCropEngine(uploadHelper).setCompressEngine(cropEngine).setSandboxFileEngine(compressEngine).setPermissionDeniedListener(permissionCallback).forResult(pictureCallback);
        } else {

            PictureSelector.create(BaseKdocActivity.this).openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(shareConfig).setCropEngine(uploadHelper).setImageEngine(imageEngine).setCompressEngine(cropEngine).setSandboxFileEngine(compressEngine).isPreviewFullScreenMode(true).setSelectionMode(SelectModeConfig.SINGLE).isFastSlidingSelect(true).isPageSyncAlbumCount(true).isDisplayCamera(true)
                    .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP()).isMaxSelectEnabledMask(true).isPreviewImage(true).isPreviewZoomEffect(true).isPreviewVideo(true).isDirectReturnSingle(true).isOpenClickSound(false).forResult(pictureCallback);
        }
    }

    /**
     * A stored session id plus access and refresh tokens lead to the parallel refresh and session
     * check; anything less opens the login page.
     */
    private void loadStoredToken() {
        String storedToken = AppPreferences.getToken(this);
        if (!TextUtils.isEmpty(storedToken)) {
            accessToken = new Gson().fromJson(storedToken, AccessTokenBean.class);
        }

        if (!TextUtils.isEmpty(wpsSid) && accessToken != null && !TextUtils.isEmpty(accessToken.getAccess_token()) && !TextUtils.isEmpty(accessToken.getRefresh_token())) {
            showLoadingMessage("授权检测中...");

            refreshAccessToken();
            loadWpsSession();
        } else
            loadLoginPage();
    }

    /**
     * Writes the session id as a cookie for each service host. On Android Q and later, secure
     * SameSite=None copies are added for the https origins so they also reach cross-site requests.
     */
    private void syncWpsCookies() {
        wpsSid = AppPreferences.getWpsSid(this);
        if (TextUtils.isEmpty(wpsSid))
            return;

        CookieUtils.setCookie(this, "ksord.com", "wps_sid=" + wpsSid, true);
        CookieUtils.setCookie(this, "openapi.wps.cn", "wps_sid=" + wpsSid, false);
        CookieUtils.setCookie(this, "kdocs.cn", "wps_sid=" + wpsSid, false);
        CookieUtils.setCookie(this, "www.kdocs.cn", "wps_sid=" + wpsSid, false);
        CookieUtils.setCookie(this, "wps.cn", "wps_sid=" + wpsSid, false);
        CookieUtils.setCookie(this, "www.wps.cn", "wps_sid=" + wpsSid, false);
        CookieUtils.setCookie(this, "wpscdn.cn", "wps_sid=" + wpsSid, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CookieUtils.setCookie(this, "https://ksord.com", "wps_sid=" + wpsSid + "; SameSite=None; Secure", true);
            CookieUtils.setCookie(this, "https://openapi.wps.cn", "wps_sid=" + wpsSid + "; SameSite=None; Secure", false);
            CookieUtils.setCookie(this, "https://kdocs.cn", "wps_sid=" + wpsSid + "; SameSite=None; Secure", false);
            CookieUtils.setCookie(this, "https://www.kdocs.cn", "wps_sid=" + wpsSid + "; SameSite=None; Secure", false);
            CookieUtils.setCookie(this, "https://wps.cn", "wps_sid=" + wpsSid + "; SameSite=None; Secure", false);
            CookieUtils.setCookie(this, "https://www.wps.cn", "wps_sid=" + wpsSid + "; SameSite=None; Secure", false);
            CookieUtils.setCookie(this, "https://wpscdn.cn", "wps_sid=" + wpsSid + "; SameSite=None; Secure", false);
        }
    }

    /**
     * Only PDF and PIC are accepted, and only after the editor is ready. The lock lasts 3000 ms,
     * so a second request within that time is dropped.
     */
    private void startConvert(ExportFormat format) {
        if (!ready || (format != ExportFormat.PDF && format != ExportFormat.PIC) || convertInProgress) {
            return;
        }

        convertInProgress = true;
        showLoadingMessage(exportType != 0 ? "转换中..." : "导出中...");

        if (format == ExportFormat.PDF) {
            exportPdfFromWeb();

        } else {
            exportPicFromWeb(1, 1, 15);
        }

        handler.sendEmptyMessageDelayed(MSG_UNLOCK_CACHE_DATA, 3000);
    }

    /**
     * Cleared by onDenied, so the camera explanation panel is not shown after the permission has
     * been denied.
     */
    private Boolean cameraPermissionPending = true;

    private void showToast(final String message) {
        // Empty messages are skipped; the toast itself is shown on the UI thread.
        if (TextUtils.isEmpty(message))
            return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtils.show(BaseKdocActivity.this, message);
            }

        });
    }

    private void showShareDialog() {
        // Acts only if shareAfterSave is set at call time. The file is checked again 150 ms later,
        // when the share panel is built.
        if (!shareAfterSave)
            return;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (FileUtils2.isExistingFile(exportFilePath)) {

                    shareDocView.setFilePath(exportFilePath);
                    new XPopup.Builder(BaseKdocActivity.this).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareDocView).show();
                }
            }

        }, 150);
    }

    private void showLoadFailAndFinish() {
        showToast(getString(R.string.kdoc_load_fail));

        finishDelayed();
    }

    /**
     * Releases the conversion lock and hides the loading popup 50 ms later. In convert mode the
     * activity also closes.
     */
    private void showExportError() {
        handler.sendEmptyMessageDelayed(MSG_UNLOCK_CACHE_DATA, 50);
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50);

        showToast(getString(exportType != 0 ? R.string.kdoc_convert_err : R.string.kdoc_export_err));
        if (exportType != 0)
            finishDelayed();
    }

    /**
     * When the menu closes without a choice, the file chooser receives null so the page's input is
     * released. The flag is then reset for the next menu.
     */
    private void showBottomMenu() {

        bottomHandleListView.setHandleList(popupItems);
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {

            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                if (!permissionRequested)
                    deliverFileChooserResult(null);

                permissionRequested = false;
            }

        }).asCustom(bottomHandleListView).show();
    }

    /**
     * Runs after each page result. The merge starts only once no page is still HANDLING; failed
     * pages are left out.
     */
    private void checkDownloadsDone() {
        if (pageStatusMap == null || pageStatusMap.size() == 0 || pageNames == null || pageNames.size() == 0)
            return;

        Boolean allDone = true;
        for (String key : pageStatusMap.keySet()) {

            if (pageStatusMap.get(key) == TaskResult.HANDLING) {
                allDone = false;
                break;
            }
        }

        if (allDone) {
            // Several page results can queue this message within 50 ms of each other; removing the
            // rest makes the merge run once.
            handler.removeMessages(MSG_UNLOCK_LOAD_DATA);

            mergePictures();
        }
    }

    // Stitches the downloaded page images vertically into one picture
    private void mergePictures() {
        if (pageStatusMap == null || pageStatusMap.size() == 0 || pageNames == null || pageNames.size() == 0)
            return;

        Bitmap currentBitmap;
        String filePath, destPath, fileName = "";
        List<Bitmap> imagesBitmap = new ArrayList<>();

        for (String key : pageNames) {

            if (pageStatusMap.containsKey(key) && pageStatusMap.get(key) == TaskResult.SUCCESS) {

                filePath = picDir + key;
                if (TextUtils.isEmpty(fileName)) {
                    // The merged file's name is the first successful page's name cut at its last
                    // "-"; for example <id>-3.JPG gives <id>, saved as <id>.JPG.
                    int sepPos = key.lastIndexOf("-");

                    if (sepPos > -1)
                        fileName = key.substring(0, sepPos);
                }

                if (FileUtils2.isExistingFile(filePath)) {
                    currentBitmap = BitmapFactory.decodeFile(filePath);
                    if (currentBitmap != null) {
                        imagesBitmap.add(currentBitmap);
                        // Each page file is deleted once it has been decoded, so only the merged
                        // picture stays in picDir.
                        FileUtils2.deleteRecursively(filePath);
                    }
                }
            }
        }

        if (imagesBitmap.size() == 0) {
            showExportError();

            return;
        }

        destPath = picDir + fileName + ".JPG";

        // A single decoded page is saved as it is, without drawing a canvas.
        if (imagesBitmap.size() == 1) {

            if (FileUtils2.saveBitmap(destPath, imagesBitmap.get(0)))
                saveExportedFile(destPath);
            else
                showExportError();

        } else {
            // Example: pages of 1080x1920 and 1000x1500 give a 1080x3420 bitmap, with the pages
            // stacked from the top at x = 0.
            int maxWidth = 0;
            int totalHeight = 0;

            int size = imagesBitmap.size();
            for (int i = 0; i < size; i++) {
                if (imagesBitmap.get(i) != null) {
                    if (maxWidth < imagesBitmap.get(i).getWidth())
                        maxWidth = imagesBitmap.get(i).getWidth();

                    totalHeight += imagesBitmap.get(i).getHeight();
                }
            }

            Bitmap destBitmap = Bitmap.createBitmap(maxWidth, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);

            int currentHeight = 0;
            for (int i = 0; i < size; i++) {
                if (imagesBitmap.get(i) != null) {
                    canvas.drawBitmap(imagesBitmap.get(i), 0, currentHeight, null);
                    currentHeight += imagesBitmap.get(i).getHeight();
                }
            }

            canvas.save();
            canvas.restore();

            if (FileUtils2.saveBitmap(destPath, destBitmap))
                saveExportedFile(destPath);
            else
                showExportError();
        }
    }

    /**
     * Entry point for every save. Interactive saves with saveLogin require a network connection
     * (dialog 30001) and an owner or user id (dialog 30000); the back save's dialog offers 放弃,
     * which abandons the document.
     */
    private void saveDocument(ActivityState state) {

        if (!ready)
            return;

        if (saveLogin && (state == ActivityState.BACK || state == ActivityState.ACTIVE || state == ActivityState.SHARE)) {

            if (!NetworkUtils.isConnected(BaseKdocActivity.this)) {

                showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, 30001);

                return;
            }

            if ((docRecord.getSyncTime() == null || docRecord.getSyncTime() <= 0) && TextUtils.isEmpty(userId)) {
                showConfirmDialog("登录提醒", "您未登录，请登录进行保存", state == ActivityState.BACK ? "放弃" : "取消", "去登录", Color.parseColor("#282828"), false, 30000);

                return;
            }
        }

        // Cleared so that the intents of an earlier save do not carry over to this one.
        finishAfterSave = shareAfterSave = false;
        if (docRecord.getDeleted() && docRecord.getDirty()) {

            // A share of a deleted and dirty document skips saving and offers the local file
            // directly, setting the flag only for the duration of the check in showShareDialog.
            if (state == ActivityState.SHARE) {
                shareAfterSave = true;
                showShareDialog();
                shareAfterSave = false;
            }

            return;
        }

        if (saveInProgress) {
            return;
        }

        saveInProgress = true;

        if (state == ActivityState.BACK || state == ActivityState.ACTIVE || state == ActivityState.SHARE)
            showLoadingMessage("保存中...");

        exportState = state;

        // For a live document the editor is asked to save first, and the download back is
        // scheduled 1500 ms later; onFileSave can cancel or advance it.
        if (!docRecord.getDeleted()) {
            stopWebLoading();
            handler.sendEmptyMessageDelayed(MSG_INIT_USER_DATA, 1500);
        } else {

            // A deleted document is not saved by the editor; interactive states download straight
            // away, while a background save only releases its lock.
            if (state == ActivityState.BACK || state == ActivityState.ACTIVE || state == ActivityState.SHARE)
                handler.sendEmptyMessage(MSG_INIT_USER_DATA);
            else {
                handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 50);
                exportState = ActivityState.NONE;
            }
        }

        // A fallback unlock after 3000 ms, in case no result reaches onFileSave or the download
        // step.
        handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 3000);
    }

    private void saveExportedFile(String cacheFilePath) {

        if (TextUtils.isEmpty(cacheFilePath) || !FileUtils2.isExistingFile(cacheFilePath)) {
            return;
        }

        boolean handleReady = false;
        String fileName = "", fileType = "";

        // Example: <dir>/PDF123.PDF gives the name PDF123 and the type PDF. A path without an
        // extension after its last "/" is treated as an export error.
        int slashIndex = cacheFilePath.lastIndexOf("/"), dotIndex = cacheFilePath.lastIndexOf(".");
        if (slashIndex > -1 && dotIndex > slashIndex) {
            fileName = cacheFilePath.substring(slashIndex + 1, dotIndex);
            fileType = cacheFilePath.substring(dotIndex + 1);
        }

        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileType)) {
            showExportError();

            return;
        }

        fileType = fileType.toUpperCase();

        boolean docCreated = false;
        // State 5 is used for PDF files and 6 for pictures. An existing document with the same
        // name and state is updated instead of being duplicated.
        NorsavioLocalDoc localDoc = DocDbManager.getInstance(this).findLocalDocByNameAndType(fileName, ("." + fileType).equals(".PDF") ? 5 : 6);
        if (localDoc == null) {
            docCreated = true;

            long docId = DocDbManager.getInstance(BaseKdocActivity.this).createCloudDoc(ConfigUtils.generateId(("." + fileType).equals(".PDF") ? "PDF" : "DRAW"), fileName, ("." + fileType).equals(".PDF") ? 5 : 6, docRecord.getFolderId());
            localDoc = DocDbManager.getInstance(BaseKdocActivity.this).findLocalDocById(docId);
        }

        if (localDoc != null) {

            // The copy lands in the target document's own folder as <name>.<type>, replacing any
            // older file there.
            String destPath = cacheRootDir + (("." + fileType).equals(".PDF") ? "/assets/norsavio/doc/pdf/" : "/assets/norsavio/doc/pic/");
            destPath += localDoc.getPath() + "/";

            if (!FileUtils2.isExistingDirectory(destPath)) {
                FileUtils2.prepareParentDir(destPath);
            }

            destPath += (localDoc.getName() + "." + fileType);
            if (FileUtils2.isExistingFile(destPath))
                FileUtils2.deleteRecursively(destPath);

            FileUtils2.copyFile(cacheFilePath, destPath);
            // The new document goes into the source document's folder.
            DocDbManager.getInstance(this).moveLocalDocToFolder(localDoc.getId(), docRecord.getFolderId());
            DocDbManager.getInstance(this).setLocalDocInfoText(localDoc.getId(), fileType);
            DocDbManager.getInstance(this).setLocalDocSynced(localDoc.getId(), true);
            DocDbManager.getInstance(this).setLocalDocFlag(localDoc.getId(), true);

            DocEvent docEvent = new DocEvent();
            docEvent.setAction(docCreated ? DocEvent.DocAction.INSERT : DocEvent.DocAction.UPDATE);
            docEvent.setStorage(DocEvent.DocSource.LOCAL);
            docEvent.setKey(localDoc.getPath());
            EventBus.getDefault().post(docEvent);

            handleReady = true;
        }

        // On success the conversion lock and loading popup are cleared after 50 ms; in convert
        // mode the activity then closes.
        if (handleReady) {
            handler.sendEmptyMessageDelayed(MSG_UNLOCK_CACHE_DATA, 50);
            handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50);

            showToast(getString(exportType != 0 ? R.string.kdoc_convert_success : R.string.kdoc_export_success));
            if (exportType != 0)
                finishDelayed();
        } else {
            showExportError();
        }
    }

    /**
     * A completed download counts only if the target file exists on disk.
     */
    private void onSingleDownloadResult(BaseDownloadTask downloadTask, Boolean hasError) {

        if (downloadTask != null) {

            if (hasError) {
                onSaveFailed();

            } else {

                if (!TextUtils.isEmpty(downloadTask.getTargetFilePath()) && FileUtils2.isExistingFile(downloadTask.getTargetFilePath())) {
                    onFileSaved();
                } else {
                    onSaveFailed();
                }
            }
        }
    }

    /**
     * Clears the after-save intents and releases the save lock. In share mode the load failure is
     * shown and the activity closes instead of the save failure toast.
     */
    private void onSaveFailed() {
        finishAfterSave = shareAfterSave = false;
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50);
        handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 50);

        if (!shareMode)
            showToast(getString(R.string.kdoc_save_fail));
        else
            showLoadFailAndFinish();
    }

    private void onPdfDownloadResult(BaseDownloadTask downloadTask, Boolean hasError) {

        if (downloadTask != null) {

            if (hasError) {
                showExportError();

            } else if (!TextUtils.isEmpty(downloadTask.getTargetFilePath()) && FileUtils2.isExistingFile(downloadTask.getTargetFilePath())) {
                saveExportedFile(downloadTask.getTargetFilePath());
            } else
                showExportError();
        }
    }

    /**
     * The key is the file name after the last "/", which matches the names stored by
     * downloadPictures. Each result, success or failure, schedules a completion check.
     */
    private void onPicDownloadResult(BaseDownloadTask downloadTask, Boolean hasError) {

        if (downloadTask != null && !TextUtils.isEmpty(downloadTask.getTargetFilePath())) {

            int sepPos = downloadTask.getTargetFilePath().lastIndexOf("/");
            if (sepPos > -1) {
                String fileName = downloadTask.getTargetFilePath().substring(sepPos + 1);
                if (!hasError && FileUtils2.isExistingFile(downloadTask.getTargetFilePath())) {
                    if (pageStatusMap != null)
                        pageStatusMap.put(fileName, TaskResult.SUCCESS);

                } else {
                    if (pageStatusMap != null)
                        pageStatusMap.put(fileName, TaskResult.FAIL);
                }
            }

            handler.sendEmptyMessageDelayed(MSG_UNLOCK_LOAD_DATA, 50);
        }
    }

    /**
     * Copies the downloaded file over exportFilePath, marks the document synced and flagged, then
     * closes or shares as recorded and posts UPDATE.
     */
    private void onFileSaved() {
        String cacheFilePath = DocPaths.docDirectory(this, docRecord.getState()) + docRecord.getPath() + (!TextUtils.isEmpty(docInfo.getSummary()) ? ("." + docInfo.getSummary()) : DocPaths.docExtension(docRecord.getState()));

        if (FileUtils2.isExistingFile(exportFilePath))
            FileUtils2.deleteRecursively(exportFilePath);

        FileUtils2.copyFile(cacheFilePath, exportFilePath);

        DocDbManager.getInstance(this).setLocalDocSynced(docId, true);
        DocDbManager.getInstance(this).setLocalDocFlag(docId, true);

        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50);
        handler.sendEmptyMessageDelayed(MSG_UNLOCK_BACK_DATA, 50);

        if (finishAfterSave) {
            finishDelayed();

            finishAfterSave = false;
        }

        if (shareAfterSave) {
            showShareDialog();

            shareAfterSave = false;
        }

        postDocEvent(DocEvent.DocAction.UPDATE);
    }


    public class PictureResultCallback implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            dismissBasePopup();

            String mediaPath;
            boolean hasResult = false;
            if (result != null && result.size() > 0) {

                for (LocalMedia localMedia : result) {

                    mediaPath = "";
                    if (localMedia != null) {
                        // Path preference: the cropped path, then the real path, then the path;
                        // the first non-empty one is used.
                        if (!TextUtils.isEmpty(localMedia.getCutPath())) {
                            mediaPath = localMedia.getCutPath();
                        } else if (!TextUtils.isEmpty(localMedia.getRealPath())) {
                            mediaPath = localMedia.getRealPath();
                        } else if (!TextUtils.isEmpty(localMedia.getPath())) {
                            mediaPath = localMedia.getPath();
                        }
                    }

                    if (!TextUtils.isEmpty(mediaPath)) {
                        hasResult = true;

                        deliverFileChooserResult(new Uri[]{mediaPath.toLowerCase().startsWith("content://") ? Uri.parse(mediaPath) : Uri.fromFile(new File(mediaPath))});
                    }
                }
            }

            // Without any usable path the chooser receives null, so the page is not left waiting.
            if (!hasResult)
                deliverFileChooserResult(null);
        }

        @Override
        public void onCancel() {
            dismissBasePopup();
            deliverFileChooserResult(null);
        }

    }

    /**
     * Names the missing permission in the dialog: camera first, then record audio, and otherwise
     * the album permission. It closes the explanation panel, answers the chooser with null and
     * shows dialog 30002 after 50 ms.
     */
    public class PermissionResultCallback implements OnPermissionDeniedListener {

        @Override
        public void onDenied(Fragment fragment, String[] deniedPermissions, int requestCode, OnCallbackListener<Boolean> callback) {
            cameraPermissionPending = false;

            String tag = "相册权限";
            List<String> permissionNames = Arrays.asList(deniedPermissions);
            if (permissionNames != null && permissionNames.size() > 0) {

                if (permissionNames.contains(PermissionConfig.CAMERA[0])) {
                    tag = "相机权限";

                } else if (permissionNames.contains("android.permission.RECORD_AUDIO")) {
                    tag = "录音权限";
                }
            }

            dismissBasePopup();
            deliverFileChooserResult(null);

            String finalTag = tag;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showConfirmDialog("授权提醒", "授权失败，请授予" + finalTag, "取消", "去授权", Color.parseColor("#282828"), false, 30002);
                }

            }, 50);
        }

    }

}

/*
 * Loads one spreadsheet document chosen by intent extras, shows it in the sheet editor and saves
 * edits. Saves go either to a local JSON file or, for cloud documents, as encrypted JSON diffs
 * appended to one OSS object per user and document. On open, initSheetData checks the database
 * record and a worker thread runs loadLocalData, which picks the newest of the disk cache, the
 * saved file and a server copy; it may rebuild server state by fetching a backup snapshot and
 * replaying the appended diff chain before showDocument hands data to the sheet. A save starts in
 * saveDocument, the sheet's JSON arrives in loadSheetData, restoreDocument diffs it against
 * savedDocJson, and the upload chain ends in saveDocAndSync. Flags such as saving, syncPending and
 * imagesPending, plus numbered uiHandler messages, order these asynchronous steps, while images
 * are tracked in several maps and cache directories keyed by names ending in .BASE64.
 */
package cc.norsavio.sheetextlib.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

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
import cc.norsavio.sheetextlib.R;
import cc.norsavio.sheetlib.activity.BaseSheetActivity;
import cc.norsavio.sheetlib.view.SheetBaseView;
import cc.norsavio.sheetlib.view.SheetDefaultAddImgView;
import cc.norsavio.sheetlib.view.SheetDefaultBottomView;
import cc.norsavio.sheetlib.view.SheetDefaultCellSettingView;
import cc.norsavio.sheetlib.view.SheetDefaultCellStyleView;
import cc.norsavio.sheetlib.view.SheetDefaultFontStyleView;
import cc.norsavio.sheetlib.view.SheetDefaultInputView;
import cc.norsavio.sheetlib.view.SheetDefaultListView;
import cc.norsavio.sheetlib.view.SheetDefaultTopView;
import cc.norsavio.viewlib.view.PermissionView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.yalantis.ucrop.UCrop;

import app.sheets.AppPreferences;

import app.config.CropOptions;

import app.db.NorsavioDoc;
import app.db.NorsavioHistoryDoc;
import app.db.NorsavioUser;

import app.sync.DocEvent;
import sync.model.DocItem;
import app.sync.LoginEvent;
import org.greenrobot.eventbus.EventBus;

import converter.JsonConverters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jsondiff.JsonDiffUtils;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import app.model.ActivityState;
import app.model.MediaSource;
import app.model.TaskResult;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.OssHandleCallback;

import picture.CropStarter;
import picture.GlideImageLoader;
import picture.ImageCompressor;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.util.AesCipher;
import app.util.ColorUtils;
import app.util.ConfigUtils;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.FileContentReader;
import app.util.FileUtils2;
import util.NetworkUtils;
import app.util.StringEncryptor;

/**
 * Subclasses supply initDocumentState, initSheetViews, promptLoginToSave and openLocalEditor;
 * everything else, from loading and diff replay to saving, image caching and history restore,
 * lives here and shares the public fields below.
 */
public abstract class BaseExtSheetActivity extends BaseSheetActivity {
    /**
     * Read from intent extras with 0 as default; a historyDocId above 0 opens a stored history
     * version in read-only mode instead of the live document.
     */
    public long docId, historyDocId;
    /**
     * Boxed flags set in the constructor; editable is cleared by enterReadOnlyMode and set again
     * by the EDIT button listener.
     */
    public Boolean shareMode, previewMode, importMode, editable;

    /**
     * Taken from the themeColor extra in initWebView; a 7-character "#RRGGBB" value is rewritten
     * there to "#B0RRGGBB" before being parsed as a view colour.
     */
    public String themeColor;
    /**
     * The save action currently in flight; saveDocument sets it, the worker thread in
     * loadSheetData reads it to choose between saving and only diffing, and resets it to NONE
     * afterwards.
     */
    public ActivityState pendingAction;

    /**
     * saving blocks re-entry into saveDocument and is cleared by message 20002; dataRequested
     * drops repeated loadSheetData calls until message 20001; syncPending and imagesPending must
     * both be false before message 20006 runs finishPendingActions; historyRequested and
     * sharePending tell finishPendingActions whether to leave the screen or open the share dialog;
     * loaded and dataReady together gate message 20011.
     */
    public Boolean saving, dataRequested, dataChanged, syncPending, imagesPending, historyRequested, sharePending, loaded, dataReady;
    public ShareDocView shareDocView;

    /**
     * When true, saves append a diff to the OSS object; when false, saveDocAndSync writes only the
     * local file. Several checks also treat a docInfo lastPage above 0 as cloud mode.
     */
    public Boolean cloudEnabled;
    public Class quickLoginClass;
    public String userId;
    public NorsavioDoc docInfo;
    public NorsavioHistoryDoc historyInfo;
    /**
     * Filled from the user table using docInfo.getLastOpenTime() as the user id; validateDocAccess
     * compares its name with userId.
     */
    public NorsavioUser sheetRecord;


    /**
     * Snapshot of the current sheets built in loadSheetData as {timeStamp, data}, where data is
     * the sheet array as a string; saveDocPos and saveDocAndSync add prev, pos and ver before it
     * is written to disk.
     */
    public JSONObject localDocJson;

    /**
     * savedDocJson is the last committed baseline that diffs are taken against; previousDocJson is
     * the baseline used to decide whether a HISTORY event is due; latestDocJson is what gets
     * shown; serverDocJson holds the state rebuilt from the server; pendingDiffJson holds the
     * history version being viewed.
     */
    public JSONObject savedDocJson, previousDocJson, latestDocJson, serverDocJson, pendingDiffJson;

    /**
     * Highest "ver" seen while loading; each successful save writes docVersion + 1 into the file
     * and then increments it, so the next diff record carries the following number.
     */
    public int docVersion;
    /**
     * Cache directories under filesPath, created by initScriptPaths; xlsxDir is per document
     * because it includes docInfo.getName().
     */
    public String dataDir, aesDir, compressDir, networkDir, base64Dir, xlsxDir, historyDir;
    /**
     * Keys are "<name>.BASE64" and values are data URIs; putImagePath keeps the first value
     * written for a key.
     */
    public Map<String, String> imagePathMap;
    /**
     * Maps a short image key (hash of the source plus suffix) back to the original URL or data URI
     * so collectActiveSheets can restore the source before saving.
     */
    public Map<String, String> imageUrlMap;
    /**
     * Set to false when an upload starts and true when onImageUploaded sees it succeed.
     */
    public Map<String, Boolean> imageUploadFlags;
    /**
     * HANDLING, SUCCESS or FAIL per image key; the HANDLING count delays saving and polls sharing,
     * and SUCCESS entries feed the deleted-image list.
     */
    public Map<String, TaskResult> imageStatusMap;
    /**
     * Image keys found in the baseline data through registerLocalImages; saveDeletedImageIds does
     * not mark these as deleted.
     */
    public Map<String, String> base64Images;
    /**
     * Image keys referenced by the current sheets; collectActiveSheets clears and refills it on
     * each call.
     */
    public Map<String, String> remoteImageMap;

    /**
     * Jackson parser for the sheet data strings used by the diff and merge helpers.
     */
    public ObjectMapper docCodec;
    /**
     * Parsed trees of savedDocJson and previousDocJson data, cached to avoid re-parsing; each is
     * set back to null whenever its source JSON is replaced.
     */
    public JsonNode baseDoc, historyBaseDoc;

    /**
     * Holds the last message built by a background callback before it is posted to uiHandler; each
     * sender overwrites it.
     */
    public Message pendingMessage;

    //http
    public OkHttpClient httpClient;
    /**
     * Used only through askService to fetch backup and history snapshots by full URL.
     */
    public Retrofit retrofit;
    public ObsAskService askService;

    //engine
    public PictureSelectorStyle imageEngine;
    /**
     * Passed to setImageEngine of the picture selector.
     */
    public ImageEngine compressEngine;
    /**
     * Passed to setCompressEngine of the picture selector.
     */
    public CompressFileEngine fileEngine;
    public UriToFileTransformEngine loaderEngine;
    public MediaResultListener mediaResultListener;
    public PermissionRequestListener permissionCallback;
    /**
     * Shared crop options; openImagePicker changes the aspect ratio on this same object before
     * each pick.
     */
    public UCrop.Options cropOptions;
    //裁剪比例 {width,height}，为空时自由裁剪
    public JSONObject imageCropSize;
    /**
     * Crop engine handed to the picture selector, carrying cropOptions.
     */
    public CropStarter imageSelector;

    public LoadingPopupView loadingPopup;
    /**
     * The permission-explanation popup shown while the camera permission request is open;
     * dismissed on pause, on a media result and on denial.
     */
    public BasePopupView popupView;
    public PermissionView permissionView;

    //拍照时是否需要展示相机权限说明
    public Boolean showPermissionTip;

    /**
     * Runs before any lifecycle callback, so these defaults are in place when initSheetData and
     * the intent extras override some of them.
     */
    public BaseExtSheetActivity() {
        //对象创建时就需要初始化的变量
        cloudEnabled = true;
        shareMode = false;
        previewMode = false;
        importMode = false;
        editable = true;
        themeColor = "";
        docVersion = 0;
        pendingAction = ActivityState.NONE;
        dataRequested = false;
        dataChanged = false;
        saving = false;
        syncPending = false;
        imagesPending = false;
        historyRequested = false;
        loaded = false;
        dataReady = false;
        sharePending = false;
        showPermissionTip = true;
    }

    /**
     * Called first in initSheetData, before the intent extras are read or the document record is
     * loaded.
     */
    public abstract void initDocumentState();

    @Override
    public void initLayout() {
        // These views are used later by openImagePicker (camera permission tip) and
        // showShareDialog.
        permissionView = new PermissionView(this);
        shareDocView = new ShareDocView(this);
    }

    @Override
    public void initSheetData() {
        // Order matters: subclass state and views are set up before the intent is read, and
        // enterReadOnlyMode further down touches cellView, styleTypeView, mainSheetView and
        // sheetListView.
        initDocumentState();
        initSheetViews();
        docId = this.getIntent().getLongExtra("docId", 0);
        historyDocId = this.getIntent().getLongExtra("historyDocId", 0);
        shareMode = this.getIntent().getBooleanExtra("isShare", false);
        previewMode = this.getIntent().getBooleanExtra("isPreview", false);
        importMode = this.getIntent().getBooleanExtra("isImport", false);

        //查询对应记录相关信息
        this.docInfo = DocDbManager.getInstance(this).findDocById(docId);
        if (this.docInfo == null || TextUtils.isEmpty(this.docInfo.getName()) || this.docInfo.getState() != 4) {
            this.showLoadErrorAndExit();
            return;
        }

        // A positive lastPage marks a document bound to a user account: the user referenced by
        // lastOpenTime must exist and a userId must be set, otherwise the screen closes; if both
        // pass, cloud mode is forced on.
        if (this.docInfo.getLastPage() != null && this.docInfo.getLastPage() > 0) {
            this.sheetRecord = DocDbManager.getInstance(this).findUserById(this.docInfo.getLastOpenTime() != null ? this.docInfo.getLastOpenTime() : 0);
            if (TextUtils.isEmpty(this.userId) || this.sheetRecord == null) {
                //无效用户，直接退出
                this.showLoadErrorAndExit();
                return;
            }

            this.cloudEnabled = true;
        }

        // A missing or non-positive page count is reported with the recycle-bin message instead of
        // the generic load error.
        if (this.docInfo.getPageCount() == null || this.docInfo.getPageCount() <= 0) {
            //文件回收站中的文件
            this.showRecycleErrorAndExit();
            return;
        }

        if (this.historyDocId > 0) {
            //查找修改记录内容
            this.historyInfo = DocDbManager.getInstance(this).findHistoryDocById(this.historyDocId);
            // A requested history version that is missing from the database is a load error.
            if (this.historyInfo == null) {
                //历史版本找不到对应内容
                this.showLoadErrorAndExit();
                return;
            }

        }
        // Share, preview and history views all open read-only; close and save behave differently
        // afterwards because editable is false.
        if (this.shareMode || this.previewMode || this.historyInfo != null) {
            this.enterReadOnlyMode();
        }

        // May call finish when the record belongs to another user, but the setup below still runs.
        this.validateDocAccess();

        this.docCodec = new ObjectMapper();

        //显示加载界面
        this.initLoadingPopup();

        // initScriptPaths needs docInfo for xlsxDir, and initHttpClients and initEngines must
        // exist before loadLocalData may download or pick images.
        this.initScriptPaths();
        this.initHttpClients();
        this.initEngines();

        //注册程序的前后台监听器
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleObserver);

        // The downloader has to be set up before resolveBase64Image or registerNetworkImage start
        // any transfer.
        FileDownloader.setup(this);

        this.showLoadingPopup();
        // Reading files, decrypting and parsing happen off the main thread; loadLocalData
        // continues the start-up sequence from there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalData();
            }
        }).start();
    }

    @Override
    public void loadSheetData(JSONObject obj) {
        // Expects {"data": [sheets...]}; an empty or missing array ends any pending save as a
        // failure and releases the saving lock after 50 ms.
        try {
            this.sheetInfos = obj != null && obj.has("data") ? obj.getJSONArray("data") : null;
            if (this.sheetInfos == null || this.sheetInfos.length() == 0) {
                //sheet数据为空
                if (this.pendingAction == ActivityState.BACK || this.pendingAction == ActivityState.ACTIVE || this.pendingAction == ActivityState.SHARE || this.pendingAction == ActivityState.HISTORY) {
                    this.handleSaveFailure();
                }
                this.pendingAction = ActivityState.NONE;
                this.uiHandler.sendEmptyMessageDelayed(20002, 50);
                return;
            }
        } catch (JSONException e) {
        }

        // Drops a second call while the first is still marked; message 20001 clears the mark 20 ms
        // after the worker thread is started.
        if (this.dataRequested) {
            return;
        }
        this.dataRequested = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //清理临时数据
                    if (localDocJson != null) {
                        localDocJson = null;
                    }
                    // Each call starts a fresh snapshot stamped with the current time, which
                    // loadLocalData later compares with other sources.
                    localDocJson = new JSONObject();
                    localDocJson.put("timeStamp", DateUtils.now());

                    //形成完整Sheets
                    JSONArray shts = collectActiveSheets(sheetInfos, true);
                    localDocJson.put("data", shts.toString());
                } catch (JSONException e) {
                }

                //加载SheetNames
                loadSheetNames();

                //editable状态或者存在待处理动作时,缓存数据
                if (editable || pendingAction != ActivityState.NONE) {
                    DiskLruCacheUtils.write(BaseExtSheetActivity.this, docInfo.getName(), localDocJson.toString());
                }

                // Save actions, including BACKSTAGE from the background observer, record deleted
                // images and go through restoreDocument; restoreDocument uploads only for BACK,
                // ACTIVE, SHARE and HISTORY. Any other call in edit mode just refreshes
                // dataChanged.
                if (pendingAction == ActivityState.BACK || pendingAction == ActivityState.ACTIVE || pendingAction == ActivityState.SHARE || pendingAction == ActivityState.BACKSTAGE || pendingAction == ActivityState.HISTORY) {
                    //记录需要在服务器删除的图片id
                    saveDeletedImageIds();

                    restoreDocument();
                } else {
                    if (editable) {
                        checkDataDifference();
                    }
                }

                //还原为初始状态
                pendingAction = ActivityState.NONE;
            }
        }).start();

        // Releases the dataRequested guard shortly after the worker thread starts, not after it
        // finishes.
        uiHandler.sendEmptyMessageDelayed(20001, 20);
    }


    /**
     * The toast is shown first and finish is posted 100 ms later through uiHandler, which lets
     * worker-thread callers use it as well.
     */
    public void showLoadErrorAndExit() {
        this.showToast(getString(R.string.sheet_data_load_err));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void showRecycleErrorAndExit() {
        this.showToast(getString(R.string.recycle_load_err));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    public abstract void initSheetViews();

    /**
     * The version is docVersion + 1 because saveDocAndSync calls this before incrementing
     * docVersion, so it matches the "ver" just written; prev, pos and timeStamp come from
     * savedDocJson, which commitSavedDoc has already replaced with the new snapshot.
     */
    public final void recordHistoryEvent(DocItem.Action s) {
        DocItem item = new DocItem();
        item.setKey(docInfo.getName());
        item.setAction(s);
        // Marked for upload when either cloud test passes, the same pair of tests used elsewhere
        // in this class.
        item.setUpload(cloudEnabled || (docInfo.getLastPage() != null && docInfo.getLastPage() > 0));
        item.setVersion(docVersion + 1);
        item.setHistory(historyRequested);
        item.setType(docInfo.getState());
        try {
            if (savedDocJson != null) {
                if (savedDocJson.has("prev")) {
                    item.setPrev(savedDocJson.getLong("prev"));
                }
                if (savedDocJson.has("pos")) {
                    item.setPosition(savedDocJson.getLong("pos"));
                }
                if (savedDocJson.has("timeStamp")) {
                    item.setTimeStamp(savedDocJson.getLong("timeStamp"));
                }
            }
        } catch (JSONException e) {
        }
        EventBus.getDefault().post(item);
    }

    /**
     * Posts a tracking event tagged CLOUD or LOCAL by cloudEnabled; discardAndExit uses it with
     * ABAN.
     */
    private void postTrackEvent(DocEvent.DocAction action) {
        DocEvent event = new DocEvent();
        event.setAction(action);
        event.setStorage(cloudEnabled ? DocEvent.DocSource.CLOUD : DocEvent.DocSource.LOCAL);
        event.setKey(docInfo.getName());
        EventBus.getDefault().post(event);
    }

    /**
     * Posted by setUserId when a user is set for the first time after the document was loaded.
     */
    private void postLoginEvent() {
        LoginEvent event = new LoginEvent();
        event.setEvent(LoginEvent.SessionEvent.LOGIN);
        EventBus.getDefault().post(event);
    }

    /**
     * Hides input and style panels and all top tools, swaps the save icon for a back icon and
     * hides sheet adding; editClickListener reverses these steps. Preview adds MORE and NAV back,
     * a history version adds HISTORY.
     */
    public final void enterReadOnlyMode() {
        editable = false;
        this.cellView.setVisibility(View.GONE);
        this.styleTypeView.setVisibility(View.GONE);
        this.mainSheetView.setHide(SheetBaseView.SheetToolAction.ALL);
        this.mainSheetView.setTopSaveOrBack(cc.norsavio.sheetlib.R.mipmap.icon_sheet_tool_back);
        this.sheetListView.setHide(SheetBaseView.SheetToolAction.ADDSHEET);
        if (this.previewMode) {
            this.mainSheetView.setShow(SheetBaseView.SheetToolAction.MORE);
            this.mainSheetView.setShow(SheetBaseView.SheetToolAction.NAV);
        } else if (this.historyInfo != null) {
            this.mainSheetView.setShow(SheetBaseView.SheetToolAction.HISTORY);
        }
    }

    /**
     * Passing true enables cloud mode; passing false falls back to the lastPage test, so a
     * document with lastPage 3 stays in cloud mode even after setCloudEnabled(false).
     */
    public void setCloudEnabled(boolean loaded) {
        if (!loaded) {
            loaded = this.docInfo != null && this.docInfo.getLastPage() != null && this.docInfo.getLastPage() > 0;
        }
        this.cloudEnabled = loaded;
    }

    /**
     * Login screen opened by dialog 20003; when null, onDialogConfirm resolves
     * "<package>.activity.QuickLoginActivity" by reflection.
     */
    public void setQuickLoginClass(Class clazz) {
        this.quickLoginClass = clazz;
    }

    public void setUserId(String uid) {
        // The login event is posted only when no user was set before and a document is loaded; the
        // document is then assigned to the user and access is checked again.
        if (TextUtils.isEmpty(this.userId) && this.docInfo != null) {
            postLoginEvent();
        }
        this.userId = uid;
        if (this.docId > 0) {
            DocDbManager.getInstance(this).assignDocUser(this.docId);
        }
        this.validateDocAccess();
    }

    private void validateDocAccess() {
        // Checks only when a user is known and the record names an owner; the owner's name must
        // equal userId or the activity finishes.
        if (this.docInfo != null && !TextUtils.isEmpty(this.userId) && this.docInfo.getLastOpenTime() != null && this.docInfo.getLastOpenTime() > 0L) {
            NorsavioUser user = DocDbManager.getInstance(this).findUserById(this.docInfo.getLastOpenTime());
            this.sheetRecord = user;
            if (user == null || !user.getName().equals(this.userId)) {
                showToast("无权操作！");
                finish();
            }
        }
    }

    public abstract void promptLoginToSave(ActivityState action);

    public abstract void openLocalEditor();

    /**
     * Fills base64Images with the image keys the given baseline uses. A ".BASE64" id maps to
     * itself without the suffix; http(s) sources except the loading placeholder, and data URIs,
     * map under hash plus suffix plus ".BASE64"; local files under filesPath use their file name.
     * These are the same key forms saveDocument and collectActiveSheets derive, so the sets can be
     * compared.
     */
    public final void registerLocalImages(JSONArray shts) {
        if (shts == null || shts.length() == 0) {
            return;
        }
        try {
            int counts = shts.length();
            for (int i = 0; i < counts; i++) {
                JSONObject sht = shts.getJSONObject(i);
                if (sht == null || !sht.has("images") || sht.getJSONObject("images") == null) {
                    continue;
                }
                JSONObject images = sht.getJSONObject("images");
                Iterator<String> imgIdKeys = images.keys();
                while (imgIdKeys.hasNext()) {
                    String imgId = imgIdKeys.next();
                    if (TextUtils.isEmpty(imgId)) {
                        continue;
                    }
                    // The suffix ".BASE64" is 7 characters, so "P1.WEBP.BASE64" is stored with
                    // value "P1.WEBP".
                    if (imgId.toUpperCase().endsWith(".BASE64")) {
                        //实际的图片值为imgId,添加至base64map中
                        this.addBase64Image(imgId, imgId.substring(0, imgId.length() - 7));
                        continue;
                    }

                    JSONObject imgSrcDataPack = images.getJSONObject(imgId);
                    if (imgSrcDataPack == null || !imgSrcDataPack.has("src") || TextUtils.isEmpty(imgSrcDataPack.getString("src"))) {
                        continue;
                    }
                    String imgSrc = imgSrcDataPack.getString("src");

                    // The loading placeholder URL only stands in for an image still being fetched
                    // and gets no key.
                    if (imgSrc.trim().toLowerCase().startsWith("http://") || imgSrc.trim().toLowerCase().startsWith("https://")) {
                        if (!imgSrc.equals(AppPreferences.getLoadingImageUrl(this))) {
                            String base64ImgFileName = FileContentReader.fileSuffix(imgSrc);
                            String shortImgKey = StringEncryptor.encrypt(imgSrc).toUpperCase() + base64ImgFileName;
                            addBase64Image(shortImgKey + ".BASE64", imgSrc);
                        }
                        continue;
                    }
                    if (imgSrc.toLowerCase().startsWith("data:image/")) {
                        String base64ImgFileName = FileContentReader.dataUriSuffix(imgSrc);
                        String shortImgKey = StringEncryptor.encrypt(imgSrc).toUpperCase() + base64ImgFileName;

                        addBase64Image(shortImgKey + ".BASE64", imgSrc);

                        continue;
                    }
                    //是否为压缩图
                    if (imgSrc.indexOf(filesPath) > -1) {
                        String shortImgKey = "";
                        int index = imgSrc.lastIndexOf("/");
                        if (index > -1) {
                            shortImgKey = imgSrc.substring(index + 1);
                            addBase64Image(shortImgKey + ".BASE64", imgSrc);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public final void initLoadingPopup() {
        // Created once and reused; back press and outside taps cannot dismiss it, so only
        // dismissLoadingPopup closes it.
        if (this.loadingPopup == null) {
            this.loadingPopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);
        }
    }

    private void initEngines() {
        // Wiring as used in openImagePicker: imageEngine is the selector UI style, compressEngine
        // the image loader, fileEngine the compressor and loaderEngine the sandbox copier.
        this.imageEngine = new PictureSelectorStyle();
        this.compressEngine = GlideImageLoader.getInstance();
        this.fileEngine = new ImageCompressor();
        // Copies a picked content:// item into the app sandbox (Android Q+)
        this.loaderEngine = (context, srcPath, mimeType, call) -> {
            if (call != null) call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType));
        };
        this.mediaResultListener = new MediaResultListener();
        this.permissionCallback = new PermissionRequestListener();
        // Crop options are built from the same selector style, and the crop starter keeps a
        // reference to them.
        this.cropOptions = CropOptions.buildCropOptions(this, this.imageEngine);
        this.imageSelector = new CropStarter();
        this.imageSelector.setCropOptions(this.cropOptions);
    }

    private void initHttpClients() {
        // Sixty-second timeouts for connect, read and write; downloadBackupDoc and
        // downloadHistoryDoc pass complete URLs to askService.getFile, so the base URL here serves
        // only as a default.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        this.retrofit = new Retrofit.Builder()
                .baseUrl(SharedObsUtils.getBackupsBaseUrl(this))
                .addConverterFactory(JsonConverters.create())
                .client(this.httpClient)
                .build();
        this.askService = this.retrofit.create(ObsAskService.class);
    }

    private void initScriptPaths() {
        // All image and data caches live under filesPath; each directory is prepared only when it
        // does not already exist.
        compressDir = filesPath + "/assets/norsavio/images/compress/";
        networkDir = filesPath + "/assets/norsavio/images/network/";
        base64Dir = filesPath + "/assets/norsavio/images/base64/data/";
        aesDir = filesPath + "/assets/norsavio/images/base64/aes/";
        dataDir = filesPath + "/assets/norsavio/data/data/";
        xlsxDir = filesPath + "/assets/norsavio/doc/xlsx/" + docInfo.getName() + "/";
        historyDir = filesPath + "/assets/norsavio/data/history/";
        if (!FileUtils2.isExistingDirectory(compressDir)) {
            FileUtils2.prepareParentDir(compressDir);
        }
        if (!FileUtils2.isExistingDirectory(networkDir)) {
            FileUtils2.prepareParentDir(networkDir);
        }
        if (!FileUtils2.isExistingDirectory(base64Dir)) {
            FileUtils2.prepareParentDir(base64Dir);
        }
        if (!FileUtils2.isExistingDirectory(aesDir)) {
            FileUtils2.prepareParentDir(aesDir);
        }
        if (!FileUtils2.isExistingDirectory(dataDir)) {
            FileUtils2.prepareParentDir(dataDir);
        }
        if (!FileUtils2.isExistingDirectory(xlsxDir)) {
            FileUtils2.prepareParentDir(xlsxDir);
        }
        if (!FileUtils2.isExistingDirectory(historyDir)) {
            FileUtils2.prepareParentDir(historyDir);
        }
    }

    public final void loadLocalData() {
        // Three sources are read: the disk cache of unsaved edits, dataDir/<name>.JSON written by
        // saves or by saveServerDocLocally, and dataDir/<remark>.JSON holding an encrypted server
        // copy.
        String cachedDocStr = DiskLruCacheUtils.read(BaseExtSheetActivity.this, this.docInfo.getName());
        String docFilePath = this.dataDir + this.docInfo.getName() + ".JSON";
        try {

            //缓存文档
            JSONObject cacheJson = !TextUtils.isEmpty(cachedDocStr) ? new JSONObject(cachedDocStr) : null;

            //下载文档
            JSONObject downDocJson = null;
            if (FileUtils2.isExistingFile(docFilePath)) {
                String docContent = FileUtils2.readText(docFilePath, "UTF-8").toString();
                if (!TextUtils.isEmpty(docContent)) {
                    downDocJson = new JSONObject(docContent);
                }
            }

            //服务器文档
            JSONObject serverJson = null;
            NorsavioDoc documentRecord = this.docInfo;
            if (!TextUtils.isEmpty(documentRecord.getRemark())) {
                String serverPath = this.dataDir + documentRecord.getRemark() + ".JSON";
                if (FileUtils2.isExistingFile(serverPath)) {
                    String content = FileUtils2.readText(serverPath, "UTF-8").toString();
                    if (!TextUtils.isEmpty(content)) {
                        serverJson = new JSONObject(content);
                        if (serverJson.has("data")) {
                            String data = serverJson.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // Only the remark file keeps its "data" encrypted on disk; it is
                                // decrypted with the document name as key before comparison.
                                serverJson.put("data", AesCipher.decrypt(docInfo.getName(), data));
                            }
                        }
                    }
                }
            }

            // The cache starts as the newest candidate; it carries a timeStamp but no ver or pos.
            if (cacheJson != null) {
                this.latestDocJson = cacheJson;
            }

            int historyVersion = 0;
            if (downDocJson != null) {
                // The downloaded file sets the starting version and counts as server state; it
                // replaces latestDocJson only when it is newer, e.g. a cache stamped 100 loses to
                // a file stamped 120.
                this.docVersion = downDocJson.has("ver") ? downDocJson.getInt("ver") : 0;
                this.serverDocJson = downDocJson;
                if (this.latestDocJson == null || !this.latestDocJson.has("timeStamp")) {
                    //没有本地数据
                    this.latestDocJson = downDocJson;
                } else if (downDocJson.has("timeStamp")) {
                    //有本地数据，且比对
                    if (downDocJson.getLong("timeStamp") > this.latestDocJson.getLong("timeStamp")) {
                        this.latestDocJson = downDocJson;
                    }
                }
            }

            if (serverJson != null) {
                // The version becomes the larger of the two files' "ver" values.
                if (serverJson.has("ver") && serverJson.getInt("ver") > this.docVersion) {
                    this.docVersion = serverJson.getInt("ver");
                }
                // latestDocJson ends up as whichever candidate has the largest timeStamp; a
                // candidate without timeStamp is replaced by the next one that has one.
                if (this.latestDocJson == null || !this.latestDocJson.has("timeStamp")) {
                    //没有本地数据
                    this.latestDocJson = serverJson;
                } else if (serverJson.has("timeStamp")) {
                    if (serverJson.getLong("timeStamp") > this.latestDocJson.getLong("timeStamp")) {
                        //this.latestDocJson修改为时间戳较大的文件
                        this.latestDocJson = serverJson;
                    }
                }

                if (this.serverDocJson == null) {
                    this.serverDocJson = serverJson;
                } else {
                    // For local-only documents the newer timeStamp wins; for cloud documents the
                    // larger append position wins, e.g. pos 800 replaces pos 500, because pos
                    // marks how far into the diff object a copy reaches.
                    if (!this.cloudEnabled && (this.docInfo.getLastPage() == null || this.docInfo.getLastPage() <= 0)) {
                        if (!this.serverDocJson.has("timeStamp")) {
                            this.serverDocJson = serverJson;
                        } else if (serverJson.has("timeStamp")) {
                            //取时间戳较大的文件
                            if (serverJson.getLong("timeStamp") > this.serverDocJson.getLong("timeStamp")) {
                                this.serverDocJson = serverJson;
                            }
                        }

                    } else {
                        //取pos较大的文件
                        if (!this.serverDocJson.has("pos")) {
                            this.serverDocJson = serverJson;
                        } else if (serverJson.has("pos")) {
                            if (serverJson.getLong("pos") > this.serverDocJson.getLong("pos")) {
                                this.serverDocJson = serverJson;
                            }
                        }
                    }
                }
            }
            // The history version's stored snapshot is found through its own path or, failing
            // that, through the latest history record for the same document and read page;
            // historyVersion takes that record's count.
            if (this.historyInfo != null) {
                String newHistoryPath;
                if (!TextUtils.isEmpty(this.historyInfo.getPath())) {
                    historyVersion = this.historyInfo.getCount().intValue();
                    newHistoryPath = this.historyInfo.getPath();
                } else {
                    //获取对应要合并的路径
                    NorsavioHistoryDoc sourceHistoryDoc = DocDbManager.getInstance(this).findLatestHistoryDoc(this.docId, this.historyInfo.getReadPage());
                    if (sourceHistoryDoc != null && !TextUtils.isEmpty(sourceHistoryDoc.getPath())) {
                        //查找到对应文档记录
                        historyVersion = sourceHistoryDoc.getCount().intValue();
                        newHistoryPath = sourceHistoryDoc.getPath();
                    } else {
                        newHistoryPath = "";
                    }
                }
                if (!TextUtils.isEmpty(newHistoryPath)) {
                    String newPath = historyDir + newHistoryPath + ".JSON";
                    if (FileUtils2.isExistingFile(newPath)) {
                        String content = FileUtils2.readText(newPath, "UTF-8").toString();
                        // pendingDiffJson is assigned inside the test, so it holds the file even
                        // when it has no "data" field; its data is decrypted like the server copy.
                        if (!TextUtils.isEmpty(content) && (this.pendingDiffJson = new JSONObject(content)).has("data")) {
                            String data = this.pendingDiffJson.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                this.pendingDiffJson.put("data", AesCipher.decrypt(docInfo.getName(), data));
                            }
                        }
                    }
                }
                // The snapshot path is passed on only when the count leaves remainder 1 against
                // AppPreferences.getMobVersion, e.g. count 6 with 5 passes it and count 5 passes
                // "". A non-empty path lets loadDocData download that snapshot when nothing is
                // cached locally.
                this.loadDocData((historyVersion % AppPreferences.getMobVersion(this) == 1) ? newHistoryPath : "");
            }
            // Once any stored content exists, or the document is bound to an account, xlsx import
            // is turned off so loadDocumentToSheet loads JSON instead.
            if (this.latestDocJson != null || this.serverDocJson != null || (this.docInfo.getLastPage() != null && this.docInfo.getLastPage() > 0)) {
                this.importMode = false;
            }

            // Account-bound documents need the network; the dialog's confirm code 20002 finishes
            // the activity. Otherwise the document is shown from what was gathered here.
            if (this.docInfo.getLastPage() != null && this.docInfo.getLastPage() > 0) {
                if (!NetworkUtils.isConnected(this)) {
                    //网络错误
                    this.showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "返回", Color.parseColor("#282828"), true, 20002);
                    return;
                }
                this.openLocalEditor();
            } else {
                this.showDocument();
            }
        } catch (JSONException e) {
            this.showLoadErrorAndExit();
        }
    }

    /**
     * Collects image keys that were loaded or uploaded but are no longer referenced by the
     * baseline (base64Images) or the current sheets (remoteImageMap), then merges them into a
     * per-document list cached under "img_sheet_del_ids_key" as [{key, ids_key}].
     */
    private void saveDeletedImageIds() {
        if ((this.imagePathMap != null && this.imagePathMap.keySet().size() > 0) || (this.imageStatusMap != null && this.imageStatusMap.keySet().size() > 0)) {
            List<String> delBase64ImgIds = new ArrayList<String>();
            if (this.imagePathMap != null && this.imagePathMap.keySet().size() > 0) {
                for (String imgKey : this.imagePathMap.keySet()) {
                    // From imagePathMap only ".BASE64" keys count; from imageStatusMap only plain
                    // keys whose work ended in SUCCESS count, checked with ".BASE64" appended.
                    if (TextUtils.isEmpty(imgKey) || !imgKey.endsWith(".BASE64")) {
                        continue;
                    }
                    if (this.base64Images != null && this.base64Images.containsKey(imgKey)) {
                        continue;
                    }
                    if (this.remoteImageMap != null && this.remoteImageMap.containsKey(imgKey)) {
                        continue;
                    }

                    delBase64ImgIds.add(imgKey);
                }
            }

            if (this.imageStatusMap != null && this.imageStatusMap.keySet().size() > 0) {
                for (String imgKey : this.imageStatusMap.keySet()) {
                    if (TextUtils.isEmpty(imgKey) || imgKey.endsWith(".BASE64")) {
                        continue;
                    }
                    if (this.imageStatusMap.get(imgKey) != TaskResult.SUCCESS) {
                        //未执行成功
                        continue;
                    }
                    if (this.base64Images != null && this.base64Images.containsKey(imgKey + ".BASE64")) {
                        continue;
                    }
                    if (this.remoteImageMap != null && this.remoteImageMap.containsKey(imgKey + ".BASE64")) {
                        continue;
                    }

                    delBase64ImgIds.add(imgKey);
                }
            }

            //查找删除在服务器的图片id
            String deletedImgIdsaCacheStr = DiskLruCacheUtils.read(BaseExtSheetActivity.this, "img_sheet_del_ids_key");
            List<Map> deletedImgIdsCacheList = null;
            if (!TextUtils.isEmpty(deletedImgIdsaCacheStr)) {
                deletedImgIdsCacheList = new Gson().fromJson(deletedImgIdsaCacheStr, new TypeToken<List<Map>>() {
                }.getType());
            }
            if (deletedImgIdsCacheList == null) {
                deletedImgIdsCacheList = new ArrayList<Map>();
            }

            // The earlier entry for this document is merged in, skipping ids that are in use again
            // or already listed, and then removed so the list keeps one entry per document after
            // the add below.
            if (deletedImgIdsCacheList.size() > 0) {
                for (int i = 0; i < deletedImgIdsCacheList.size(); i++) {
                    Map p = deletedImgIdsCacheList.get(i);
                    if (p != null && p.containsKey("key") && p.get("key").toString().equals(this.docInfo.getName())) {
                        if (p.containsKey("ids_key") && p.get("ids_key") != null) {
                            List<String> imgIds = (List<String>) p.get("ids_key");
                            for (String imgId : imgIds) {
                                //ID只能加入一次
                                if (this.base64Images != null && (this.base64Images.containsKey(imgId) || this.base64Images.containsKey(imgId + ".BASE64"))) {
                                    continue;
                                }
                                if (this.remoteImageMap != null && (this.remoteImageMap.containsKey(imgId) || this.remoteImageMap.containsKey(imgId + ".BASE64"))) {
                                    continue;
                                }
                                if (delBase64ImgIds.contains(imgId)) {
                                    continue;
                                }

                                delBase64ImgIds.add(imgId);
                            }
                        }

                        deletedImgIdsCacheList.remove(i);
                        break;
                    }
                }
            }

            // The entry is written even when no ids were found, replacing any earlier entry for
            // the document.
            Map<String, Object> deletedImgIdsMap = new HashMap<>();
            deletedImgIdsMap.put("key", this.docInfo.getName());
            deletedImgIdsMap.put("ids_key", delBase64ImgIds);
            deletedImgIdsCacheList.add(deletedImgIdsMap);

            DiskLruCacheUtils.write(BaseExtSheetActivity.this, "img_sheet_del_ids_key", new Gson().toJson(deletedImgIdsCacheList));
        }
    }

    private List<Map<String, Object>> parseHistoryDiffList(String json) {
        // Splits the downloaded text on commas into encrypted records, decrypts each with the
        // document name and computes each record's end offset, starting from pendingDiffJson's
        // pos. Records that fail to decrypt or parse are dropped but still advance the offset.
        List<Map<String, Object>> diffChain = new ArrayList<>();
        try {
            long pos = 0;
            if (this.pendingDiffJson != null && this.pendingDiffJson.has("pos")) {
                pos = this.pendingDiffJson.getLong("pos");
            }
            String[] recordArrs = json.split(",");
            if (recordArrs == null || recordArrs.length <= 0) {
                return diffChain;
            }

            int size = recordArrs.length;
            for (int i = 0; i < size; i++) {
                String recordStr = recordArrs[i];
                if (TextUtils.isEmpty(recordStr)) {
                    continue;
                }
                long len = recordStr.length();
                Map<String, Object> record = null;
                try {
                    // Gson parses into an untyped Map, so numeric fields such as "p", "v" and "t"
                    // come back as Double.
                    String temp = AesCipher.decrypt(this.docInfo.getName(), recordStr);
                    record = new Gson().fromJson(temp, Map.class);
                } catch (Exception e) {

                }
                // Each record after the first sits behind a comma, hence the extra 1: from pos 0,
                // records of length 10 and 20 end at 10 and 20 + 10 + 1 = 31, matching the offsets
                // appendDiffUpload produces.
                pos = len + pos + (pos > 0 ? 1 : 0);
                if (record != null) {
                    record.put("pos", pos);
                    diffChain.add(record);
                }
            }
        } catch (JSONException e1) {
        }
        return diffChain;
    }

    private List<Map<String, Object>> parseServerDiffList(String json) {
        // Same parsing as parseHistoryDiffList, seeded with serverDocJson's pos instead, since the
        // text downloaded for the live document continues after the server copy.
        List<Map<String, Object>> diffChain = new ArrayList<>();
        try {
            long pos = 0;
            if (this.serverDocJson != null && this.serverDocJson.has("pos")) {
                pos = this.serverDocJson.getLong("pos");
            }
            String[] recordArrs = json.split(",");
            if (recordArrs == null || recordArrs.length <= 0) {
                return diffChain;
            }

            int size = recordArrs.length;
            for (int i = 0; i < size; i++) {
                String recordStr = recordArrs[i];
                if (TextUtils.isEmpty(recordStr)) {
                    continue;
                }
                long len = recordStr.length();
                Map<String, Object> record = null;
                try {
                    String temp = AesCipher.decrypt(this.docInfo.getName(), recordStr);
                    record = new Gson().fromJson(temp, Map.class);
                } catch (Exception e) {

                }
                pos = len + pos + (pos > 0 ? 1 : 0);
                if (record != null) {
                    record.put("pos", pos);
                    diffChain.add(record);
                }
            }
        } catch (JSONException e1) {
        }
        return diffChain;
    }

    //从最后一条记录开始，按p指向的pos向前串联成连续的diff链
    public final List<Map<String, Object>> orderDiffChain(List<Map<String, Object>> snippets) {
        // Each record's "p" is the end offset of the record it builds on, so walking back from the
        // last record keeps one consistent branch. With A(pos 10, p 0), B(pos 31, p 10), C(pos 52,
        // p 10) the result is [A, C]; B is skipped because C was built on A. The walk stops at the
        // first record with no "p" or no earlier match.
        List<Map<String, Object>> ordered = new ArrayList<>();
        if (snippets == null || snippets.size() == 0) {
            return ordered;
        }
        int i = snippets.size() - 1;
        ordered.add(snippets.get(i));
        for (; i >= 0; i--) {
            Map<String, Object> item = snippets.get(i);
            if (item == null || !item.containsKey("p")) return ordered;
            // Values go through Double because Gson yields Double for "p", while "pos" was stored
            // as a Long.
            long pos = Double.valueOf(item.get("p").toString()).longValue();
            int ai;
            for (ai = i - 1; ai >= 0; ai--) {
                Map<String, Object> prevItem = snippets.get(ai);
                if (prevItem != null && prevItem.containsKey("pos") && Double.valueOf(prevItem.get("pos").toString()).longValue() == pos) {
                    ordered.add(0, prevItem);
                    // Setting i to ai + 1 lets the loop's decrement continue from the record just
                    // prepended.
                    i = ai + 1;
                    break;
                }
            }
            if (ai < 0) {
                return ordered;
            }
        }
        return ordered;
    }


    @Override
    public void onDestroy() {
        // The observer was added to the process-wide lifecycle in initSheetData and has to be
        // removed here, or it would keep saving after the screen is gone.
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {


        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);

            if (!editorReady) return;
            if (!editable) return;
            if (dataChanged || !docInfo.getHidden()) {
                saveDocument(ActivityState.BACKSTAGE);
            }
        }
    };

    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reacts only to the "EDIT" button made in initWebView, and only once the editor is
            // ready; it undoes enterReadOnlyMode and shows undo, redo, close and sheet adding.
            if (view.getTag() == null) {
                return;
            }
            try {
                String tag = view.getTag().toString();
                if (!TextUtils.isEmpty(tag) && tag.equals("EDIT") && editorReady) {
                    //进入编辑状态
                    editable = true;
                    cellView.setVisibility(View.VISIBLE);
                    cellView.reset();
                    styleTypeView.setVisibility(View.VISIBLE);
                    mainSheetView.setTopSaveOrBack(cc.norsavio.sheetlib.R.mipmap.icon_sheet_tool_save);
                    mainSheetView.setHide(SheetBaseView.SheetToolAction.ALL);
                    mainSheetView.setShow(SheetBaseView.SheetToolAction.REDO);
                    mainSheetView.setShow(SheetBaseView.SheetToolAction.UNDO);
                    mainSheetView.setShow(SheetBaseView.SheetToolAction.CLOSE);
                    sheetListView.setShow(SheetBaseView.SheetToolAction.ADDSHEET);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Encrypted image downloads carry the image key as tag; success and failure both go to
     * onBase64Downloaded with a failure flag.
     */
    public FileDownloadSampleListener base64DownloadListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onBase64Downloaded(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onBase64Downloaded(task, true);
        }
    };

    /**
     * Network image downloads; onImageDownloaded rebuilds the key from the task URL.
     */
    public FileDownloadSampleListener imageDownloadListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onImageDownloaded(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onImageDownloaded(task, true);
        }
    };

    @Override
    public void onPause() {
        // The permission tip must not stay on screen while the picker or system dialog covers the
        // activity.
        super.onPause();
        this.dismissPopupView();
    }

    private void dismissPopupView() {
        if (this.popupView != null && this.popupView.isShow()) {
            this.popupView.dismiss();
        }
    }

    public void dismissLoadingPopup() {
        // The state is checked now, but the dismiss runs 100 ms later; showLoadingPopup does the
        // same with a 10 ms delay.
        if (this.loadingPopup != null && this.loadingPopup.isShow()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            }, 100);
        }
    }

    public void showLoadingPopup() {
        if (this.loadingPopup != null && this.loadingPopup.isDismiss()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.show();
                }
            }, 10);
        }
    }

    public void updateLoadingText(String text) {
        // An empty text clears the title; the popup is then shown if currently dismissed.
        if (this.loadingPopup != null) {
            this.loadingPopup.setTitle(TextUtils.isEmpty(text) ? "" : text);
        }
        showLoadingPopup();
    }

    /**
     * Message codes: 20001 and 20002 release the dataRequested and saving guards, 20003 closes the
     * loading popup, 20005 refreshes an image cell, 20006 finishes a save, 20007 and 20010 receive
     * cloud snapshots, 20008 and 20009 drive share mode, 20011 shows a history version.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:
                    dataRequested = false;
                    break;
                case 20002:
                    saving = false;
                    break;
                case 20003:
                    dismissLoadingPopup();
                    break;
                case 20005: {
                    String jmkey = msg.obj.toString();
                    if (!TextUtils.isEmpty(jmkey)) {
                        // The cell gets the compressed file for the key without ".BASE64", e.g.
                        // "P1.WEBP.BASE64" points at compressDir + "P1.WEBP".
                        setCellWhenReady(jmkey, compressDir + (jmkey.endsWith(".BASE64") ? jmkey.substring(0, jmkey.length() - 7) : jmkey));
                    }
                    break;
                }
                case 20006:
                    // Returns without rescheduling while either part of the save is still running;
                    // saveDocAndSync, restoreDocument and onXlsxData each send their own 20006
                    // after clearing their flag, so the last one to finish gets through.
                    if (syncPending || imagesPending) {
                        return;
                    }
                    // Queued duplicates are dropped so finishPendingActions runs once per save.
                    removeMessages(20006);
                    finishPendingActions();
                    break;
                case 20007: {
                    // A backup snapshot from downloadBackupDoc: its data is decrypted and it
                    // becomes the server state, then the diffs after its pos are fetched. If
                    // parsing fails the previous server state stays and diffs are fetched from
                    // there.
                    Map<String, Object> docData = (Map<String, Object>) msg.obj;
                    if (docData != null) {
                        String dataJson = (String) docData.get("obj");
                        if (!TextUtils.isEmpty(dataJson)) {
                            try {
                                JSONObject cloudDocPack = new JSONObject(dataJson);
                                if (cloudDocPack.has("data") && !TextUtils.isEmpty(cloudDocPack.getString("data"))) {
                                    String decryptData = AesCipher.decrypt(docInfo.getName(), cloudDocPack.getString("data"));
                                    cloudDocPack.put("data", decryptData);
                                }
                                serverDocJson = cloudDocPack;
                            } catch (JSONException e) {
                            }
                        }
                    }
                    loadDiffFromCloud();
                    break;
                }
                case 20008:
                    // Share mode polls every 15 ms until the editor is ready, then shows the
                    // loading popup and starts 20009.
                    if (editorReady) {
                        if (shareMode) {
                            showLoadingPopup();
                            sendEmptyMessageDelayed(20009, 50);
                        }
                    } else {
                        sendEmptyMessageDelayed(20008, 15);
                    }
                    break;
                case 20009:
                    // Sharing waits, polling every 50 ms, until no image is HANDLING, then saves
                    // with SHARE after 100 ms.
                    if (countPendingImages() > 0) {
                        sendEmptyMessageDelayed(20009, 50);
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveDocument(ActivityState.SHARE);
                            }
                        }, 100);
                    }
                    break;
                case 20010: {
                    // A history snapshot from downloadHistoryDoc: the raw body, still encrypted,
                    // is stored as historyDir/<mkey>.JSON for loadLocalData to reuse, and the
                    // decrypted copy becomes pendingDiffJson. loadDocData gets an empty step so it
                    // cannot request the same snapshot again.
                    Map<String, Object> imgData = (Map<String, Object>) msg.obj;
                    if (imgData != null) {
                        String imgsDataJson = (String) imgData.get("obj");
                        if (!TextUtils.isEmpty(imgsDataJson)) {
                            try {
                                JSONObject imgDataPack = new JSONObject(imgsDataJson);
                                if (imgDataPack.has("data") && !TextUtils.isEmpty(imgDataPack.getString("data"))) {
                                    String decryptData = AesCipher.decrypt(docInfo.getName(), imgDataPack.getString("data"));
                                    imgDataPack.put("data", decryptData);
                                }
                                pendingDiffJson = imgDataPack;
                                //以mkey为文件名缓存到历史目录
                                String mark = (String) imgData.get("mkey");
                                if (!TextUtils.isEmpty(mark)) {
                                    String cloudJsonPath = historyDir + mark + ".JSON";
                                    if (FileUtils2.isExistingFile(cloudJsonPath)) {
                                        FileUtils2.deleteRecursively(cloudJsonPath);
                                    }
                                    FileUtils2.writeString(cloudJsonPath, imgsDataJson, false);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    loadDocData("");
                    break;
                }
                case 20011:
                    // Both showDocument (loaded) and prepareHistoryDoc (dataReady) must have run;
                    // whichever comes second shows the history version, and resetting both keeps
                    // it to one run.
                    if (loaded && dataReady) {
                        sendEmptyMessageDelayed(20003, 50);
                        notifyDataToWeb();
                        dataReady = false;
                        loaded = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final void notifyDataToWeb() {
        try {
            // Sends the history version's data, not latestDocJson, to the sheet; an error leaves
            // the sheet unchanged.
            setCellFormatWhenReady(1, this.docInfo.getPath(), this.pendingDiffJson != null && this.pendingDiffJson.has("data") ? this.pendingDiffJson.getString("data") : "");
        } catch (JSONException e) {

        }
    }

    public final void finishPendingActions() {
        // The saving lock is released 150 ms and the loading popup 50 ms after a completed save.
        uiHandler.sendEmptyMessageDelayed(20002, 150);
        uiHandler.sendEmptyMessageDelayed(20003, 50);
        // BACK and HISTORY saves set historyRequested: in preview the editor returns to read-only,
        // otherwise the screen closes, with a success toast when a history version was restored.
        if (historyRequested) {
            if (previewMode && editable) {
                enterReadOnlyMode();
            } else {
                if (historyInfo != null) {
                    this.showToast(getString(R.string.restore_data_success));
                }
                finish();
            }
            historyRequested = false;
        }
        // showShareDialog returns at once when sharePending is false, so the flag may only be
        // cleared after the call.
        if (sharePending) {
            showShareDialog();
            sharePending = false;
        }

    }

    private void showShareDialog() {
        // Runs 150 ms later and opens the share sheet only if the xlsx export written by
        // onXlsxData exists.
        if (!sharePending) {
            return;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String xlsxFile = xlsxDir + docInfo.getPath() + ".XLSX";
                if (!TextUtils.isEmpty(xlsxFile) && FileUtils2.isExistingFile(xlsxFile)) {
                    shareDocView.setFilePath(xlsxFile);
                    XPopup.Builder builder = new XPopup.Builder(BaseExtSheetActivity.this);
                    builder.dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareDocView).show();
                }
            }
        }, 150);
    }

    public void handleSaveFailure() {
        // Clears the follow-up flags and releases the saving lock and loading popup; a share-mode
        // screen closes on failure, any other only shows a toast.
        this.sharePending = false;
        this.historyRequested = false;
        uiHandler.sendEmptyMessageDelayed(20002, 50);
        uiHandler.sendEmptyMessageDelayed(20003, 50);
        if (!this.shareMode) {
            showToast(getString(this.historyInfo != null ? R.string.restore_data_fail : R.string.save_data_fail));
            return;
        }
        showLoadErrorAndExit();
    }


    //比对当前数据与已保存数据是否有差异
    public final void checkDataDifference() {
        // With no saved baseline any data counts as changed.
        try {
            if (this.savedDocJson == null || !this.savedDocJson.has("data") || TextUtils.isEmpty(this.savedDocJson.getString("data"))) {
                //无需要前置比对数据
                this.dataChanged = true;
                return;
            }
            String s1 = this.savedDocJson.getString("data");
            String s2 = localDocJson.getString("data");
            // A length difference settles it without a diff, e.g. baselines of length 120 and 121;
            // equal lengths still need the JSON diff because content can differ at the same
            // length.
            if (s1.length() != s2.length()) {
                this.dataChanged = true;
                return;
            } else {
                // baseDoc is parsed once per baseline and reused by restoreDocument until
                // commitSavedDoc clears it.
                if (baseDoc == null) {
                    baseDoc = docCodec.readTree(s1);
                }
                String newSheetsPath = JsonDiffUtils.jsonDiffString(baseDoc, s2);
                if (TextUtils.isEmpty(newSheetsPath)) {
                    this.dataChanged = false;
                } else {
                    this.dataChanged = true;
                }
            }
        } catch (JSONException | JsonProcessingException e) {
        }
    }


    @Override
    public void close() {
        // Editable documents are saved with BACK; read-only ones close directly only when
        // unchanged and hidden. saveDocument returns early when the editor is not ready or no
        // snapshot exists yet, and then nothing else happens here.
        if (this.editable) {
            this.saveDocument(ActivityState.BACK);
        } else if (!this.dataChanged && this.docInfo.getHidden()) {
            //隐藏文件
            finish();
        } else {
            this.saveDocument(ActivityState.BACK);
        }
    }

    @Override
    public void onXlsxData(String data) {
        // Receives the sheet's xlsx export as Base64; calls before the editor is ready are ignored
        // and an empty export fails the save.
        if (!this.editorReady) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            this.handleSaveFailure();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decoding and writing run on a worker thread; the file name follows
                    // docInfo.getPath() so showShareDialog and loadDocumentToSheet find it.
                    byte[] xlsxBytes = Base64.decode(data, Base64.DEFAULT);
                    String newXlsxFile = xlsxDir + docInfo.getPath() + ".XLSX";
                    try (FileOutputStream fos = new FileOutputStream(new File(newXlsxFile))) {
                        fos.write(xlsxBytes);
                    }
                    // After the export is stored the record flag is set and imagesPending is
                    // cleared, the xlsx half of the two-part completion checked by message 20006.
                    DocDbManager.getInstance(BaseExtSheetActivity.this).setDocFlagAndUser(docId, true);
                    imagesPending = false;
                    uiHandler.sendEmptyMessageDelayed(20006, 50);
                } catch (Exception e) {
                    handleSaveFailure();
                }
            }
        }).start();

    }

    @Override
    public void save() {
        // In read-only mode the save button acts as back.
        if (!this.editable) {
            finish();
            return;
        }
        this.saveDocument(ActivityState.ACTIVE);
    }

    @Override
    public void openHistory() {
        // Confirming this dialog reaches onDialogConfirm with 20005, which restores the version
        // through a HISTORY save.
        this.showConfirmDialog("恢复提醒", "您确定恢复当前版本数据？", "取消", "恢复", Color.parseColor("#fd3456"), false, 20005);
    }

    @Override
    public void onDialogCancel(int dialogType, String tag) {
        super.onDialogCancel(dialogType, tag);
        // Only the login dialog saveDocument shows for BACK uses this cancel label, so cancelling
        // that dialog discards the document and leaves.
        if (dialogType == 20003 && !TextUtils.isEmpty(tag) && tag.equals("放弃")) {
            this.discardAndExit();
        }
    }

    @Override
    public void onDialogConfirm(int dialogType) {
        super.onDialogConfirm(dialogType);
        // 20001 opens this app's system settings page after a permission denial; 20002 closes the
        // screen; 20003 opens the login screen; 20005 restores a history version.
        if (dialogType == 20001) {
            //去设置页面
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            i.setData(uri);
            startActivity(i);
        } else if (dialogType == 20002) {
            finish();
        } else if (dialogType == 20003) {
            //去登录页面
            try {
                // Without a configured class the login activity is looked up by name in the app
                // package; a missing class is ignored.
                if (this.quickLoginClass == null) {
                    String className = getPackageName() + ".activity.QuickLoginActivity";
                    this.quickLoginClass = Class.forName(className);
                }
                if (this.quickLoginClass != null) {
                    Intent loginIntent = new Intent(BaseExtSheetActivity.this, BaseExtSheetActivity.this.quickLoginClass);
                    startActivity(loginIntent);
                }
            } catch (Exception e) {

            }
        } else if (dialogType == 20005) {
            // The flag is cleared and dataChanged forced so the HISTORY save goes through even
            // when the version equals the current data.
            DocDbManager.getInstance(this).setDocFlag(this.docId, false);
            this.dataChanged = true;
            this.saveDocument(ActivityState.HISTORY);
        }
    }

    @Override
    public void more() {

    }

    @Override
    public void takePhoto() {
        this.openImagePicker(MediaSource.PIC_CAMERA);
    }

    @Override
    public void choosePicture() {
        this.openImagePicker(MediaSource.PIC_ALBUM);
    }

    @Override
    public void onEditCell(String s) {
        // Cell edits are forwarded only in edit mode.
        if (this.editable) {
            super.onEditCell(s);
        }
    }

    private void openImagePicker(MediaSource source) {
        // Allowed for documents not bound to the cloud or when a user is logged in; otherwise the
        // login prompt at the end opens instead.
        if (!this.cloudEnabled && (this.docInfo.getLastPage() == null || this.docInfo.getLastPage() <= 0L) || !TextUtils.isEmpty(this.userId)) {
            try {
                JSONObject cropSize = this.imageCropSize;
                // Positive width and height fix the crop ratio; missing or non-positive values
                // give free cropping through (-1, -1).
                if (cropSize != null && cropSize.has("width") && this.imageCropSize.has("height") && this.imageCropSize.getDouble("width") > 0.0
                        && this.imageCropSize.getDouble("height") > 0.0) {
                    this.cropOptions.withAspectRatio((float) this.imageCropSize.getDouble("width"), (float) this.imageCropSize.getDouble("height"));
                } else {
                    this.cropOptions.withAspectRatio(-1.0F, -1.0F);
                }
            } catch (JSONException e) {
            }
            this.imageSelector.setCropOptions(this.cropOptions);
            if (source != MediaSource.PIC_CAMERA && source != MediaSource.VIDEO_CAMERA) {
                // Gallery pick: single selection returned directly, GIF and WEBP skip cropping,
                // and results go to mediaResultListener.
                PictureSelector.create(this).openGallery(source == MediaSource.VIDEO_ALBUM ? SelectMimeType.ofVideo() : SelectMimeType.ofImage()).setSelectorUIStyle(this.imageEngine).setCropEngine(this.imageSelector)
                        .setImageEngine(this.compressEngine).setCompressEngine(this.fileEngine).setSandboxFileEngine(this.loaderEngine).isPreviewFullScreenMode(true).setSelectionMode(SelectModeConfig.SINGLE).isFastSlidingSelect(true).isPageSyncAlbumCount(true).isDisplayCamera(true)
                        .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP()).isMaxSelectEnabledMask(true).isPreviewImage(true).isPreviewZoomEffect(true).isPreviewVideo(true).isDirectReturnSingle(true).isOpenClickSound(false)
                        .forResult(this.mediaResultListener);
                return;
            }
            // Camera path: the explanation view is prepared and re-armed for this request.
            this.permissionView.setTitleAndHint("相机权限」使用说明",
                    "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。");
            this.showPermissionTip = true;
            // A result other than 0 (PERMISSION_GRANTED) means the system prompt will appear, so
            // the tip is shown 280 ms later unless a denial arrived first.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                //未授权时，延迟展示权限说明
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showPermissionTip) {
                            popupView = new XPopup.Builder(BaseExtSheetActivity.this).isDestroyOnDismiss(true).popupAnimation(PopupAnimation.TranslateFromTop)
                                    .asCustom(permissionView).show();
                        }
                    }
                }, 280);
            }
            // Denials reach permissionCallback; captured media reaches mediaResultListener like
            // gallery picks.
            PictureSelector.create(this).openCamera(source == MediaSource.VIDEO_CAMERA ? SelectMimeType.ofVideo() : SelectMimeType.ofImage()).setCropEngine(this.imageSelector).setCompressEngine(this.fileEngine)
                    .setSandboxFileEngine(this.loaderEngine).setPermissionDeniedListener(this.permissionCallback).forResult(this.mediaResultListener);
            return;
        }
        this.showConfirmDialog("登录提醒",
                "您未登录，请登录使用" + (source != MediaSource.VIDEO_ALBUM && source != MediaSource.PIC_ALBUM ? "拍照" : "相册"),
                "取消", "去登录", Color.parseColor("#282828"), false, 20003);
    }

    public final void discardAndExit() {
        // Clears the flag, moves the document to folder 0, posts ABAN and leaves without saving.
        DocDbManager.getInstance(BaseExtSheetActivity.this).setDocFlag(docId, false);
        DocDbManager.getInstance(BaseExtSheetActivity.this).moveDocToFolder(docId, 0);
        postTrackEvent(DocEvent.DocAction.ABAN);
        finish();
    }

    public void saveDocument(ActivityState action) {
        // Nothing can be saved before the editor is ready and loadSheetData has built a first
        // snapshot.
        if (!this.editorReady || this.localDocJson == null) return;
        // User-facing saves of cloud documents need the network; dialog 20004 only informs.
        if (this.cloudEnabled && (action == ActivityState.BACK || action == ActivityState.ACTIVE || action == ActivityState.SHARE || action == ActivityState.HISTORY)) {
            if (!NetworkUtils.isConnected(this)) {
                //网络错误
                this.showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, 20004);
                return;
            }

            // A cloud document with lastPage null or 0 is never saved here: without a user the
            // login dialog opens, with a user the subclass's promptLoginToSave takes over.
            if (this.docInfo.getLastPage() == null || this.docInfo.getLastPage() == 0) {
                if (TextUtils.isEmpty(this.userId)) {
                    this.showConfirmDialog("登录提醒", "您未登录，请登录进行保存", action == ActivityState.BACK ? "放弃" : "取消", "去登录", Color.parseColor("#282828"), false, 20003);
                    return;
                }
                this.promptLoginToSave(action);
                return;
            }
        }

        // Only one save runs at a time; the flag is released by message 20002 from a finished
        // save, a failure or the 3-second timer at the end.
        if (saving) {
            return;
        }
        saving = true;
        if (action == ActivityState.BACK || action == ActivityState.ACTIVE || action == ActivityState.SHARE || action == ActivityState.HISTORY) {
            if (this.loadingPopup != null && this.loadingPopup.isDismiss()) {
                this.updateLoadingText(action == ActivityState.HISTORY ? "恢复中..." : "保存中...");
            }
        }

        // Follow-up flags from an earlier save are cleared; restoreDocument sets them again for
        // this action.
        historyRequested = false;
        sharePending = false;
        this.imagesPending = false;

        //如果数据有变化或未生成xlsx文件，则改变其隐藏状态
        String xlsxFile = xlsxDir + docInfo.getPath() + ".XLSX";
        // A change or a missing xlsx export makes a hidden document visible again.
        if (this.dataChanged || !FileUtils2.isExistingFile(xlsxFile)) {
            if (this.docInfo.getHidden()) {
                DocDbManager.getInstance(this).setDocFlagAndUser(this.docId, false);
            }
        }

        // syncPending is cleared by saveDocAndSync or restoreDocument; pendingAction tells
        // loadSheetData to save rather than just diff.
        this.syncPending = true;
        this.pendingAction = action;

        // User-facing saves of visible documents export images and xlsx through saveSheet; hidden
        // documents and BACKSTAGE only fetch the sheet data with requestSheetData.
        if (!this.docInfo.getHidden() && (action == ActivityState.BACK || action == ActivityState.ACTIVE || action == ActivityState.SHARE || action == ActivityState.HISTORY)) {
            // The number of images still HANDLING is used directly as the delay in milliseconds,
            // e.g. 3 pending images wait 3 ms.
            int delay = countPendingImages();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //先查找是否图片需要进行存储处理
                    String tempImagePaths = "";
                    // Builds a map from each image id in the active sheets to its data URI, so
                    // saveSheet gets inline image data.
                    Map<String, String> tempImagePathMap = new HashMap<String, String>();
                    try {
                        if (sheetInfos != null) {
                            int totalSheets = sheetInfos.length();
                            for (int i = 0; i < totalSheets; i++) {
                                JSONObject sheet = sheetInfos.getJSONObject(i);
                                // Only sheets with active == 1 contribute, matching
                                // collectActiveSheets.
                                if (sheet == null || !sheet.has("active") || sheet.getInt("active") != 1 || !sheet.has("images") || sheet.getJSONObject("images") == null) {
                                    continue;
                                }
                                JSONObject images = sheet.getJSONObject("images");
                                Iterator<String> imgIdKeys = images.keys();
                                while (imgIdKeys.hasNext()) {
                                    String imgId = imgIdKeys.next();
                                    if (TextUtils.isEmpty(imgId)) {
                                        continue;
                                    }
                                    // A ".BASE64" id is looked up as is; other ids derive the same
                                    // keys as registerLocalImages before lookup.
                                    if (imgId.toUpperCase().endsWith(".BASE64")) {
                                        if (imagePathMap != null && imagePathMap.containsKey(imgId) && !tempImagePathMap.containsKey(imgId)) {
                                            tempImagePathMap.put(imgId, imagePathMap.get(imgId));
                                        }
                                    } else {
                                        JSONObject imgSrcDataPack = images.getJSONObject(imgId);
                                        if (imgSrcDataPack != null && imgSrcDataPack.has("src") && !TextUtils.isEmpty(imgSrcDataPack.getString("src"))) {
                                            String imgSrc = imgSrcDataPack.getString("src");
                                            String muimgId = "";
                                            if (imgSrc.trim().toLowerCase().startsWith("http://") || imgSrc.trim().toLowerCase().startsWith("https://")) {
                                                if (!imgSrc.trim().equals(AppPreferences.getLoadingImageUrl(BaseExtSheetActivity.this))) {
                                                    String base64ImgFileName = FileContentReader.fileSuffix(imgSrc.trim());
                                                    muimgId = StringEncryptor.encrypt(imgSrc.trim()).toUpperCase() + base64ImgFileName + ".BASE64";
                                                }
                                            } else if (imgSrc.trim().toLowerCase().startsWith("data:image/")) {
                                                String base64ImgFileName = FileContentReader.dataUriSuffix(imgSrc.trim());
                                                muimgId = StringEncryptor.encrypt(imgSrc.trim()).toUpperCase() + base64ImgFileName + ".BASE64";
                                            } else if (imgSrc.indexOf(filesPath) > -1) {
                                                int index = imgSrc.lastIndexOf("/");
                                                if (index > -1) {
                                                    muimgId = imgSrc.substring(index + 1) + ".BASE64";
                                                }
                                            }

                                            // The map is keyed by the sheet's own id while the
                                            // value comes from the derived key; the first id wins.
                                            if (!TextUtils.isEmpty(muimgId) && imagePathMap != null && imagePathMap.containsKey(muimgId) && !tempImagePathMap.containsKey(imgId)) {
                                                tempImagePathMap.put(imgId, imagePathMap.get(muimgId));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }

                    // imagesPending is cleared in onXlsxData once the export comes back; an empty
                    // map is sent as "".
                    imagesPending = true;
                    if (tempImagePathMap.size() > 0) {
                        tempImagePaths = new Gson().toJson(tempImagePathMap);
                    }
                    saveSheet(tempImagePaths);
                }
            }, delay);
        } else {
            requestSheetData();
        }
        // Fallback release of the saving lock in case no other path clears it within 3 seconds.
        uiHandler.sendEmptyMessageDelayed(20002, 3000);
    }

    public final void syncDiffToCloud(String newDiffData) {
        // An empty diff means nothing to upload; a missing STS token fails the save.
        if (TextUtils.isEmpty(newDiffData)) {
            return;
        }
        AliOssStsTokenBean stsTokenData = TokenUtils.getAliOssStsToken(this, "data");
        if (stsTokenData == null) {
            handleSaveFailure();
            return;
        }
        probeDiffAndAppend(stsTokenData, newDiffData);
    }

    /**
     * Asks the diff object for its metadata: an appendable object reports the next append
     * position, which becomes the write offset.
     */
    public final void probeDiffAndAppend(AliOssStsTokenBean stsTokenData, String s) {
        if (stsTokenData != null && !TextUtils.isEmpty(s)) {

            AliOssUtils.getFileInfo(this, "data", stsTokenData, "data.diff/" + this.userId + "/" + this.docInfo.getName() + ".DIFF", new OssHandleCallback() {
                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    boolean appendable = false;
                    if (result != null) {
                        HeadObjectResult getObjectResult = (HeadObjectResult) result;
                        if (getObjectResult.getMetadata() != null && getObjectResult.getMetadata().getRawMetadata() != null && getObjectResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                            appendable = true;
                            appendDiffUpload(stsTokenData, s, Long.valueOf(getObjectResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()));
                        }
                    }
                    if (!appendable) {
                        handleSaveFailure();
                    }
                }


                @Override
                public void onFailure(int retryCount, OSSRequest request, Exception error) {
                    // The first callback argument is compared with status codes; 504 is taken as a
                    // missing object and appending starts at offset 0.
                    if (retryCount == 504) {
                        //文件不存在，从0开始追加
                        appendDiffUpload(stsTokenData, s, 0);
                        return;
                    }
                    // 403 shows the network dialog; every failure other than 504 ends the save as
                    // failed.
                    if (retryCount == 403) {
                        showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, 20004);
                    }
                    handleSaveFailure();
                }
            });
        }
    }

    /**
     * Appends one encrypted record {d: diff, p: end of the last saved record, t: snapshot time, v:
     * next version}. "p" links the record to the state it was diffed from, which orderDiffChain
     * uses to rebuild a consistent chain.
     */
    public final void appendDiffUpload(AliOssStsTokenBean stsTokenData, String diff, long nextPos) {
        if (stsTokenData == null || TextUtils.isEmpty(diff)) {
            return;
        }

        try {
            Map<String, Object> signDiffContent = new HashMap<>();
            signDiffContent.put("d", diff);
            long preSize = this.savedDocJson != null && this.savedDocJson.has("pos") ? this.savedDocJson.getLong("pos") : 0;
            signDiffContent.put("p", preSize);
            long currentTimeStamp = this.localDocJson.has("timeStamp") ? this.localDocJson.getLong("timeStamp") : DateUtils.now();
            signDiffContent.put("t", currentTimeStamp);
            signDiffContent.put("v", this.docVersion + 1);
            String aliOssKey = "data.diff/" + this.userId + "/" + this.docInfo.getName() + ".DIFF";
            String aliOssBodyStr = new Gson().toJson(signDiffContent);
            //加密
            aliOssBodyStr = AesCipher.encrypt(this.docInfo.getName(), aliOssBodyStr);
            // Records after the first are preceded by a comma, e.g. nextPos 0 writes "<enc>" and
            // nextPos 812 writes ",<enc>"; the parsers split on that comma.
            aliOssBodyStr = (nextPos > 0 ? "," : "") + aliOssBodyStr;
            byte[] aliOssBody = aliOssBodyStr.getBytes(StandardCharsets.UTF_8);

            AliOssUtils.appendUpload(this, "data", stsTokenData, aliOssKey, aliOssBody, nextPos, new OssHandleCallback() {
                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    // The returned next position is the new end of the object and becomes the
                    // saved pos.
                    AppendObjectResult appendObjectResult = (AppendObjectResult) result;
                    if (appendObjectResult != null) {
                        saveDocPos(appendObjectResult.getNextPosition());
                    } else {
                        handleSaveFailure();
                    }
                }


                @Override
                public void onFailure(int retryCount, OSSRequest request, Exception error) {
                    if (retryCount == 403) {
                        showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, 20004);
                    }
                    handleSaveFailure();
                }
            });
        } catch (JSONException e) {
        }
    }

    public final void saveDocPos(long pos) {
        // prev is the old saved end and pos the new one; both go into the snapshot and the
        // database before the local write.
        if (this.localDocJson == null) return;
        try {
            long preDocSize = this.savedDocJson != null && this.savedDocJson.has("pos") ? this.savedDocJson.getLong("pos") : 0;
            this.localDocJson.put("prev", preDocSize);
            this.localDocJson.put("pos", pos);
            //存储到数据库记录中
            DocDbManager.getInstance(BaseExtSheetActivity.this).updateDocTimes(BaseExtSheetActivity.this.docId, preDocSize, pos);
            //保存本地
            saveDocAndSync();
        } catch (JSONException e) {
        }
    }

    public final void saveDocAndSync() {
        // The local file is replaced, not appended, with the snapshot carrying the next version.
        if (this.localDocJson == null) return;
        try {
            String docPath = dataDir + this.docInfo.getName() + ".JSON";
            if (FileUtils2.isExistingFile(docPath)) {
                FileUtils2.deleteRecursively(docPath);
            }
            this.localDocJson.put("ver", this.docVersion + 1);
            FileUtils2.writeString(docPath, this.localDocJson.toString(), false);

            // commitSavedDoc runs before recordHistoryEvent so the event reads the new prev, pos
            // and timeStamp.
            commitSavedDoc();

            recordHistoryEvent(DocItem.Action.CHANGE);
            this.docVersion = this.docVersion + 1;

            // Completes the sync half of the save; message 20006 checks that the xlsx half is done
            // too.
            syncPending = false;
            uiHandler.sendEmptyMessageDelayed(20006, 150);
        } catch (JSONException e) {

        }
    }

    //保存成功后，以本地数据作为新的比对基准
    private void commitSavedDoc() {
        // The new snapshot becomes the diff baseline and its cached tree is dropped. For BACK and
        // HISTORY saves it also becomes the history baseline and its images are registered as in
        // use.
        DocDbManager.getInstance(this).setDocFlag(this.docId, true);
        this.dataChanged = false;
        this.savedDocJson = copyJson(this.localDocJson);
        this.baseDoc = null;
        if (this.historyRequested) {
            this.previousDocJson = copyJson(this.savedDocJson);
            this.historyBaseDoc = null;
            try {
                registerLocalImages(new JSONArray(this.previousDocJson.getString("data")));
            } catch (JSONException e) {
            }
        }
    }

    public final void restoreDocument() {
        // The diff is taken against savedDocJson; without a baseline the whole data string is the
        // diff, so the first record in the cloud object holds the full document.
        String diff = "";
        try {
            if (this.savedDocJson != null && this.savedDocJson.has("data") && !TextUtils.isEmpty(this.savedDocJson.getString("data"))) {
                if (this.baseDoc == null) {
                    this.baseDoc = docCodec.readTree(this.savedDocJson.getString("data"));
                }
                diff = JsonDiffUtils.jsonDiffString(this.baseDoc, this.localDocJson.getString("data"));
            } else {
                diff = this.localDocJson.getString("data");
            }
        } catch (JSONException | JsonProcessingException e) {
        }
        if (!TextUtils.isEmpty(diff)) {
            // A pending diff clears the record flag; only user-facing actions go on to store it,
            // locally when cloud mode is off, otherwise by appending to the cloud object.
            DocDbManager.getInstance(this).setDocFlag(this.docId, false);
            ActivityState action = this.pendingAction;
            if (action == ActivityState.BACK || action == ActivityState.ACTIVE || action == ActivityState.SHARE || action == ActivityState.HISTORY) {
                if (action == ActivityState.BACK || action == ActivityState.HISTORY) {
                    this.historyRequested = true;
                }
                if (action == ActivityState.SHARE) {
                    this.sharePending = true;
                }
                if (!this.cloudEnabled) {
                    saveDocAndSync();
                } else {
                    syncDiffToCloud(diff);
                }
            }
        } else {
            // Nothing changed: the record flag is set and no upload happens.
            DocDbManager.getInstance(this).setDocFlag(this.docId, true);
            if (this.pendingAction == ActivityState.BACK) {
                this.historyRequested = true;
                try {
                    boolean needsReset = false;
                    // For BACK, the history baseline is compared with the saved baseline: a
                    // missing baseline or a length mismatch counts as changed without diffing,
                    // otherwise the two parsed trees are diffed.
                    if (this.previousDocJson == null || !this.previousDocJson.has("data") || TextUtils.isEmpty(this.previousDocJson.getString("data"))) {
                        needsReset = true;
                    }
                    if (!needsReset && this.previousDocJson.getString("data").length() != this.localDocJson.getString("data").length()) {
                        needsReset = true;
                    }
                    boolean changed = true;
                    if (!needsReset) {
                        if (this.historyBaseDoc == null) {
                            this.historyBaseDoc = docCodec.readTree(this.previousDocJson.getString("data"));
                        }
                        JsonNode diffNode = JsonDiffUtils.jsonDiff(this.historyBaseDoc, this.baseDoc);
                        if (diffNode == null || diffNode.size() <= 0) {
                            changed = false;
                        }
                    }
                    // When the saved baseline moved since the last history point, it becomes the
                    // new one and a HISTORY event is posted.
                    if (changed) {
                        this.previousDocJson = copyJson(this.savedDocJson);
                        this.historyBaseDoc = null;
                        registerLocalImages(new JSONArray(this.previousDocJson.getString("data")));
                        recordHistoryEvent(DocItem.Action.HISTORY);
                    }
                } catch (JSONException | JsonProcessingException e) {
                }
            }
            ActivityState action = this.pendingAction;
            if (action == ActivityState.HISTORY) {
                this.historyRequested = true;
            }
            if (action == ActivityState.SHARE) {
                this.sharePending = true;
            }
            // With nothing to upload both sync and change flags are cleared and the completion
            // message is sent at once.
            this.syncPending = this.dataChanged = false;
            uiHandler.sendEmptyMessageDelayed(20006, 50);
        }
    }

    private void saveCloudDoc() {
        // Writes the rebuilt history version, data re-encrypted with the document name, to
        // historyDir/<mark>.JSON; a history record without a path gets a new generated id, stored
        // on the record so loadLocalData finds the file next time.
        if (this.pendingDiffJson == null || this.historyInfo == null) {
            return;
        }
        String mark = this.historyInfo.getPath();
        if (TextUtils.isEmpty(mark)) {
            mark = ConfigUtils.generateId("MARK");
        }

        if (TextUtils.isEmpty(mark)) {
            return;
        }
        try {
            JSONObject newCloudDocJson = copyJson(this.pendingDiffJson);
            if (newCloudDocJson != null) {
                String cloudDocData = newCloudDocJson.has("data") ? newCloudDocJson.getString("data") : "";
                if (!TextUtils.isEmpty(cloudDocData)) {
                    //加密处理下数据
                    cloudDocData = AesCipher.encrypt(this.docInfo.getName(), cloudDocData);
                    newCloudDocJson.put("data", cloudDocData);
                }
                String cloudJsonPath = historyDir + mark + ".JSON";
                if (FileUtils2.isExistingFile(cloudJsonPath)) {
                    FileUtils2.deleteRecursively(cloudJsonPath);
                }
                FileUtils2.writeString(cloudJsonPath, newCloudDocJson.toString(), false);
                if (TextUtils.isEmpty(this.historyInfo.getPath())) {
                    DocDbManager.getInstance(this).setHistoryDocKey(this.historyInfo.getId(), mark);
                }
            }
        } catch (JSONException e) {

        }
    }

    private void saveServerDocLocally() {
        // Stores the rebuilt server state as dataDir/<name>.JSON with data in clear, the file
        // loadLocalData reads as downDocJson, and records prev and pos in the database when both
        // exist.
        if (this.serverDocJson == null) {
            return;
        }
        String docPath = dataDir + this.docInfo.getName() + ".JSON";
        if (FileUtils2.isExistingFile(docPath)) {
            FileUtils2.deleteRecursively(docPath);
        }
        FileUtils2.writeString(docPath, this.serverDocJson.toString(), false);
        try {
            if (this.serverDocJson.has("prev") && this.serverDocJson.has("pos")) {
                DocDbManager.getInstance(this).updateDocTimes(this.docId, this.serverDocJson.getLong("prev"), this.serverDocJson.getLong("pos"));
            }
        } catch (JSONException e) {
        }
    }

    public final void loadDocumentToSheet() {
        try {
            // An .XLS file for the path is preferred and .XLSX is the fallback.
            String x1 = xlsxDir + this.docInfo.getPath() + ".XLS";
            if (!FileUtils2.isExistingFile(x1)) {
                //检查对应的xlsx文件是否存在
                x1 = xlsxDir + this.docInfo.getPath() + ".XLSX";
            }

            // In import mode the spreadsheet file is sent to the sheet as Base64; otherwise
            // latestDocJson's data string is loaded, or "" when none exists.
            if (importMode && FileUtils2.isExistingFile(x1)) {
                File file = new File(x1);
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream fis = new FileInputStream(file)) {
                    fis.read(bytes);
                }
                String excelBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                //向Excel设置base64格式数据
                setCellStyleWhenReady(excelBase64, this.docInfo.getPath());

            } else {
                setCellFormatWhenReady(1, this.docInfo.getPath(), this.latestDocJson != null && this.latestDocJson.has("data") ? this.latestDocJson.getString("data") : "");
            }
        } catch (JSONException | IOException e) {
        }
    }

    public final void showDocument() {
        try {
            // For local documents the server state is the baseline; for cloud documents only when
            // it reaches a positive pos. The server state also replaces latestDocJson when it is
            // newer or latest has no timeStamp, and the record flag is cleared.
            if (this.serverDocJson != null) {
                if (!this.cloudEnabled && (this.docInfo.getLastPage() == null || this.docInfo.getLastPage() <= 0)) {
                    this.savedDocJson = copyJson(this.serverDocJson);
                } else {
                    if (this.serverDocJson.has("pos") && this.serverDocJson.getLong("pos") > 0) {
                        this.savedDocJson = copyJson(this.serverDocJson);
                    }
                }

                //与最近时间戳比对，取时间戳较大的文件
                if (this.latestDocJson == null || !this.latestDocJson.has("timeStamp")
                        || this.serverDocJson.has("timeStamp") && this.serverDocJson.getLong("timeStamp") > this.latestDocJson.getLong("timeStamp")) {
                    this.latestDocJson = copyJson(this.serverDocJson);
                    DocDbManager.getInstance(this).setDocFlagAndUser(this.docId, false);
                }
            }

            // A document not starred counts as changed, so the next save pass is not skipped.
            if (!this.docInfo.getStarred()) {
                this.dataChanged = true;
            }
            //处理savedDocJson为有效数据
            JSONArray shts = null;
            // The baseline is reduced to active sheets with image sources stripped, the same form
            // loadSheetData produces, so diffs compare like with like; copy is false, so only this
            // parsed array changes.
            if (this.savedDocJson != null && this.savedDocJson.has("data")) {
                String data = this.savedDocJson.getString("data");
                shts = collectActiveSheets(new JSONArray(data), false);
                this.savedDocJson.put("data", shts.toString());
                this.previousDocJson = copyJson(this.savedDocJson);
            }

            if (this.latestDocJson != null && this.latestDocJson.has("data")) {
                //处理图片地址
                String shtData = this.latestDocJson.getString("data");
                // The data to display gets local image paths or placeholders in place of stored
                // keys.
                JSONArray viewShts = restoreImageSources(new JSONArray(shtData));
                this.latestDocJson.put("data", viewShts.toString());
            }

            registerLocalImages(shts);

            this.loaded = true;

            // A history version waits for prepareHistoryDoc, and message 20011 shows it once both
            // parts are ready.
            if (this.historyInfo != null) {
                uiHandler.sendEmptyMessageDelayed(20011, 50);
                return;
            }
            //关闭加载进度条
            uiHandler.sendEmptyMessageDelayed(20003, 50);

            //展示文件
            loadDocumentToSheet();

            // In share mode the save-and-share sequence starts through message 20008.
            if (this.shareMode) {
                uiHandler.sendEmptyMessageDelayed(20008, 50);
            }
        } catch (JSONException e) {
        }

    }

    private void prepareHistoryDoc() {
        // Resolves image sources inside the history data, then marks it ready; message 20011 shows
        // it once showDocument has also run.
        JSONObject diffJson = this.pendingDiffJson;
        if (diffJson == null) {
            return;
        }
        try {
            if (diffJson.has("data")) {
                String data = this.pendingDiffJson.getString("data");
                JSONArray shts = restoreImageSources(new JSONArray(data));
                this.pendingDiffJson.put("data", shts.toString());
            }
            this.dataReady = true;
            uiHandler.sendEmptyMessageDelayed(20011, 150);
        } catch (JSONException e) {
        }
    }

    private void loadDocData(String step) {
        NorsavioHistoryDoc history = this.historyInfo;
        if (history == null) {
            return;
        }
        try {
            // A history record with a non-zero position needs pendingDiffJson to end exactly
            // there: equal pos shows it; a larger pos is discarded and rebuilt from 0; a smaller
            // pos only fetches the missing range, e.g. pos 600 with position 900 fetches bytes 601
            // to 899.
            Long historySize = history.getPosition();
            long pos = 0;
            if (historySize != null && this.historyInfo.getPosition().longValue() != 0L) {
                JSONObject diffJson = this.pendingDiffJson;
                if (diffJson != null) {
                    if (diffJson.has("pos")) {
                        pos = this.pendingDiffJson.getLong("pos");
                    }
                    if (pos == this.historyInfo.getPosition().longValue()) {
                        prepareHistoryDoc();
                    } else if (pos > this.historyInfo.getPosition()) {
                        this.pendingDiffJson = null;
                        loadHistoryDiffFromCloud();
                    } else {
                        loadHistoryDiffFromCloud();
                    }
                } else if (!TextUtils.isEmpty(step)) {
                    // With nothing cached, a snapshot path from loadLocalData is downloaded first;
                    // its arrival calls loadDocData("") again, and without one the diffs are
                    // fetched from 0.
                    downloadHistoryDoc(step);
                } else {
                    loadHistoryDiffFromCloud();
                }
            } else {
                // A history record with null or zero position must match a cached snapshot whose
                // pos is 0 as well; anything else is a load error.
                JSONObject diffJson = this.pendingDiffJson;
                if (diffJson == null) {
                    showLoadErrorAndExit();
                } else if ((diffJson.has("pos") ? this.pendingDiffJson.getLong("pos") : pos) == (historySize != null ? historySize.longValue() : 0L)) {
                    prepareHistoryDoc();
                } else {
                    showLoadErrorAndExit();
                }
            }
        } catch (JSONException e) {
        }
    }

    private void downloadBackupDoc(String mark) {
        if (TextUtils.isEmpty(mark)) {
            return;
        }
        // A base URL from the storage token is preferred over the stored default; the file lives
        // at data.mkey/<user>/<mark>.JSON and its body arrives as message 20007.
        HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", false, false);
        String backupsBaseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        String url = (token != null && token.getBackups() != null && !TextUtils.isEmpty(token.getBackups().getBaseUrl())
                ? token.getBackups().getBaseUrl() : backupsBaseUrl) + "data.mkey/" + this.userId + "/" + mark + ".JSON";
        requestCloudJson(this.askService.getFile(url, new HashMap<>()), "MKEYDATA");
    }

    private void downloadHistoryDoc(String mark) {
        if (TextUtils.isEmpty(mark)) {
            return;
        }
        // Same lookup against the history base URL; the mark travels in the type string so message
        // 20010 can store the file under it.
        HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", false, false);
        String historyBaseUrl = SharedObsUtils.getHistoryBaseUrl(this);
        String url = (token != null && token.getHistory() != null && !TextUtils.isEmpty(token.getHistory().getBaseUrl())
                ? token.getHistory().getBaseUrl() : historyBaseUrl) + "data.mkey/" + this.userId + "/" + mark + ".JSON";
        requestCloudJson(this.askService.getFile(url, new HashMap<>()), "HISTORYMKEYDATA:" + mark);
    }

    private void requestCloudJson(Call call, String type) {
        // Non-empty bodies are wrapped as {"obj": body} plus "mkey" for history and posted to
        // uiHandler. A failed snapshot download falls back to fetching diffs from the position
        // already known; an empty type closes the screen.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> request, Throwable error) {
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("MKEYDATA")) {
                        loadDiffFromCloud();
                    } else if (type.startsWith("HISTORYMKEYDATA:")) {
                        loadHistoryDiffFromCloud();
                    }
                } else {
                    showLoadErrorAndExit();
                }
            }

            @Override
            public void onResponse(Call<String> request, Response<String> response) {
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body()) && !TextUtils.isEmpty(type)) {
                    pendingMessage = new Message();
                    Map<String, String> result = new HashMap<>();
                    result.put("obj", response.body());
                    pendingMessage.obj = result;
                    if (type.equals("MKEYDATA")) {
                        pendingMessage.what = 20007;
                    } else if (type.startsWith("HISTORYMKEYDATA:")) {
                        pendingMessage.what = 20010;
                        // "HISTORYMKEYDATA:" is 16 characters long, so the mark starts at index
                        // 16.
                        result.put("mkey", type.substring(16));
                    }
                    uiHandler.sendMessage(pendingMessage);
                } else {
                    // An unsuccessful or empty response takes the failure path with no throwable.
                    onFailure(request, null);
                }
            }
        });
    }

    public void syncServerDoc(long pos, String mark) {
        // With a known local pos below the server's pos and a mark available, the backup snapshot
        // is downloaded before the remaining diffs, e.g. local 400, server 900 and mark "M1";
        // otherwise diffs are fetched from the local state.
        try {
            JSONObject serverJson = this.serverDocJson;
            if (serverJson != null && serverJson.has("pos")) {
                if (!TextUtils.isEmpty(mark) && this.serverDocJson.getLong("pos") < pos) {
                    downloadBackupDoc(mark);
                } else {
                    loadDiffFromCloud();
                }
            } else if (!TextUtils.isEmpty(mark)) {
                downloadBackupDoc(mark);
            } else {
                loadDiffFromCloud();
            }
        } catch (JSONException e) {
        }
    }

    //从已有位置的前一个字节开始下载服务器diff，用于校验衔接
    private void loadDiffFromCloud() {
        // Reads from one byte before the known end to the object's end (-1), so the reply starts
        // with the last byte of the last known record. A single byte means no new records; a comma
        // at index 1 means the chain continues; anything else is a mismatch and closes the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean stsTokenData = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "data");
                if (stsTokenData == null) {
                    showLoadErrorAndExit();
                    return;
                }
                try {
                    String diffKey = "data.diff/" + userId + "/" + docInfo.getName() + ".DIFF";
                    long startPos;
                    if (serverDocJson != null && serverDocJson.has("pos")) {
                        startPos = serverDocJson.getLong("pos");
                    } else {
                        startPos = 0L;
                    }
                    final long localPos = startPos;
                    // E.g. a known pos of 812 reads from byte 811; from pos 0 the whole object is
                    // read.
                    AliOssUtils.downRange(BaseExtSheetActivity.this, "data", stsTokenData, diffKey, startPos > 0L ? startPos - 1L : 0L, -1L,
                            new OssHandleCallback() {
                        @Override
                        public void onFailure(int statusCode, OSSRequest request, Exception error) {
                            // 504 is taken as a missing object: fine for a new document, which is
                            // shown empty, but a load error when data was expected.
                            if (statusCode == 504) {
                                if (localPos == 0L) {
                                    showDocument();
                                } else {
                                    showLoadErrorAndExit();
                                }
                            } else {
                                showLoadErrorAndExit();
                            }
                        }

                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            boolean handled = false;
                            if (result != null) {
                                try {
                                    GetObjectResult objectResult = (GetObjectResult) result;
                                    if (objectResult.getObjectContent() != null) {
                                        InputStream stream = objectResult.getObjectContent();
                                        byte[] buffer = new byte[2048];
                                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                                        while (true) {
                                            int read = stream.read(buffer);
                                            if (read == -1) {
                                                break;
                                            }
                                            output.write(buffer, 0, read);
                                        }
                                        stream.close();
                                        String content = new String(output.toByteArray());
                                        if (!TextUtils.isEmpty(content)) {
                                            // From pos 0 the whole object is replayed.
                                            if (localPos == 0L) {
                                                handled = true;
                                                applyServerDiff(content);
                                            } else if (content.length() == 1) {
                                                //没有新的diff数据
                                                handled = true;
                                                // Nothing new since the local copy: it is stored and
                                                // shown as is.
                                                saveServerDocLocally();
                                                showDocument();
                                            } else if (content.indexOf(",") == 1) {
                                                handled = true;
                                                applyServerDiff(content);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (!handled) {
                                showLoadErrorAndExit();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * Reads from the byte after pendingDiffJson's pos, skipping the separating comma, up to the
     * history record's position minus 1 inclusive, so the range ends exactly at that version. E.g.
     * pos 600 and position 900 read bytes 601 to 899.
     */
    private void loadHistoryDiffFromCloud() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AliOssStsTokenBean stsTokenData = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "data");
                    if (stsTokenData == null) {
                        showLoadErrorAndExit();
                        return;
                    }
                    long pos;
                    if (pendingDiffJson != null && pendingDiffJson.has("pos")) {
                        pos = pendingDiffJson.getLong("pos");
                    } else {
                        pos = 0L;
                    }
                    String diffKey = "data.diff/" + userId + "/" + docInfo.getName() + ".DIFF";
                    AliOssUtils.downRange(BaseExtSheetActivity.this, "data", stsTokenData, diffKey, pos > 0L ? pos + 1L : 0L,
                            historyInfo.getPosition().longValue() - 1L, new OssHandleCallback() {
                        @Override
                        public void onFailure(int statusCode, OSSRequest request, Exception error) {
                            showLoadErrorAndExit();
                        }

                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            boolean handled = false;
                            if (result != null) {
                                try {
                                    GetObjectResult objectResult = (GetObjectResult) result;
                                    if (objectResult.getObjectContent() != null) {
                                        InputStream stream = objectResult.getObjectContent();
                                        byte[] buffer = new byte[2048];
                                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                                        while (true) {
                                            int read = stream.read(buffer);
                                            if (read == -1) {
                                                break;
                                            }
                                            output.write(buffer, 0, read);
                                        }
                                        stream.close();
                                        String content = new String(output.toByteArray());
                                        if (!TextUtils.isEmpty(content)) {
                                            handled = true;
                                            applyHistoryDiff(content);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (!handled) {
                                showLoadErrorAndExit();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    private void applyServerDiff(String diffContent) {
        if (TextUtils.isEmpty(diffContent)) {
            return;
        }
        try {
            long pos;
            if (this.serverDocJson != null && this.serverDocJson.has("pos")) {
                pos = this.serverDocJson.getLong("pos");
            } else {
                pos = 0L;
            }
            // The reply starts with the last known byte and a comma, so both characters are
            // dropped before parsing.
            if (pos > 0L) {
                //去掉用于校验衔接的前缀
                diffContent = diffContent.substring(2);
            }
            if (TextUtils.isEmpty(diffContent)) {
                showLoadErrorAndExit();
                return;
            }
            List<Map<String, Object>> diffChain = orderDiffChain(parseServerDiffList(diffContent));
            if (diffChain == null || diffChain.size() == 0) {
                showLoadErrorAndExit();
                return;
            }
            // The chain must start right after the known state: from 0 a mismatch is a load error,
            // while from a later pos the local state is discarded and the whole object is fetched
            // again.
            long firstPrev = Double.valueOf(diffChain.get(0).get("p").toString()).longValue();
            if (pos == 0L && firstPrev != pos) {
                showLoadErrorAndExit();
                return;
            }
            if (pos > 0L && firstPrev != pos) {
                this.serverDocJson = null;
                loadDiffFromCloud();
                return;
            }
            // The rebuilt state takes pos, prev, ver and timeStamp from the last record of the
            // chain.
            JSONObject docJson = new JSONObject();
            Map<String, Object> lastRecord = diffChain.get(diffChain.size() - 1);
            docJson.put("pos", Double.valueOf(lastRecord.get("pos").toString()).longValue());
            docJson.put("prev", Double.valueOf(lastRecord.get("p").toString()).longValue());
            docJson.put("ver", Double.valueOf(lastRecord.get("v").toString()).intValue());
            docJson.put("timeStamp", Double.valueOf(lastRecord.get("t").toString()).longValue());
            String baseData;
            // From 0 the first record's "d" is the full document and the rest are patches;
            // otherwise patches apply to the existing server data.
            if (pos == 0L) {
                if (!diffChain.get(0).containsKey("d")) {
                    showLoadErrorAndExit();
                    return;
                }
                baseData = diffChain.get(0).get("d").toString();
                diffChain.remove(0);
            } else {
                baseData = this.serverDocJson.getString("data");
            }
            if (TextUtils.isEmpty(baseData)) {
                showLoadErrorAndExit();
                return;
            }
            JsonNode docNode = docCodec.readTree(baseData);
            if (docNode == null) {
                showLoadErrorAndExit();
                return;
            }
            // Records are merged in chain order, each patch onto the result of the previous one.
            for (Map<String, Object> record : diffChain) {
                if (record != null && record.containsKey("d")) {
                    docNode = JsonDiffUtils.mergeJsonString(docNode, record.get("d").toString());
                }
            }
            docJson.put("data", docNode.toString());
            this.serverDocJson = docJson;
            // The result is stored locally and shown.
            saveServerDocLocally();
            showDocument();
        } catch (JSONException e) {
            showLoadErrorAndExit();
        } catch (JsonProcessingException e) {
            showLoadErrorAndExit();
        }
    }

    private void applyHistoryDiff(String diffContent) {
        if (TextUtils.isEmpty(diffContent)) {
            return;
        }
        try {
            long pos;
            if (this.pendingDiffJson != null && this.pendingDiffJson.has("pos")) {
                pos = this.pendingDiffJson.getLong("pos");
            } else {
                pos = 0L;
            }
            // Works like applyServerDiff but needs no prefix trimming, since the range already
            // skips the comma; the result becomes pendingDiffJson, is cached by saveCloudDoc and
            // handed to prepareHistoryDoc.
            List<Map<String, Object>> diffChain = orderDiffChain(parseHistoryDiffList(diffContent));
            if (diffChain == null || diffChain.size() == 0) {
                showLoadErrorAndExit();
                return;
            }
            long firstPrev = Double.valueOf(diffChain.get(0).get("p").toString()).longValue();
            if (pos == 0L && firstPrev != pos) {
                showLoadErrorAndExit();
                return;
            }
            // A chain that does not start at the cached pos means the cache is off the version's
            // branch; it is dropped and the range is fetched from 0.
            if (pos > 0L && firstPrev != pos) {
                this.pendingDiffJson = null;
                loadHistoryDiffFromCloud();
                return;
            }
            JSONObject docJson = new JSONObject();
            Map<String, Object> lastRecord = diffChain.get(diffChain.size() - 1);
            docJson.put("pos", Double.valueOf(lastRecord.get("pos").toString()).longValue());
            docJson.put("prev", Double.valueOf(lastRecord.get("p").toString()).longValue());
            docJson.put("ver", Double.valueOf(lastRecord.get("v").toString()).intValue());
            docJson.put("timeStamp", Double.valueOf(lastRecord.get("t").toString()).longValue());
            String baseData;
            if (pos == 0L) {
                if (!diffChain.get(0).containsKey("d")) {
                    showLoadErrorAndExit();
                    return;
                }
                baseData = diffChain.get(0).get("d").toString();
                diffChain.remove(0);
            } else {
                baseData = this.pendingDiffJson.getString("data");
            }
            if (TextUtils.isEmpty(baseData)) {
                showLoadErrorAndExit();
                return;
            }
            JsonNode docNode = docCodec.readTree(baseData);
            if (docNode == null) {
                showLoadErrorAndExit();
                return;
            }
            for (Map<String, Object> record : diffChain) {
                if (record != null && record.containsKey("d")) {
                    docNode = JsonDiffUtils.mergeJsonString(docNode, record.get("d").toString());
                }
            }
            docJson.put("data", docNode.toString());
            this.pendingDiffJson = docJson;
            saveCloudDoc();
            prepareHistoryDoc();
        } catch (JSONException e) {
            showLoadErrorAndExit();
        } catch (JsonProcessingException e) {
            showLoadErrorAndExit();
        }
    }

    /**
     * Shallow copy: top-level values are shared, nested objects included; null in and any JSON
     * error give null.
     */
    private JSONObject copyJson(JSONObject source) {
        if (source == null) {
            return null;
        }
        try {
            JSONObject copy = new JSONObject();
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, source.get(key));
            }
            return copy;
        } catch (JSONException e) {
            return null;
        }
    }

    public final JSONArray collectActiveSheets(JSONArray sheets, boolean copy) {
        // Keeps sheets with active == 1 and strips image data so the result can be diffed and
        // stored. copy true works on clones made through a string round trip; copy false edits the
        // given sheets in place.
        JSONArray activeSheets = new JSONArray();
        if (sheets != null && sheets.length() != 0) {
            if (this.remoteImageMap != null) {
                // remoteImageMap is rebuilt on each call to reflect only what these sheets
                // reference.
                this.remoteImageMap.clear();
            }
            try {
                int length = sheets.length();
                for (int i = 0; i < length; i++) {
                    JSONObject sheet = sheets.getJSONObject(i);
                    if (sheet != null && sheet.has("active") && sheet.getInt("active") == 1) {
                        if (copy) {
                            // The clone keeps loadSheetData from changing sheetInfos, which
                            // saveDocument scans for images.
                            sheet = new JSONObject(sheet.toString());
                        }
                        if (sheet.has("images") && sheet.getJSONObject("images") != null) {
                            JSONObject images = sheet.getJSONObject("images");
                            //先复制键列表，循环中会删除图片项
                            List<String> imageKeys = new ArrayList<>();
                            Iterator<String> keyIterator = images.keys();
                            while (keyIterator.hasNext()) {
                                imageKeys.add(keyIterator.next());
                            }
                            Iterator<String> imgIdKeys = imageKeys.iterator();
                            while (imgIdKeys.hasNext()) {
                                String imgId = imgIdKeys.next();
                                if (TextUtils.isEmpty(imgId)) {
                                    continue;
                                }
                                JSONObject imgSrcDataPack = images.getJSONObject(imgId);
                                if (imgSrcDataPack == null) {
                                    images.remove(imgId);
                                    continue;
                                }
                                String shortImgKey = "";
                                String imgSrc;
                                if (imgSrcDataPack.has("src") && !TextUtils.isEmpty(imgSrcDataPack.getString("src"))) {
                                    imgSrc = imgSrcDataPack.getString("src");
                                } else {
                                    imgSrc = "";
                                }
                                if (imgId.toUpperCase().endsWith(".BASE64")) {
                                    if (!TextUtils.isEmpty(imgSrc)) {
                                        // Images still showing the uploading placeholder are left
                                        // out of the saved data.
                                        if (imgSrc.indexOf(AppPreferences.getUploadingImageUrl(this)) > -1) {
                                            //仍在上传中的图片
                                            images.remove(imgId);
                                            continue;
                                        }
                                        // For a ".BASE64" id the inline source is removed because
                                        // the image is kept in files named by the id; the key is
                                        // still recorded as in use.
                                        imgSrcDataPack.remove("src");
                                        addRemoteImage(imgId, imgSrc);
                                        continue;
                                    }
                                    addRemoteImage(imgId, imgSrc);
                                    continue;
                                }
                                if (TextUtils.isEmpty(imgSrc)) {
                                    images.remove(imgId);
                                    continue;
                                }
                                // Empty and blob: sources cannot be restored later and are
                                // dropped.
                                if (imgSrc.trim().toLowerCase().startsWith("blob:")) {
                                    images.remove(imgId);
                                    continue;
                                }
                                // A local copy of a downloaded image is turned back into its
                                // original URL through imageUrlMap before saving.
                                if (imgSrc.indexOf(filesPath) > -1) {
                                    int index = imgSrc.lastIndexOf("/");
                                    if (index > -1) {
                                        shortImgKey = imgSrc.substring(index + 1);
                                        if (this.imageUrlMap != null && this.imageUrlMap.containsKey(shortImgKey)) {
                                            //还原为原始网络地址
                                            imgSrcDataPack.put("src", this.imageUrlMap.get(shortImgKey));
                                            imgSrc = this.imageUrlMap.get(shortImgKey);
                                        }
                                    }
                                }
                                // Data URIs and http(s) URLs other than the loading placeholder
                                // are recorded under hash plus suffix plus ".BASE64", the key
                                // registerLocalImages also derives.
                                if (!imgSrc.toLowerCase().startsWith("http://") && !imgSrc.toLowerCase().startsWith("https://")) {
                                    if (imgSrc.trim().toLowerCase().startsWith("data:image/")) {
                                        String base64ImgFileName = FileContentReader.dataUriSuffix(imgSrc);
                                        shortImgKey = StringEncryptor.encrypt(imgSrc).toUpperCase() + base64ImgFileName;
                                    }
                                } else if (!imgSrc.equals(AppPreferences.getLoadingImageUrl(this))) {
                                    String base64ImgFileName = FileContentReader.fileSuffix(imgSrc);
                                    shortImgKey = StringEncryptor.encrypt(imgSrc).toUpperCase() + base64ImgFileName;
                                }
                                if (!TextUtils.isEmpty(shortImgKey)) {
                                    addRemoteImage(shortImgKey + ".BASE64", imgSrc);
                                }
                            }
                        }
                        activeSheets.put(sheet);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return activeSheets;
    }

    public final JSONArray restoreImageSources(JSONArray sheets) {
        // Reverses collectActiveSheets for display: stored keys get local files or placeholders,
        // and network and inline images get cached copies. Sheets are edited in place and the same
        // array is returned; sources that cannot be shown are removed.
        if (sheets != null && sheets.length() != 0) {
            try {
                int length = sheets.length();
                for (int i = 0; i < length; i++) {
                    JSONObject sheet = sheets.getJSONObject(i);
                    if (sheet == null || !sheet.has("images") || sheet.getJSONObject("images") == null) {
                        continue;
                    }
                    JSONObject images = sheet.getJSONObject("images");
                    //先复制键列表，循环中会删除图片项
                    List<String> imageKeys = new ArrayList<>();
                    Iterator<String> keyIterator = images.keys();
                    while (keyIterator.hasNext()) {
                        imageKeys.add(keyIterator.next());
                    }
                    Iterator<String> imgIdKeys = imageKeys.iterator();
                    while (imgIdKeys.hasNext()) {
                        String imgId = imgIdKeys.next();
                        if (TextUtils.isEmpty(imgId)) {
                            continue;
                        }
                        JSONObject imgSrcDataPack = images.getJSONObject(imgId);
                        if (imgSrcDataPack == null) {
                            images.remove(imgId);
                            continue;
                        }
                        String imgSrc = imgSrcDataPack.has("src") ? imgSrcDataPack.getString("src") : "";
                        if (imgId.toUpperCase().endsWith(".BASE64")) {
                            // A ".BASE64" id gets its compressed local path, or the loading
                            // placeholder when resolveBase64Image returns the key itself because
                            // the file is still being fetched.
                            if (!TextUtils.isEmpty(imgSrc) && imgSrc.indexOf(AppPreferences.getUploadingImageUrl(this)) > -1) {
                                //仍在上传中的图片
                                images.remove(imgId);
                                continue;
                            }
                            String localSrc = resolveBase64Image(imgId);
                            if (!TextUtils.isEmpty(localSrc)) {
                                if (localSrc.equals(imgId)) {
                                    localSrc = AppPreferences.getLoadingImageUrl(this);
                                }
                                imgSrcDataPack.put("src", localSrc);
                            }
                            continue;
                        }
                        if (TextUtils.isEmpty(imgSrc)) {
                            images.remove(imgId);
                            continue;
                        }
                        if (imgSrc.trim().toLowerCase().startsWith("blob:")) {
                            images.remove(imgId);
                            continue;
                        }
                        // Network images keep their URL; registerNetworkImage only makes sure a
                        // local copy and cache exist.
                        if (imgSrc.trim().toLowerCase().startsWith("http://") || imgSrc.trim().toLowerCase().startsWith("https://")) {
                            registerNetworkImage(imgSrc.trim());
                            continue;
                        }
                        if (imgSrc.trim().toLowerCase().startsWith("data:image/")) {
                            registerDataUrlImage(imgSrc.trim());
                            String base64ImgFileName = FileContentReader.dataUriSuffix(imgSrc.trim());
                            String shortImgKey = StringEncryptor.encrypt(imgSrc).toUpperCase() + base64ImgFileName;
                            // An inline image whose decoded file exists in networkDir is shown
                            // from that file.
                            String networkPath = networkDir + shortImgKey;
                            if (FileUtils2.isExistingFile(networkPath)) {
                                imgSrcDataPack.put("src", networkPath);
                            }
                            continue;
                        }
                        // A local file under filesPath gets a Base64 cache when missing, or has
                        // its existing cache registered.
                        if (imgSrc.indexOf(filesPath) > -1) {
                            if (FileUtils2.isExistingFile(imgSrc)) {
                                int index = imgSrc.lastIndexOf("/");
                                if (index > -1) {
                                    String shortImgKey = imgSrc.substring(index + 1);
                                    if (!FileUtils2.isExistingFile(base64Dir + shortImgKey + ".BASE64")) {
                                        cacheImageAsBase64(imgSrc, shortImgKey);
                                        continue;
                                    }
                                    putImagePath(shortImgKey + ".BASE64", readBase64Cache(shortImgKey + ".BASE64"));
                                }
                            }
                            continue;
                        }
                        // Sources of any other kind are removed.
                        images.remove(imgId);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return sheets;
    }

    //返回本地压缩图路径，本地不存在时返回图片key并异步获取
    public final String resolveBase64Image(String imgKey) {
        // Lookup order: the Base64 cache is registered in imagePathMap; an existing compressed
        // file is returned, with a cache built if missing; a cache without the file rebuilds the
        // file. Otherwise the key is marked HANDLING, a local encrypted copy is decrypted, or for
        // cloud documents downloaded, and the key itself is returned. E.g. "P1.WEBP.BASE64"
        // resolves to compressDir + "P1.WEBP".
        if (TextUtils.isEmpty(imgKey)) {
            return "";
        }
        String imgName;
        if (imgKey.endsWith(".BASE64")) {
            imgName = imgKey.substring(0, imgKey.length() - 7);
        } else {
            imgName = imgKey;
        }
        if (!imgKey.endsWith(".BASE64")) {
            imgKey = imgKey + ".BASE64";
        }
        String compressPath = compressDir + imgName;
        String base64Data = readBase64Cache(imgKey);
        if (!TextUtils.isEmpty(base64Data)) {
            putImagePath(imgKey, base64Data);
        }
        if (FileUtils2.isExistingFile(compressPath)) {
            if (TextUtils.isEmpty(base64Data)) {
                cacheImageAsBase64(compressPath, imgName);
            }
            return compressPath;
        }
        if (!TextUtils.isEmpty(base64Data)) {
            saveBase64ToFile(base64Data, compressPath);
            return compressPath;
        }
        String aesPath = aesDir + imgKey;
        setImageStatus(imgKey, TaskResult.HANDLING);
        if (FileUtils2.isExistingFile(aesPath)) {
            decryptImageInBackground(imgKey);
        } else if (this.cloudEnabled || this.docInfo.getLastPage() != null && this.docInfo.getLastPage() > 0L) {
            downloadEncryptedImage(imgKey);
        }
        return imgKey;
    }

    /**
     * Missing keys or missing cache files give "".
     */
    public final String readBase64Cache(String imgKey) {
        if (TextUtils.isEmpty(imgKey)) {
            return "";
        }
        String path = base64Dir + imgKey;
        if (!FileUtils2.isExistingFile(path)) {
            return "";
        }
        return FileUtils2.readText(path, "UTF-8").toString();
    }

    /**
     * Stores the file as a data URI both in imagePathMap and as base64Dir/<name>.BASE64; an empty
     * conversion writes nothing.
     */
    private void cacheImageAsBase64(String filePath, String imgName) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(imgName)) {
            String cachePath = base64Dir + imgName + ".BASE64";
            String base64Data = FileContentReader.fileToDataUri(filePath);
            if (!TextUtils.isEmpty(base64Data)) {
                putImagePath(imgName + ".BASE64", base64Data);
                FileUtils2.writeString(cachePath, base64Data, false);
            }
        }
    }

    /**
     * The key is the hash of the URL plus its suffix, the same formula onImageDownloaded uses;
     * known keys are skipped, so each URL is handled once.
     */
    private void registerNetworkImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String suffix = FileContentReader.fileSuffix(url);
        String shortImgKey = StringEncryptor.encrypt(url).toUpperCase() + suffix;
        putImageUrl(shortImgKey, url);
        Map<String, TaskResult> statusMap = this.imageStatusMap;
        if (statusMap == null || !statusMap.containsKey(shortImgKey)) {
            String networkPath = networkDir + shortImgKey;
            String cachePath = base64Dir + shortImgKey + ".BASE64";
            // A downloaded file is the source of truth; without it a Base64 cache can recreate the
            // file, and only when both are missing is the image downloaded.
            if (FileUtils2.isExistingFile(networkPath)) {
                if (!FileUtils2.isExistingFile(cachePath)) {
                    cacheImageAsBase64(networkPath, shortImgKey);
                } else {
                    putImagePath(shortImgKey + ".BASE64", readBase64Cache(shortImgKey + ".BASE64"));
                }
                setImageStatus(shortImgKey, TaskResult.SUCCESS);
            } else if (!FileUtils2.isExistingFile(cachePath)) {
                downloadNetworkImage(url);
            } else {
                String base64Data = readBase64Cache(shortImgKey + ".BASE64");
                putImagePath(shortImgKey + ".BASE64", base64Data);
                saveBase64ToFile(base64Data, networkPath);
                setImageStatus(shortImgKey, TaskResult.SUCCESS);
            }
        }
    }

    /**
     * Decodes the data URI into networkDir (existing files are kept) and marks SUCCESS or FAIL by
     * whether the file exists afterwards.
     */
    private void registerDataUrlImage(String dataUrl) {
        if (TextUtils.isEmpty(dataUrl)) {
            return;
        }
        String suffix = FileContentReader.dataUriSuffix(dataUrl);
        String shortImgKey = StringEncryptor.encrypt(dataUrl).toUpperCase() + suffix;
        putImageUrl(shortImgKey, dataUrl);
        Map<String, TaskResult> statusMap = this.imageStatusMap;
        if (statusMap == null || !statusMap.containsKey(shortImgKey)) {
            String networkPath = networkDir + shortImgKey;
            saveBase64ToFile(dataUrl, networkPath);
            if (FileUtils2.isExistingFile(networkPath)) {
                if (!FileUtils2.isExistingFile(base64Dir + shortImgKey + ".BASE64")) {
                    cacheImageAsBase64(networkPath, shortImgKey);
                } else {
                    putImagePath(shortImgKey + ".BASE64", dataUrl);
                }
                setImageStatus(shortImgKey, TaskResult.SUCCESS);
            } else {
                setImageStatus(shortImgKey, TaskResult.FAIL);
            }
        }
    }

    private void downloadNetworkImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String suffix = FileContentReader.fileSuffix(url);
        String shortImgKey = StringEncryptor.encrypt(url).toUpperCase() + suffix;
        String networkPath = networkDir + shortImgKey;
        // Marked HANDLING before the transfer so saving and sharing wait for it; the header asks
        // for an uncompressed body, and the file is written straight to networkDir.
        setImageStatus(shortImgKey, TaskResult.HANDLING);
        FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(networkPath).setListener(imageDownloadListener).start();
    }

    /**
     * Fetches img.base64/<user>/<name>/<key> into aesDir on a worker thread; the tag carries the
     * key for onBase64Downloaded, and without a token no download starts.
     */
    private void downloadEncryptedImage(String imgKey) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean stsTokenData = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "img.base64");
                if (stsTokenData == null) {
                    return;
                }
                String url = stsTokenData.getBaseUrl() + "img.base64/" + userId + "/" + docInfo.getName() + "/" + imgKey;
                String aesPath = aesDir + imgKey;
                FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(aesPath).setTag(imgKey).setListener(base64DownloadListener).start();
            }
        }).start();
    }

    private void onBase64Downloaded(BaseDownloadTask task, Boolean failed) {
        // A finished transfer whose file exists is decrypted; every other outcome marks the key
        // FAIL.
        if (task != null && task.getTag() != null) {
            try {
                String imgKey = task.getTag().toString();
                if (!TextUtils.isEmpty(imgKey)) {
                    if (!failed) {
                        if (FileUtils2.isExistingFile(task.getPath())) {
                            decryptImageInBackground(imgKey);
                        } else {
                            setImageStatus(imgKey, TaskResult.FAIL);
                        }
                    } else {
                        setImageStatus(imgKey, TaskResult.FAIL);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void onImageDownloaded(BaseDownloadTask task, Boolean failed) {
        // The key is rebuilt from the task URL, so it matches only if the URL is exactly the one
        // registerNetworkImage used.
        if (task != null && !TextUtils.isEmpty(task.getUrl())) {
            String url = task.getUrl();
            String suffix = FileContentReader.fileSuffix(url);
            String shortImgKey = StringEncryptor.encrypt(url).toUpperCase() + suffix;
            if (failed) {
                setImageStatus(shortImgKey, TaskResult.FAIL);
            } else {
                boolean saved = false;
                if (!TextUtils.isEmpty(task.getPath()) && FileUtils2.isExistingFile(task.getPath())) {
                    cacheImageAsBase64(task.getPath(), shortImgKey);
                    saved = true;
                    setImageStatus(shortImgKey, TaskResult.SUCCESS);
                }
                if (!saved) {
                    setImageStatus(shortImgKey, TaskResult.FAIL);
                }
            }
        }
    }

    //解密下载的加密图片，写入压缩目录后通知表格刷新
    private void decryptImageInBackground(String imgKey) {
        // The encrypted file is "<data URI header>,<encrypted body>", the form uploadImageBase64
        // produces. The body is decrypted with the document name, the header put back, the image
        // written to compressDir and cached, and message 20005 refreshes the cell.
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = FileUtils2.readText(aesDir + imgKey, "UTF-8").toString();
                int index = content.indexOf(",");
                boolean success = false;
                if (index > -1) {
                    int start = index + 1;
                    String prefix = content.substring(0, start);
                    String body = content.substring(start);
                    if (!TextUtils.isEmpty(body)) {
                        String decrypted = AesCipher.decrypt(docInfo.getName(), body);
                        if (!TextUtils.isEmpty(decrypted)) {
                            String imgName;
                            if (imgKey.endsWith(".BASE64")) {
                                imgName = imgKey.substring(0, imgKey.length() - 7);
                            } else {
                                imgName = imgKey;
                            }
                            String compressPath = compressDir + imgName;
                            saveBase64ToFile(prefix + decrypted, compressPath);
                            if (FileUtils2.isExistingFile(compressPath)) {
                                cacheImageAsBase64(compressPath, imgName);
                                Message message = new Message();
                                pendingMessage = message;
                                message.what = 20005;
                                message.obj = imgKey;
                                uiHandler.sendMessage(message);
                                success = true;
                            }
                        }
                    }
                }
                // The status is settled here: SUCCESS only when the compressed file was written.
                setImageStatus(imgKey, success ? TaskResult.SUCCESS : TaskResult.FAIL);
            }
        }).start();
    }

    /**
     * Never overwrites an existing file; the input must be "header,payload", and only the part
     * after the first comma is decoded. Input without a comma raises an exception that is
     * swallowed.
     */
    private void saveBase64ToFile(String base64Data, String path) {
        if (!TextUtils.isEmpty(base64Data) && !TextUtils.isEmpty(path) && !FileUtils2.isExistingFile(path)) {
            try {
                byte[] bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
                FileOutputStream fos = new FileOutputStream(new File(path));
                fos.write(bytes);
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Images already in compressDir keep their name; others are compressed to a new WEBP file
     * there, and a failed compression silently drops the image.
     */
    private void insertLocalImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int index = path.lastIndexOf(compressDir);
        String imgName;
        if (index > -1) {
            imgName = path.substring(index + compressDir.length());
        } else {
            //压缩到本地压缩目录
            imgName = ConfigUtils.createFileName("SHEET", ".WEBP");
            String compressPath = compressDir + imgName;
            if (FileUtils2.isExistingFile(compressPath)) {
                FileUtils2.deleteRecursively(compressPath);
            }
            if (!FileContentReader.compressToWebp(path, compressPath)) {
                return;
            }
            path = compressPath;
        }
        cacheImageAsBase64(path, imgName);
        // Local documents point the cell at the file; cloud documents show the uploading
        // placeholder until onImageUploaded sends message 20005.
        if (!this.cloudEnabled && (this.docInfo.getLastPage() == null || this.docInfo.getLastPage() <= 0L)) {
            setSheetCell(imgName + ".BASE64", path);
        } else {
            setSheetCell(imgName + ".BASE64", AppPreferences.getUploadingImageUrl(this));
            uploadImageBase64(imgName);
        }
    }

    private void uploadImageBase64(String imgName) {
        if (TextUtils.isEmpty(imgName)) {
            return;
        }
        String cachePath = base64Dir + imgName + ".BASE64";
        // Uploads only when both the cached data URI and its file exist; e.g.
        // "data:image/webp;base64,<payload>" is sent as the same header plus the encrypted
        // payload.
        Map<String, String> pathMap = this.imagePathMap;
        if (pathMap != null && pathMap.containsKey(imgName + ".BASE64") && !TextUtils.isEmpty(this.imagePathMap.get(imgName + ".BASE64"))
                && FileUtils2.isExistingFile(cachePath)) {
            String base64Data = this.imagePathMap.get(imgName + ".BASE64");
            int index = base64Data.indexOf(",");
            if (index > -1) {
                index++;
                String prefix = base64Data.substring(0, index);
                String body = base64Data.substring(index);
                if (!TextUtils.isEmpty(body)) {
                    uploadImageInBackground(imgName, prefix + AesCipher.encrypt(this.docInfo.getName(), body));
                }
            }
            return;
        }
        showImageUploadFail();
    }

    private void uploadImageInBackground(String imgName, String content) {
        if (!TextUtils.isEmpty(imgName) && !TextUtils.isEmpty(content)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The token is fetched off the main thread; the upload flag is set to false
                    // before the request starts.
                    AliOssStsTokenBean stsTokenData = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "img.base64");
                    if (stsTokenData == null) {
                        showImageUploadFail();
                        return;
                    }
                    setImageUploadFlag(imgName + ".BASE64", false);
                    uploadEncryptedImage(imgName, content, stsTokenData);
                }
            }).start();
        }
    }

    private void uploadEncryptedImage(String imgName, String content, AliOssStsTokenBean stsTokenData) {
        if (!TextUtils.isEmpty(imgName) && !TextUtils.isEmpty(content) && stsTokenData != null) {
            // The object key is img.base64/<user>/<name>/<name>.BASE64, the path
            // downloadEncryptedImage reads back.
            AliOssUtils.upload(this, "img.base64", stsTokenData, "img.base64/" + this.userId + "/" + this.docInfo.getName() + "/" + imgName + ".BASE64",
                    content.getBytes(StandardCharsets.UTF_8), new OssHandleCallback() {
                @Override
                public void onFailure(int statusCode, OSSRequest request, Exception error) {
                    super.onFailure(statusCode, request, error);
                    // 403, 404 and 405 get specific handling; other codes show the generic upload
                    // failure.
                    if (statusCode != 403 && statusCode != 404 && statusCode != 405) {
                        showImageUploadFail();
                    } else {
                        handleUploadError(statusCode);
                    }
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    super.onSuccess(request, result);
                    if (request != null) {
                        onImageUploaded((PutObjectRequest) request);
                    }
                }
            });
        }
    }

    private void onImageUploaded(PutObjectRequest request) {
        if (request != null && !TextUtils.isEmpty(request.getObjectKey())) {
            // Stripping the folder prefix turns the object key back into "<name>.BASE64", the same
            // key message 20005 expects.
            String imgKey = stripImageKeyPrefix(request.getObjectKey());
            setImageUploadFlag(imgKey, true);
            Message message = new Message();
            pendingMessage = message;
            message.what = 20005;
            message.obj = imgKey;
            uiHandler.sendMessage(message);
        }
    }

    private String stripImageKeyPrefix(String objectKey) {
        if (TextUtils.isEmpty(objectKey)) {
            return objectKey;
        }
        return objectKey.replace("img.base64/" + this.userId + "/" + this.docInfo.getName() + "/", "");
    }

    private void handleUploadError(int statusCode) {
        // 404 and 405 show the file-damage message; 403 shows the network dialog.
        if (statusCode != 404 && statusCode != 405) {
            if (statusCode == 403) {
                showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, 20004);
            } else {
                showImageUploadFail();
            }
        } else {
            showToast(getString(R.string.file_damage_not));
        }
    }

    private void showImageUploadFail() {
        showToast(getString(R.string.sheet_image_upload_fail));
    }

    /**
     * Unlike the map helpers below, the latest status replaces the earlier one.
     */
    private void setImageStatus(String imgKey, TaskResult status) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        if (this.imageStatusMap == null) {
            this.imageStatusMap = new HashMap<>();
        }
        if (!this.imageStatusMap.containsKey(imgKey) || this.imageStatusMap.get(imgKey) != status) {
            this.imageStatusMap.put(imgKey, status);
        }
    }

    private void setImageUploadFlag(String imgKey, Boolean uploaded) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        if (this.imageUploadFlags == null) {
            this.imageUploadFlags = new HashMap<>();
        }
        if (!this.imageUploadFlags.containsKey(imgKey) || this.imageUploadFlags.get(imgKey) != uploaded) {
            this.imageUploadFlags.put(imgKey, uploaded);
        }
    }

    /**
     * The first value stored for a key wins; later values for the same key are ignored.
     */
    private void putImagePath(String imgKey, String value) {
        if (!TextUtils.isEmpty(imgKey) && !TextUtils.isEmpty(value)) {
            if (this.imagePathMap == null) {
                this.imagePathMap = new HashMap<>();
            }
            if (!this.imagePathMap.containsKey(imgKey)) {
                this.imagePathMap.put(imgKey, value);
            }
        }
    }

    /**
     * First URL wins, so a key keeps pointing at the source it was first seen with.
     */
    private void putImageUrl(String imgKey, String url) {
        if (!TextUtils.isEmpty(imgKey) && !TextUtils.isEmpty(url)) {
            if (this.imageUrlMap == null) {
                this.imageUrlMap = new HashMap<>();
            }
            if (!this.imageUrlMap.containsKey(imgKey)) {
                this.imageUrlMap.put(imgKey, url);
            }
        }
    }

    /**
     * First value wins; a null value is stored as is.
     */
    public final void addBase64Image(String imgKey, String value) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        if (this.base64Images == null) {
            this.base64Images = new HashMap<>();
        }
        if (!this.base64Images.containsKey(imgKey)) {
            this.base64Images.put(imgKey, value);
        }
    }

    public final void addRemoteImage(String imgKey, String value) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        if (this.remoteImageMap == null) {
            this.remoteImageMap = new HashMap<>();
        }
        if (!this.remoteImageMap.containsKey(imgKey)) {
            this.remoteImageMap.put(imgKey, value);
        }
    }

    /**
     * Counts images still being fetched or decrypted; saveDocument and message 20009 wait on it.
     */
    private int countPendingImages() {
        Map<String, TaskResult> statusMap = this.imageStatusMap;
        int count = 0;
        if (statusMap != null) {
            for (TaskResult status : statusMap.values()) {
                if (status == TaskResult.HANDLING) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void initWebView() {
        // The theme colour is normalised; the font colour uses the plain "#RRGGBB" form and a
        // light variant with alpha 0.15.
        this.themeColor = getIntent().getStringExtra("themeColor");
        if (!TextUtils.isEmpty(this.themeColor)) {
            this.themeColor = ColorUtils.normalizeColor(this.themeColor);
            String rgba = ColorUtils.toRgbaString(this.themeColor);
            if (!TextUtils.isEmpty(rgba)) {
                // Everything after the last comma is replaced, e.g. "rgba(40,40,40,1)" becomes
                // "rgba(40,40,40,0.15)".
                String lightColor = rgba.substring(0, rgba.lastIndexOf(",") + 1) + "0.15)";
                // A 7-character value is passed as is; a longer one drops its first two digits
                // after "#", e.g. "#FF282828" becomes "#282828".
                setFontWhenReady(this.themeColor.length() == 7 ? this.themeColor : "#" + this.themeColor.substring(3), lightColor);
            }
            if (this.themeColor.length() == 7) {
                // Adds alpha B0 in front of the RGB digits for the colours parsed below.
                this.themeColor = "#B0" + this.themeColor.substring(1);
            }
        }
        if (this.mainSheetView == null) {
            this.mainSheetView = new SheetDefaultTopView(this);
        }
        // The editor starts with only undo, redo and close; enterReadOnlyMode may hide them again
        // during initSheetData.
        this.mainSheetView.setHide(SheetBaseView.SheetToolAction.ALL);
        this.mainSheetView.setShow(SheetBaseView.SheetToolAction.REDO);
        this.mainSheetView.setShow(SheetBaseView.SheetToolAction.UNDO);
        this.mainSheetView.setShow(SheetBaseView.SheetToolAction.CLOSE);
        //顶部编辑按钮
        List<View> navViews = new ArrayList<>();
        RelativeLayout editLayout = new RelativeLayout(this);
        // The EDIT button: 46 dp wide with a centred 24 dp icon, identified by its tag in
        // editClickListener.
        editLayout.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtils.dp2px(this, 46.0F), LinearLayout.LayoutParams.MATCH_PARENT));
        editLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
        editLayout.setTag("EDIT");
        editLayout.setOnClickListener(this.editClickListener);
        ImageView editIcon = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) DensityUtils.dp2px(this, 24.0F),
                (int) DensityUtils.dp2px(this, 24.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editIcon.setLayoutParams(params);
        editIcon.setImageResource(cc.norsavio.sheetlib.R.mipmap.icon_sheet_tool_edit);
        editIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, cc.norsavio.sheetlib.R.color.default_theme_color)));
        editLayout.addView(editIcon);
        navViews.add(editLayout);
        this.mainSheetView.setExtNav(navViews);
        if (this.sheetListView == null) {
            this.sheetListView = new SheetDefaultListView(this);
        }
        this.sheetListView.setDefaultColor(!TextUtils.isEmpty(this.themeColor) ? Color.parseColor(this.themeColor)
                : ContextCompat.getColor(this, cc.norsavio.sheetlib.R.color.default_blue_theme_selected_color));
        if (this.cellView == null) {
            this.cellView = new SheetDefaultInputView(this);
        }
        if (this.styleTypeView == null) {
            this.styleTypeView = new SheetDefaultBottomView(this);
        }
        if (this.fontStyleView == null) {
            this.fontStyleView = new SheetDefaultFontStyleView(this);
        }
        this.fontStyleView.setDefaultColor(!TextUtils.isEmpty(this.themeColor) ? Color.parseColor(this.themeColor)
                : ContextCompat.getColor(this, cc.norsavio.sheetlib.R.color.default_blue_theme_selected_color));
        if (this.cellStyleView == null) {
            this.cellStyleView = new SheetDefaultCellStyleView(this);
        }
        this.cellStyleView.setDefaultColor(!TextUtils.isEmpty(this.themeColor) ? Color.parseColor(this.themeColor)
                : ContextCompat.getColor(this, cc.norsavio.sheetlib.R.color.default_blue_theme_selected_color));
        if (this.cellSettingView == null) {
            this.cellSettingView = new SheetDefaultCellSettingView(this);
        }
        this.cellSettingView.setDefaultColor(!TextUtils.isEmpty(this.themeColor) ? Color.parseColor(this.themeColor)
                : ContextCompat.getColor(this, cc.norsavio.sheetlib.R.color.default_blue_theme_selected_color));
        if (this.addImageView == null) {
            this.addImageView = new SheetDefaultAddImgView(this);
        }
        // Height reserved for the toolbar, in dp.
        this.toolbarHeightDp = 178;
    }

    /**
     * Each result uses the cropped path first, then the real path, then the plain path; entries
     * without any path are skipped, and each found path becomes a sheet image through
     * insertLocalImage.
     */
    public class MediaResultListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> list) {
            dismissPopupView();
            if (list != null && list.size() > 0) {
                for (LocalMedia media : list) {
                    String path;
                    if (media != null) {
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
                        insertLocalImage(path);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            dismissPopupView();
        }
    }

    /**
     * Stops the pending permission tip, names the denied permission (camera, audio, otherwise
     * album) and after 50 ms offers dialog 20001, which opens the app's settings page.
     */
    public class PermissionRequestListener implements OnPermissionDeniedListener {

        @Override
        public void onDenied(Fragment fragment, String[] permissions, int requestCode, OnCallbackListener<Boolean> callback) {
            showPermissionTip = false;
            List<String> permissionList = Arrays.asList(permissions);
            String permissionName = "相册权限";
            if (permissionList != null && permissionList.size() > 0) {
                if (permissionList.contains(PermissionConfig.CAMERA[0])) {
                    permissionName = "相机权限";
                } else if (permissionList.contains("android.permission.RECORD_AUDIO")) {
                    permissionName = "录音权限";
                }
            }
            dismissPopupView();
            final String tipName = permissionName;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog("授权提醒", "授权失败，请授予" + tipName, "取消", "去授权",
                            Color.parseColor("#282828"), false, 20001);
                }
            }, 50);
        }
    }
}

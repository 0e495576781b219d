/*
 * Extends the slide activity with local storage paths, cloud sync and save handling for one slide
 * document. initDirectories derives every working directory from the app files directory and the
 * slide's name, and initNetworkClients builds the OkHttp and Retrofit stack. downloadDiffFile and
 * downloadMkeyData fetch remote data, and the outcome is routed through numbered handler messages
 * and helper calls. Cloud slide JSON passes through rewriteImageSources, which swaps image sources
 * for local or cached ones and drops unusable image elements, before prepareSlideJson marks
 * history ready. authRequestCode records which dialog is open, so handlePendingAction and
 * onDialogResult know which action to apply.
 */
package cc.norsavio.slideextlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import doc.SlideDoc;
import app.util.FileUtils2;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import com.lxj.xpopup.core.BasePopupView;

import converter.JsonConverters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import callback.OssCallback;

import oss.OssRequest;
import oss.OssResponse;
import oss.OssStreamResponse;

import host.SlideActivityHost;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiService;
import retrofit2.Retrofit;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements SlideActivityHost {
    public String picDir;
    /**
     * Per-document directory: the files directory plus the slide name, set in initDirectories. The
     * parameter of scheduleBase64Upload hides this field.
     */
    public String dataId;
    /**
     * Holds the slide JSON text last sent by postJsonPayload, and collectImageIds parses it as a
     * JSON array of slides.
     */
    public String appTitle;
    public String cacheDirPath;
    public String cacheDir;
    public String base64AesDir;
    /**
     * Holds the app's private files directory path. Every other directory is built from it, and
     * rewriteImageSources treats image sources starting with it as local files.
     */
    public String currentKey;
    /**
     * Holds a local directory path for pdf files, not a network address. downloadMkeyData declares
     * its own local baseUrl that hides this field.
     */
    public String baseUrl;
    public String cacheDir2;
    public String historyDir;

    public String compressImageDir;/* 压缩图片存储目录 */
    /**
     * readBase64Data looks for <id>.BASE64 files in this directory.
     */
    public String base64Dir;
    public long diffOffset;
    /**
     * Database id of the document, used for DocDbManager flag updates and exposed through
     * getDocId.
     */
    public long docId;
    public Intent launchIntent;
    /**
     * Resolved lazily by reflection in handlePendingAction and then reused on later calls.
     */
    public Class targetClass;

    /**
     * Boxed flag that onSaveFailed unboxes, so it must be set before a save can fail.
     */
    public Boolean busy;
    /**
     * Boxed flags cleared by onSaveFailed and consumed by processPendingSaves, so they must hold a
     * value before either method runs.
     */
    public Boolean cancelled;
    public Boolean needUpload;
    public String currentDocId;
    /**
     * Slide data bean whose JSON prepareSlideJson rewrites in place and postJsonPayload sends to
     * the web layer.
     */
    public SlideDataBean cloudSlideData;
    /**
     * Set to true just before a restore is saved in handlePendingAction.
     */
    public Boolean dataUnchanged;
    /* 保存错误状态 */
    public int errorCode;
    /* 网络请求客户端 */
    public OkHttpClient httpClient;
    public Retrofit retrofit;
    public ObsAskService askService;
    public ApiService apiService;
    /**
     * Cross-thread results are posted as numbered messages on this handler; the background threads
     * in onPptxBase64Received reach it through getHandler.
     */
    public Handler handler;

    public BasePopupView popupView;
    /**
     * Selects the action in handlePendingAction and onDialogResult: 1 opens app settings, 2 opens
     * login or abandons, 4 finishes, 6 restores. The initial -1 matches no branch.
     */
    public int authRequestCode = -1;

    /**
     * Maps an image id to whether it finished; countUnfinished counts the false entries.
     */
    public Map<String, Boolean> imageLoadStatus;
    /**
     * Set by prepareSlideJson once the cloud JSON has been rewritten.
     */
    public Boolean historyReady;
    public int retryCount;

    public SlideDoc cacheInfo;

    /**
     * Document metadata: its name picks the per-document directory and diff key, and its path
     * names the PPTX file and the JSON title. It must be set before initDirectories.
     */
    public SlideDoc slideInfo;

    /**
     * Static forwarders like this one give any holder of an instance access to private members;
     * each passes its arguments unchanged.
     */
    public static void callHandlePair(BaseExtSlideActivity activity, String first, String second) {
        activity.handlePair(first, second);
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
        activity.applyData(data, flag);
    }

    public static void callTransferRange(BaseExtSlideActivity activity, AliOssStsTokenBean bean, String key, long offset) {
        activity.transferRange(bean, key, offset);
    }

    /**
     * Builds all working paths under the files directory and creates any that are missing. Every
     * path ends with a slash, so callers append file names directly.
     */
    private void initDirectories() {
        currentKey = getFilesDir().getPath();
        dataId = currentKey + "/assets/norsavio/doc/pptx/" + slideInfo.getName() + "/";
        baseUrl = currentKey + "/assets/norsavio/doc/pdf/";
        picDir = currentKey + "/assets/norsavio/doc/pic/";
        cacheDir2 = currentKey + "/assets/norsavio/data/data/";
        historyDir = currentKey + "/assets/norsavio/data/history/";
        compressImageDir = currentKey + "/assets/norsavio/images/compress/";
        base64Dir = currentKey + "/assets/norsavio/images/base64/data/";
        cacheDir = currentKey + "/assets/norsavio/images/network/";
        cacheDirPath = currentKey + "/assets/norsavio/images/temp/";
        base64AesDir = currentKey + "/assets/norsavio/images/base64/aes/";

        if (!FileUtils2.isExistingDirectory(dataId)) {
            FileUtils2.prepareParentDir(dataId);
        }
        if (!FileUtils2.isExistingDirectory(baseUrl)) {
            FileUtils2.prepareParentDir(baseUrl);
        }
        if (!FileUtils2.isExistingDirectory(picDir)) {
            FileUtils2.prepareParentDir(picDir);
        }
        if (!FileUtils2.isExistingDirectory(cacheDir2)) {
            FileUtils2.prepareParentDir(cacheDir2);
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
        activity.handleOffset(offset);
    }

    public static void callContinueSync(BaseExtSlideActivity activity) {
        activity.continueSync();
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
        return activity.resolveData(data, flag);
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
        activity.processText(text);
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

        setWebProperty("json", params);

    }

    public static String getBase64Dir(BaseExtSlideActivity activity) {
        return activity.base64Dir;
    }

    public static void callRefreshState(BaseExtSlideActivity activity) {
        activity.refreshState();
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
                String key = "data.diff" + "/" + getOwnerId(BaseExtSlideActivity.this) + "/" + slideInfo.getName() + ".DIFF";

                // The start position comes from the saved slide data's pos; a missing bean or pos
                // means 0.
                final long startOffset;
                if (getSlideData(BaseExtSlideActivity.this) != null
                        && getSlideData(BaseExtSlideActivity.this).getPos() != null) {
                    startOffset = getSlideData(BaseExtSlideActivity.this).getPos();
                } else {
                    startOffset = 0;
                }

                // Reading begins one byte before the saved position: pos 100 starts the range at
                // 99, and pos 0 starts it at 0.
                AliOssUtils.downRange(BaseExtSlideActivity.this, "data", aliOssStsToken, key, startOffset > 0 ? startOffset - 1 : 0, -1, new OssCallback() {
                    @Override
                    public void onFailure(int statusCode, OssRequest request, Exception exception) {
                        // A 403 shows the network error. A 504 resets the view only when reading
                        // from the start and otherwise discards. Every other code discards.
                        if (statusCode == 403) {
                            callShowNetworkError(BaseExtSlideActivity.this);
                        } else if (statusCode == 504) {
                            if (startOffset == 0) {
                                resetViewState(BaseExtSlideActivity.this);
                            } else {
                                discardLocalChanges();
                            }
                        } else {
                            discardLocalChanges();
                        }
                    }

                    @Override
                    public void onSuccess(OssRequest request, OssResponse ossResponse) {
                        // Ends true only when one of the branches below handled the content; if it
                        // stays false, local changes are discarded.
                        Boolean dataError = false;
                        try {
                            if (ossResponse != null) {
                                // A response of another type throws ClassCastException here. The
                                // empty catch absorbs it, so dataError stays false.
                                OssStreamResponse ossStreamResponse = (OssStreamResponse) ossResponse;
                                if (ossStreamResponse.getStream() != null) {
                                    InputStream inputStream = ossStreamResponse.getStream();
                                    byte[] buffer = new byte[2048];
                                    int lent = -1;
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    while ((lent = inputStream.read(buffer)) != -1) {
                                        bos.write(buffer, 0, lent);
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
                                            routeStatus(BaseExtSlideActivity.this, content);
                                        } else if (content.length() == 1) {
                                            dataError = true;
                                            triggerSyncState(BaseExtSlideActivity.this);
                                            resetViewState(BaseExtSlideActivity.this);
                                        } else if (content.indexOf(",") == 1) {
                                            dataError = true;
                                            routeStatus(BaseExtSlideActivity.this, content);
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
        activity.uploadWithToken(first, second, bean);
    }

    /**
     * Only the 放弃 result of the code 2 dialog acts here; other results and codes are ignored.
     */
    public void onDialogResult(String _result) {
        if(authRequestCode == 2 && _result.equals("放弃")) {
            abandonDocument();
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
            // A restore clears the document flag in the database and marks the data unchanged
            // before calling saveSlide(5).
            DocDbManager.getInstance(this).setDocFlag(docId, false);
            dataUnchanged = true;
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
                        String assetPath = getFilePathPrefix(BaseExtSlideActivity.this) + slideInfo.getPath() + ".PPTX";
                        // Writes <prefix><path>.PPTX, replacing any file already there.
                        FileOutputStream fStream = new FileOutputStream(new File(assetPath));
                        fStream.write(bytes);
                        fStream.close();

                        /* 更新数据库 */
                        DocDbManager.getInstance(BaseExtSlideActivity.this)
                                .setDocFlagAndUser(getDocId(BaseExtSlideActivity.this), true);

                        setExportFlag(BaseExtSlideActivity.this, false);
                        // Success posts 40005 after 50 ms only for error codes 1, 3, 4 and 5; for
                        // other codes it completes without a message.
                        if (getErrorCode(BaseExtSlideActivity.this) == 4 ||
                                getErrorCode(BaseExtSlideActivity.this) == 1 ||
                                getErrorCode(BaseExtSlideActivity.this) == 3 ||
                                getErrorCode(BaseExtSlideActivity.this) == 5) {
                            getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40005, 50);
                        }
                    } catch (Exception e) {
                        // Failure calls onSaveFailed only for the same four codes, but it always
                        // posts 40003.
                        if (getErrorCode(BaseExtSlideActivity.this) == 4 ||
                                getErrorCode(BaseExtSlideActivity.this) == 1 ||
                                getErrorCode(BaseExtSlideActivity.this) == 3 ||
                                getErrorCode(BaseExtSlideActivity.this) == 5) {
                            onSaveFailed();
                        }
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40003, 50);
                    }
                    /* 重置保存错误状态 */
                    setErrorCode(BaseExtSlideActivity.this, 0);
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
                applyWebProperty(dataId + ".BASE64", getCompressImageDir(BaseExtSlideActivity.this) + dataId);
            }
        }, delay);
    }

    /**
     * Clears the pending upload and cancel flags, so processPendingSaves will not act on them,
     * then posts 40003 and 40004. It shows a toast when idle and discards local changes when busy.
     */
    public void onSaveFailed() {
        cancelled = needUpload = false;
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
        if (cancelled) {
            showPptxDialog();
            cancelled = false;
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
                                                            putLocalImage(id, src);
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
                                                            putLocalImage(id, src);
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
}

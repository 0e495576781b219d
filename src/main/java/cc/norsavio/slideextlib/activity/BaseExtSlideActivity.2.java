/*
 * Rebuilds a slide document from its encrypted change log, fetched from the server or read from
 * local history, and stores the result both as a plain working copy and as an encrypted history
 * copy. Server fetches tagged by a key are turned into Messages for the activity's Handler;
 * failures go to retry helpers or discard local changes. Both replay paths keep a position cursor
 * on a SlideDataBean, and a log whose first entry does not start at that cursor triggers a full
 * reload or a discard. Base64 images are uploaded to OSS on a worker thread, and upload failures
 * become toasts or a dialog. The static accessors let anonymous callbacks reach the activity's
 * private state.
 */
package cc.norsavio.slideextlib.activity;

import cc.norsavio.slideextlib.R;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.api.ApiService;
import app.db.DocRecord;
import app.db.HistoryDocRecord;
import app.db.UserRecord;
import app.oss.OssCallback;
import app.slide.SlideActivityHost;
import app.sync.DocEvent;
import app.sync.LoginEvent;
import app.util.AesCipher;
import app.util.ConfigUtils;
import app.util.FileContentReader;
import app.util.FileUtils2;
import app.util.ToastUtils;

import b3.o_2;
import b3.u_2;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.viewlib.view.PermissionView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsondiff.JsonDiffUtils;
import k2.m_2;

import retrofit2.Call;
import retrofit2.Response;

// One part of a larger class. It holds the handling of slide data loaded from the server and
// from local history, the saving of slide state, and the image upload and error-reporting helpers.
// Members used here but declared in other parts:
//   private List<Map<String, Object>> parsePageList(String pages)
//   private void fetchDiffAndApply()
//   private String stripImagePrefix(String text)
//   private List<Map<String, Object>> filterPositioned(List<Map<String, Object>> list)
//   public static void markSlideStatus(BaseExtSlideActivity activity, String key, Boolean flag)
//   private void prepareSlideJson()
//   public static Handler getHandler(BaseExtSlideActivity activity)
//   public static void retryMkeyLoad(BaseExtSlideActivity activity)
//   public static void retryHistoryLoad(BaseExtSlideActivity activity)
//   private void downloadDiffFile()
//   public static void startBase64Upload(BaseExtSlideActivity activity, String fileName, String content, AliOssStsTokenBean bean)
//   public final void scheduleBase64Upload(String key, long delay)
//   public final void processPendingSaves()
//   public final void handleRemoteUpdate(String text)
//   public void showErrorDialog(String title, String message, String cancelText, String confirmText, int color, boolean cancellable)
//   public final void setFlagValue(String key, Boolean value)
//   public final void checkSlideChanged()
//   public final void saveDeletedImageIds()
//   public final void commitChanges()
//   public final void applyImageUpdateLocal(String fileName, String content)
//   public final SlideDataBean buildSlideBean(SlideDataBean bean)
//   public void discardLocalChanges()
//   public final void applyLoadedData()
//   public final void advancePage()
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements SlideActivityHost {
    /**
     * Maps a ".BASE64" file name to its content; created on first use by cacheBase64, where the
     * first value stored for a key wins.
     */
    public Map<String, String> base64Cache;
    /**
     * Created on first use by updateElementState; an entry becomes TRUE once that image's upload
     * succeeds.
     */
    public Map<String, Boolean> elementStates;
    public PermissionView permissionView;
    public String base64Dir;
    public String exportDir;
    public String resourceDir;
    public ShareDocView shareDocView;
    public String cacheDir2;
    public String userId;
    public String historyDir;
    /**
     * Its y method turns snapshot and stored JSON strings into the root node that diffs are merged
     * into.
     */
    public u_2 jsonParser;
    public long docId;
    public long loadTime;
    public long syncTime;
    public int retryCount;
    public DocRecord slideInfo;
    public HistoryDocRecord historyDoc;
    /**
     * Holds the Message built by requestMkeyData between its creation and the sendMessage call.
     */
    public Message message;
    public DocRecord cacheInfo;
    public BasePopupView popupView;
    public UserRecord documentRecord;
    public String fileKey;
    /**
     * Working-copy state: pos is the log offset already applied, prev, ver and timeStamp come from
     * the last applied entry, and jsonData is the merged snapshot; written unencrypted by
     * saveLocalJson.
     */
    public SlideDataBean localSlideData;
    public SlideDataBean currentBean;
    /**
     * History-copy counterpart of currentBean, advanced by applyCloudHistory and written encrypted
     * by saveCloudJson.
     */
    public SlideDataBean cloudSlideData;
    public Boolean initialized;
    public boolean isCloud;
    public Boolean dataLoaded;
    public Boolean historyLoaded;
    public Boolean saving;
    public Boolean changed;
    /**
     * Unboxed in showShareDialog, so it must be non-null before that method runs.
     */
    public Boolean shareRequested;
    public Boolean exiting;
    public Boolean webReady;
    public int selectedPage;
    public int pageCount;
    public int pendingCount;
    public Handler handler;
    public ApiService apiService;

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
                        BaseExtSlideActivity.retryMkeyLoad(BaseExtSlideActivity.this);
                    } else if (key.startsWith("HISTORYMKEYDATA:")) {
                        BaseExtSlideActivity.retryHistoryLoad(BaseExtSlideActivity.this);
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
                        map.put("obj", (String) response.body());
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
        activity.handleRemoteUpdate(text);
    }

    /**
     * Builds a LOGIN LoginEvent and hands it to x8.c_2.c().k, the same call postDocEvent uses.
     */
    private void postLoginEvent() {
        LoginEvent event = new LoginEvent();
        event.setType(LoginEvent.Type.LOGIN);
        x8.c_2.c().k(event);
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
        DocDbManager.getInstance(this).setDocModified(docId, Boolean.FALSE);
        DocDbManager.getInstance(this).setDocModifyTime(docId, 0L);
        postDocEvent(DocEvent.Action.ABAN);
        finish();
    }

    public static String getExportDir(BaseExtSlideActivity activity) {
        return activity.exportDir;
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
        activity.commitChanges();
    }

    public static HistoryDocRecord getHistoryDoc(BaseExtSlideActivity activity) {
        return activity.historyDoc;
    }

    public static void invokeApplyImageUpdateLocal(BaseExtSlideActivity activity, String fileName, String content) {
        activity.applyImageUpdateLocal(fileName, content);
    }

    /**
     * The source is CLOUD or LOCAL according to isCloud, and the document name comes from
     * slideInfo, which must be non-null.
     */
    private void postDocEvent(DocEvent.Action action) {
        DocEvent event = new DocEvent();
        event.setAction(action);
        event.setSource(isCloud ? DocEvent.Source.CLOUD : DocEvent.Source.LOCAL);
        event.setDocName(slideInfo.getName());
        x8.c_2.c().k(event);
    }

    /**
     * Does nothing unless a share was requested. Otherwise it waits 150 ms on the handler, points
     * the share view at exportDir + title + ".PPTX" (exportDir "/out/" with title "Deck" gives
     * "/out/Deck.PPTX"), and shows the view through the y5 builder with two TRUE options.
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
                        + BaseExtSlideActivity.this.slideInfo.getTitle() + ".PPTX");
                y5.a_2.a_3 builder = new y5.a_2.a_3(BaseExtSlideActivity.this);
                Boolean enabled = Boolean.TRUE;
                builder.k(enabled).l(enabled).c(BaseExtSlideActivity.getShareDocView(BaseExtSlideActivity.this)).I();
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

    public static void invokeOnImageUploaded(BaseExtSlideActivity activity, k2.o_2 request) {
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
     * returns with no callback. The object key is "img.base64/<userId>/<doc
     * name>/<fileName>.BASE64", so user "u1", document "d1" and file "f1" give
     * "img.base64/u1/d1/f1.BASE64". The content is sent as UTF-8 bytes.
     */
    private void uploadBase64(String fileName, String content, AliOssStsTokenBean bean) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content) && bean != null) {
            AliOssUtils.upload(this, "img.base64", bean, "img.base64/" + userId + "/" + slideInfo.getName() + "/" + fileName + ".BASE64",
                    content.getBytes(StandardCharsets.UTF_8), new OssCallback() {
                @Override
                public void onError(int code, k2.l_2 request, Exception e) {
                    super.onError(code, request, e);
                    // Only 403, 404 and 405 get specific handling in showUploadError; every other
                    // failure code shows the generic image failure.
                    if (code != 403 && code != 404 && code != 405) {
                        BaseExtSlideActivity.invokeShowImageFail(BaseExtSlideActivity.this);
                    } else {
                        BaseExtSlideActivity.invokeShowUploadError(BaseExtSlideActivity.this, code);
                    }
                }

                @Override
                public void onSuccess(k2.l_2 request, m_2 result) {
                    super.onSuccess(request, result);
                    // A null request skips onImageUploaded, so the element is never marked done
                    // and no follow-up upload is scheduled.
                    if (request != null) {
                        BaseExtSlideActivity.invokeOnImageUploaded(BaseExtSlideActivity.this, (k2.o_2) request);
                    }
                }
            });
        }
    }

    public static String getUserId(BaseExtSlideActivity activity) {
        return activity.userId;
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
        List flags = filterPositioned(parseOperations(values));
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
                o_2 rootNode;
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
                    rootNode = jsonParser.y(jsonString);
                    Boolean hasElements = Boolean.FALSE;
                    for (o_2 node : rootNode) {
                        if (node.p("id") || node.p("elements")) {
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
                    rootNode = jsonParser.y(this.currentBean.getJsonData());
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
                // The merged JSON is saved to disk before applyLoadedData runs, so the stored copy
                // and cursor match what is shown.
                this.currentBean.setJsonData(rootNode.toString());
                saveLocalJson();
                applyLoadedData();
            } catch (r2.l_2 e) {
                discardLocalChanges();
            }
            return;
        }
        discardLocalChanges();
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
        if (slideInfo != null && !TextUtils.isEmpty(userId) && slideInfo.getOwnerId() != null && slideInfo.getOwnerId() > 0L) {
            UserRecord record = DocDbManager.getInstance(this).getUserById(slideInfo.getOwnerId());
            documentRecord = record;
            if (record == null || !record.getUserId().equals(userId)) {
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

    /**
     * Does the same replay as applyLocalHistory, but on cloudSlideData with entries from
     * parsePageList and no prefix trimming. A cursor mismatch when resuming drops cloudSlideData
     * and calls fetchDiffAndApply. The result is written by saveCloudJson and then
     * prepareSlideJson runs. Unlike the local path, a thrown r2.l_2 is caught without discarding
     * anything.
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
            List flags = filterPositioned(parsePageList(values));
            if (flags != null && flags.size() != 0) {
                long nextPos = Double.valueOf(((Map) flags.get(0)).get("p").toString()).longValue();
                if (pos == 0L && nextPos != pos) {
                    discardLocalChanges();
                    return;
                }
                if (pos > 0L && nextPos != pos) {
                    this.cloudSlideData = null;
                    fetchDiffAndApply();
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
                o_2 rootNode;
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
                    rootNode = jsonParser.y(jsonString);
                    Boolean hasElements = Boolean.FALSE;
                    for (o_2 node : rootNode) {
                        if (node.p("id") || node.p("elements")) {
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
                    rootNode = jsonParser.y(this.cloudSlideData.getJsonData());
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
        } catch (r2.l_2 e) {}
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
            HistoryDocRecord history = this.historyDoc;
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
                            DocDbManager.getInstance(this).renameHistoryDoc(this.historyDoc.getId(), name);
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
     * Writes currentBean unencrypted to cacheDir2 + document name + ".JSON", replacing any earlier
     * file. The document's prev and pos are then stored in the database, so the cursor there
     * matches the file: prev 80 and pos 120 are stored as exactly those two numbers.
     */
    private void saveLocalJson() {
        if (currentBean == null) {
            return;
        }
        String path = cacheDir2 + slideInfo.getName() + ".JSON";
        if (FileUtils2.isExistingFile(path)) {
            FileUtils2.deleteRecursively(path);
        }
        FileUtils2.writeString(path, new Gson().toJson(currentBean), false);
        DocDbManager.getInstance(this).updateDocSizes(docId, currentBean.getPrev(), currentBean.getPos());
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
                    BaseExtSlideActivity.markSlideStatus(BaseExtSlideActivity.this, fileName, Boolean.FALSE);
                    BaseExtSlideActivity.startBase64Upload(BaseExtSlideActivity.this, fileName, content, aliOssStsToken);
                }
            }).start();
        }
    }

    public static void setPageCount(BaseExtSlideActivity activity, int value) {
        activity.pageCount = value;
    }

    /**
     * A non-empty request.h() is passed through stripImagePrefix to form the key. That key's
     * element state is set TRUE, and a base64 upload is scheduled for it after 100 ms.
     */
    private void onImageUploaded(k2.o_2 request) {
        if (request != null && !TextUtils.isEmpty(request.h())) {
            String key = stripImagePrefix(request.h());
            updateElementState(key, Boolean.TRUE);
            scheduleBase64Upload(key, 100L);
        }
    }

    public static void setSelectedPage(BaseExtSlideActivity activity, int value) {
        activity.selectedPage = value;
    }

    /**
     * In replaceMode, a selected "image" element with positive width and height gets the
     * replace-failure message. Every other case, including a zero-sized selection, gets the
     * add-failure message.
     */
    private void showImageFail() {
        if (replaceMode) {
            ElementBean element = this.selectedElement;
            if (element != null && !TextUtils.isEmpty(element.getType()) && this.selectedElement.getType().equals("image")
                    && this.selectedElement.getWidth() > 0.0F && this.selectedElement.getHeight() > 0.0F) {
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
        activity.setFlagValue(key, value);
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
            String content = FileContentReader.readBase64(sourcePath);
            if (!TextUtils.isEmpty(content)) {
                cacheBase64(name + ".BASE64", content);
                FileUtils2.writeString(path, content, false);
            }
        }
    }
}

package cc.norsavio.markextlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.db.NorsavioDoc;
import app.db.NorsavioHistoryDoc;
import app.model.ActivityState;
import app.util.AesCipher;
import app.util.FileUtils2;
import app.util.ToastUtils;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.markextlib.R;
import cc.norsavio.marklib.activity.BaseMarkActivity;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.marklib.view.MarkDefaultAddImageView;
import cc.norsavio.marklib.view.MarkDefaultBottomView;
import cc.norsavio.marklib.view.MarkDefaultParagraphView;
import cc.norsavio.marklib.view.MarkDefaultTopView;
import cc.norsavio.marklib.view.MarkDefaultTypefaceView;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import sync.model.DocItem;

/**
 * Document side of the mark (rich-text/markdown) editor, between the editor shell
 * (BaseMarkActivity) and the app screens (BaseMarkEditActivity / MarkEditActivity).
 * <p>
 * Files (one document root, filesDir/assets/norsavio/data/): the working copy
 * {@code data/<doc key>.JSON} = {markdown (plain), timeStamp (s), ver, prev, pos}; the saved copy
 * {@code data/<remark>.JSON} (markdown AES-encrypted with the doc key; written by
 * app.mark.MarkManager from the working copy); history copies {@code history/<mkey>.JSON}.
 * Saving asks the page for its markdown (NorsavioMark.getMarkdown -> bridge MARKDOWN -> setMarkdown),
 * writes the working copy and posts a sync.model.DocItem (CHANGE) on EventBus; HomeActivity hands
 * it to MarkManager.sync (encrypt, new mkey, backup upload, server doc update, history).
 * <p>
 * Extras: docId (NorsavioDoc id), historyDocId (NorsavioHistoryDoc id: read-only view of that
 * version, whose top "history" button restores it).
 */
public abstract class BaseExtMarkActivity extends BaseMarkActivity {
    public static final int DIALOG_LOAD_ERROR = 30001;
    public static final int DIALOG_LOGIN = 30003;
    public static final int DIALOG_RESTORE = 30004;

    public long docId, historyDocId;
    public NorsavioDoc docInfo;
    public NorsavioHistoryDoc historyInfo;
    public Boolean onlineMode = true;
    public Class quickLoginClass;
    public String userId;
    public ActivityState pendingAction = ActivityState.NONE;
    public Boolean saving = false;
    /** Markdown as last saved/loaded (as the page serialises it); null until the editor reports. */
    public String savedMarkdown;
    /** The JSON the content came from (ver/prev/pos/timeStamp). */
    public JSONObject docJson;
    public int docVersion = 0;
    public String dataDir, historyDir;
    public View loadingLayout;
    public TextView loadingText;
    public ActivityResultLauncher<String> albumLauncher;
    public ActivityResultLauncher<Void> cameraLauncher;

    //region subclass hooks
    /** Builds the network clients; first thing onInitData runs. */
    public abstract void initSettings();

    /** Login class, online mode and user id; runs once docInfo is known. */
    public abstract void prepareDocumentSource();

    /** Document content is about to be handed to the editor. */
    public abstract void onPrepared();

    /** The editor shows the document (first markdown report after READY). */
    public abstract void onLoadFinished();

    /** Asks the server for the document's latest mkey; the reply goes to loadDocumentDiff. */
    public abstract void syncDocument();

    /** A cloud document without a server record: create it, then call saveAndExit(state). */
    public abstract void exitAfterSave(ActivityState state);

    /** A save has been written and posted. */
    public abstract void finishAfterSave();

    /** The screen is going away. */
    public abstract void onDocumentClosed();
    //endregion

    @Override
    public void initEditorViews() {
        topView = new MarkDefaultTopView(this);
        bottomView = new MarkDefaultBottomView(this);
        typefacePanel = new MarkDefaultTypefaceView(this);
        paragraphPanel = new MarkDefaultParagraphView(this);
        imagePanel = new MarkDefaultAddImageView(this);
        // Panels open in the keyboard's place only when asked for.
        typefacePanel.setVisibility(View.GONE);
        paragraphPanel.setVisibility(View.GONE);
        imagePanel.setVisibility(View.GONE);
    }

    @Override
    public void initToolbar() {
        loadingLayout = findViewById(cc.norsavio.marklib.R.id.llLoading);
        loadingText = findViewById(cc.norsavio.marklib.R.id.tvLoading);
        // The history button restores a history version, so it shows only when one is open.
        topView.setHide(MarkBaseView.ToolAction.HISTORY);
        albumLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                insertPicture(readBitmap(uri));
            }
        });
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::insertPicture);
    }

    @Override
    public void onInitData() {
        initSettings();
        docId = getIntent().getLongExtra("docId", 0L);
        historyDocId = getIntent().getLongExtra("historyDocId", 0L);
        dataDir = getFilesDir().getPath() + "/assets/norsavio/data/data/";
        historyDir = getFilesDir().getPath() + "/assets/norsavio/data/history/";
        FileUtils2.prepareParentDir(dataDir);
        FileUtils2.prepareParentDir(historyDir);

        docInfo = DocDbManager.getInstance(this).findDocById(docId);
        if (docInfo == null || TextUtils.isEmpty(docInfo.getName()) || (docInfo.getState() != 1 && docInfo.getState() != 5)) {
            showLoadError();
            return;
        }
        if (docInfo.getPageCount() == null || docInfo.getPageCount() <= 0) {
            // 回收站中的文件
            showDialog("", getString(R.string.recycle_load_err), "", "确定", DIALOG_LOAD_ERROR, true);
            return;
        }
        if (historyDocId > 0) {
            historyInfo = DocDbManager.getInstance(this).findHistoryDocById(historyDocId);
            if (historyInfo == null) {
                showLoadError();
                return;
            }
        }
        prepareDocumentSource();
        if (historyInfo != null) {
            enterHistoryMode();
        }
        updateLoadingText("加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalDocument();
            }
        }).start();
    }

    public final void enterHistoryMode() {
        setEditable(0);
        topView.setHide(MarkBaseView.ToolAction.ALL);
        topView.setShow(MarkBaseView.ToolAction.HISTORY);
        bottomView.setVisibility(View.GONE);
    }

    /** Newest of the working copy and the saved copy (history mode: that version). */
    public final void loadLocalDocument() {
        try {
            JSONObject latest;
            // A restored version is written over the working copy, so its number follows that copy's too.
            JSONObject working = readDocFile(dataDir + docInfo.getName() + ".JSON", false);
            JSONObject saved = TextUtils.isEmpty(docInfo.getRemark()) ? null : readDocFile(dataDir + docInfo.getRemark() + ".JSON", true);
            docVersion = Math.max(working != null ? working.optInt("ver", 0) : 0, saved != null ? saved.optInt("ver", 0) : 0);
            if (historyInfo != null) {
                latest = readDocFile(historyDir + historyInfo.getPath() + ".JSON", true);
                if (latest == null) {
                    latest = downloadDocFile(true, historyInfo.getPath(), historyDir + historyInfo.getPath() + ".JSON");
                }
                if (latest == null) {
                    showLoadError();
                    return;
                }
            } else {
                latest = newer(working, saved);
            }
            if (docVersion <= 0 && docInfo.getVersion() != null) {
                docVersion = docInfo.getVersion();
            }
            showDocument(latest);
            if (historyInfo == null && onlineMode && docInfo.getLastPage() != null && docInfo.getLastPage() > 0 && !TextUtils.isEmpty(userId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncDocument();
                    }
                });
            }
        } catch (Exception e) {
            showLoadError();
        }
    }

    /** Hands the document's markdown to the page (NorsavioMark.create); the page then reports READY. */
    public final void showDocument(JSONObject json) {
        docJson = json;
        String markdown = json != null ? json.optString("markdown", "") : "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savedMarkdown = null;
                onPrepared();
                webView.create(markdown, "", 0);
                if (historyInfo != null) {
                    setEditable(0);
                }
            }
        });
    }

    public final JSONObject newer(JSONObject a, JSONObject b) {
        if (a == null) return b;
        if (b == null) return a;
        return b.optLong("timeStamp", 0) > a.optLong("timeStamp", 0) ? b : a;
    }

    /** Reads a document JSON; encrypted copies get their markdown decrypted with the doc key. */
    public final JSONObject readDocFile(String path, boolean encrypted) {
        if (!FileUtils2.isExistingFile(path)) {
            return null;
        }
        try {
            String text = FileUtils2.readText(path, "UTF-8").toString();
            return TextUtils.isEmpty(text) ? null : parseDoc(text, encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    public final JSONObject parseDoc(String text, boolean encrypted) throws Exception {
        JSONObject json = new JSONObject(text);
        if (encrypted && !TextUtils.isEmpty(json.optString("markdown", ""))) {
            json.put("markdown", AesCipher.decrypt(docInfo.getName(), json.getString("markdown")));
        }
        return json;
    }

    /**
     * Fetches data.mkey/&lt;user&gt;/&lt;mkey&gt;.JSON from the backups (or history) storage base URL and
     * keeps it (still encrypted) at localPath. Runs on a worker thread; null on any failure.
     */
    public final JSONObject downloadDocFile(boolean history, String mkey, String localPath) {
        if (TextUtils.isEmpty(mkey) || TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", false, false);
            String baseUrl = history ? SharedObsUtils.getHistoryBaseUrl(this) : SharedObsUtils.getBackupsBaseUrl(this);
            if (token != null) {
                if (history && token.getHistory() != null && !TextUtils.isEmpty(token.getHistory().getBaseUrl())) {
                    baseUrl = token.getHistory().getBaseUrl();
                } else if (!history && token.getBackups() != null && !TextUtils.isEmpty(token.getBackups().getBaseUrl())) {
                    baseUrl = token.getBackups().getBaseUrl();
                }
            }
            Request request = new Request.Builder().url(baseUrl + "data.mkey/" + userId + "/" + mkey + ".JSON").build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                String text = response.body().string();
                JSONObject json = parseDoc(text, true);
                FileUtils2.writeString(localPath, text, false);
                return json;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Server reply for a cloud document (position, mkey of its last backup). A different mkey is
     * downloaded, recorded as the saved copy and shown when it is newer than what is open.
     */
    public void loadDocumentDiff(long position, String mkey) {
        if (TextUtils.isEmpty(mkey) || (mkey.equals(docInfo.getRemark()) && FileUtils2.isExistingFile(dataDir + mkey + ".JSON"))) {
            dismissLoading();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject server = downloadDocFile(false, mkey, dataDir + mkey + ".JSON");
                if (server == null) {
                    showLoadError();
                    return;
                }
                int ver = server.optInt("ver", 0);
                DocDbManager.getInstance(BaseExtMarkActivity.this).updateDocSha1(docInfo.getId(), mkey, ver);
                docInfo = DocDbManager.getInstance(BaseExtMarkActivity.this).updateDocTimes(docInfo.getId(), server.optLong("prev", 0), server.optLong("pos", position));
                docVersion = Math.max(docVersion, ver);
                if (newer(docJson, server) == server) {
                    showDocument(server);
                } else {
                    dismissLoading();
                }
            }
        }).start();
    }

    //region saving
    /** Top back / system back. */
    @Override
    public void goBack() {
        saveDocument(ActivityState.BACK);
    }

    /** Bottom save button. */
    @Override
    public void save() {
        saveDocument(ActivityState.ACTIVE);
    }

    /** Top history button (history mode): restore this version. */
    @Override
    public void restoreHistory() {
        if (historyInfo != null) {
            showDialog("恢复提醒", "您确定恢复当前版本数据？", "取消", "恢复", DIALOG_RESTORE, false);
        }
    }

    public void saveDocument(ActivityState action) {
        if (docInfo == null || !ready || (historyInfo != null && action != ActivityState.HISTORY)) {
            if (action == ActivityState.BACK) {
                finish();
            }
            return;
        }
        if (saving) {
            return;
        }
        if (onlineMode && (docInfo.getLastPage() == null || docInfo.getLastPage() <= 0)) {
            if (TextUtils.isEmpty(userId)) {
                showDialog("登录提醒", "您未登录，请登录进行保存", action == ActivityState.BACK ? "放弃" : "取消", "去登录", DIALOG_LOGIN, false);
                return;
            }
            exitAfterSave(action);
            return;
        }
        saveAndExit(action);
    }

    /** Asks the page for its markdown; setMarkdown finishes the save. */
    public void saveAndExit(ActivityState action) {
        saving = true;
        pendingAction = action;
        updateLoadingText(action == ActivityState.HISTORY ? "恢复中..." : "保存中...");
        fetchMarkdown();
    }

    /** A save or restore could not go on (e.g. the server record could not be created). */
    public void onStateReset() {
        saving = false;
        pendingAction = ActivityState.NONE;
        dismissLoading();
        ToastUtils.show(this, getString(historyInfo != null ? R.string.restore_data_fail : R.string.save_data_fail));
    }

    /** Bridge MARKDOWN: the page's markdown (baseline after READY, or the content being saved). */
    @Override
    public void setMarkdown(String markdown) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMarkdown(markdown == null ? "" : markdown);
            }
        });
    }

    public final void onMarkdown(String markdown) {
        ActivityState action = pendingAction;
        if (action == ActivityState.NONE) {
            if (savedMarkdown == null) {
                savedMarkdown = markdown;
                dismissLoading();
                onLoadFinished();
            }
            return;
        }
        pendingAction = ActivityState.NONE;
        if (action == ActivityState.HISTORY || !markdown.equals(savedMarkdown)) {
            if (!writeDocument(markdown, action)) {
                onStateReset();
                return;
            }
        }
        saving = false;
        dismissLoading();
        finishAfterSave();
        if (action == ActivityState.HISTORY) {
            ToastUtils.show(this, getString(R.string.restore_data_success));
            finish();
        } else if (action == ActivityState.BACK) {
            finish();
        }
    }

    /** Writes the working copy and posts it for sync (HomeActivity -> MarkManager.sync). */
    public final boolean writeDocument(String markdown, ActivityState action) {
        try {
            long timeStamp = System.currentTimeMillis() / 1000;
            // Each version gets its own position (history rows are keyed by it); prev is the last one's.
            long prev = docJson != null && docJson.has("pos") ? docJson.getLong("pos") : (docInfo.getModifyTime() != null ? docInfo.getModifyTime() : 0L);
            long pos = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("markdown", markdown);
            json.put("timeStamp", timeStamp);
            json.put("ver", docVersion + 1);
            json.put("prev", prev);
            json.put("pos", pos);
            if (!FileUtils2.writeString(dataDir + docInfo.getName() + ".JSON", json.toString(), false)) {
                return false;
            }
            docVersion++;
            docJson = json;
            savedMarkdown = markdown;
            DocDbManager.getInstance(this).setDocFlag(docInfo.getId(), false);

            DocItem item = new DocItem();
            item.setKey(docInfo.getName());
            item.setType(docInfo.getState());
            item.setAction(DocItem.Action.CHANGE);
            item.setUpload(onlineMode || (docInfo.getLastPage() != null && docInfo.getLastPage() > 0));
            item.setHistory(action == ActivityState.BACK || action == ActivityState.HISTORY);
            item.setVersion(docVersion);
            item.setPrev(prev);
            item.setPosition(pos);
            item.setTimeStamp(timeStamp);
            EventBus.getDefault().post(item);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //endregion

    //region settings from the screen
    /** Offline mode is not taken for a document already linked to the cloud. */
    public void setOnlineMode(boolean online) {
        if (!online) {
            online = docInfo != null && docInfo.getLastPage() != null && docInfo.getLastPage() > 0;
        }
        this.onlineMode = online;
    }

    public void setQuickLoginClass(Class clazz) {
        this.quickLoginClass = clazz;
    }

    public void setUserId(String uid) {
        this.userId = uid;
        if (docId > 0) {
            DocDbManager.getInstance(this).assignDocUser(docId);
        }
    }
    //endregion

    //region loading and dialogs
    public void updateLoadingText(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingText != null) {
                    loadingText.setText(text);
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showLoadError() {
        dismissLoading();
        showDialog("", getString(R.string.mark_data_load_err), "", "确定", DIALOG_LOAD_ERROR, true);
    }

    public final void showDialog(String title, String content, String cancel, String confirm, int code, boolean hideCancel) {
        runOnUiThread(new ShowPopupTask(this, Color.parseColor(code == DIALOG_RESTORE ? "#fd3456" : "#282828"),
                title, content, cancel, confirm, code, hideCancel));
    }

    /** Confirm button of a ShowPopupTask dialog. */
    public void handleDialogResult(int code) {
        if (code == DIALOG_LOAD_ERROR) {
            finish();
        } else if (code == DIALOG_LOGIN) {
            if (quickLoginClass != null) {
                startActivity(new Intent(this, quickLoginClass));
            }
        } else if (code == DIALOG_RESTORE) {
            saveDocument(ActivityState.HISTORY);
        }
    }

    /** Cancel button of a ShowPopupTask dialog. */
    public static void dispatchErrorCode(BaseExtMarkActivity activity, int code, String cancelText) {
        if (code == DIALOG_LOAD_ERROR) {
            activity.finish();
        } else if (code == DIALOG_LOGIN && "放弃".equals(cancelText)) {
            // 放弃保存并退出
            activity.finish();
        }
    }
    //endregion

    //region pictures
    /** Image panel: album. */
    @Override
    public void openAlbum() {
        albumLauncher.launch("image/*");
    }

    /** Image panel: camera. */
    @Override
    public void openCamera() {
        try {
            cameraLauncher.launch(null);
        } catch (Exception e) {
            ToastUtils.show(this, "无法打开相机");
        }
    }

    public final Bitmap readBitmap(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Inserts the picture into the document as a JPEG data URL (at most 1080 px wide). */
    public final void insertPicture(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() > 1080) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 1080, bitmap.getHeight() * 1080 / bitmap.getWidth(), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        String dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        insertImage(dataUrl, "IMG" + System.currentTimeMillis(), bitmap.getWidth());
    }
    //endregion

    //region bridge and toolbar calls this editor does not use
    /** Bridge targets without their own method (RENDERERCRASH from the WebView). */
    @Override
    public void onBridgeMessage(String target, String data) {
        if ("RENDERERCRASH".equalsIgnoreCase(target)) {
            showLoadError();
        }
    }

    @Override
    public void insertLink(String url) {
        insertLink(url, url);
    }

    @Override
    public void setStyleObject(org.json.JSONObject styleObject) {
    }

    @Override
    public void setPlaceholder(String placeholder) {
        webView.setPlaceholder(placeholder);
    }

    @Override
    public void setDelay(long delayMillis) {
    }

    @Override
    public void applyStyles(org.json.JSONArray styles) {
    }

    /** Top "more": nothing extra in this editor. */
    @Override
    public void showMore() {
    }

    /** Image panel: scan (hidden by MarkEditActivity). */
    @Override
    public void openScan() {
    }

    /** Image panel: draw (hidden by MarkEditActivity). */
    @Override
    public void openDraw() {
    }
    //endregion

    @Override
    public void onDestroy() {
        onDocumentClosed();
        // The bridge is a singleton: only the editor that is still its listener clears it.
        if (bridge.JsBridge.getInstance().markListener == this) {
            bridge.JsBridge.getInstance().setOnMarkListener(null);
        }
        super.onDestroy();
    }
}

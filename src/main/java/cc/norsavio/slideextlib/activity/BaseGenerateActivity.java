/*
 * Builds an outline document as a list of markdown lines and lets the user edit, save, upload or
 * share it. The outline either comes from a saved copy or is made by the subclass's startGenerate.
 * On start, the doc record is read from DocDbManager and the newest of three local copies is
 * chosen. Then either the cloud fetch chain or resolveOutline decides whether to render stored
 * text or generate new text. Network replies and delayed steps meet on one Handler, whose codes
 * 40001 to 40006 scroll, reveal the bottom bar, clear the saving flag, close the loading popup and
 * parse fetched outlines. Saving goes through saveOutline, whose type argument picks the
 * follow-up, and state is shared through public fields that subclasses and callbacks read and
 * change.
 */
package cc.norsavio.slideextlib.activity;

import app.db.NorsavioDoc;
import app.db.NorsavioUser;
import app.sync.DocEvent;
import app.sync.LoginEvent;
import sync.model.DocItem;
import app.util.ActivityUtils;
import app.util.AesCipher;
import app.util.DensityUtils;
import app.util.FileUtils2;
import util.NetworkUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import cc.norsavio.slideextlib.adapter.GenerateAdapter;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import callback.OssHandleCallback;

import converter.JsonConverters;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply generation and cloud loading through the five abstract methods and can call
 * setOwnerId, setCloudMode, setTargetClass and setThemeColor. Button colors are taken from
 * themeColor once in initViews, so a later change only reaches adapters built afterwards, such as
 * the one made in resetList.
 */
public abstract class BaseGenerateActivity extends AppCompatActivity implements View.OnClickListener, TopTitleView.TopTitleListener {

    public ObsAskService askService;
    public OkHttpClient httpClient;
    public Retrofit retrofit;
    public String dataDir;
    public TopTitleView titleView;
    public RecyclerView generateList;
    public LinearLayout loadingLayout;
    public TextView loadingText;
    /**
     * One bean per markdown line, filled by appendMarkdown and shared with GenerateAdapter, so
     * every structural change must be followed by an adapter notify call.
     */
    public List<GenerateDataBean> generates;
    public GenerateAdapter adapter;
    public LoadingPopupView loadingPopup;
    public LinearLayout bottomHandle;
    public RelativeLayout themeEditLayout;
    public ImageView themeEditIcon;
    public TextView themeEditText;
    public RelativeLayout templateSelectLayout;
    public ImageView templateSelectIcon;
    public TextView templateSelectText;
    public String docDir;
    public BasePopupView editPopup;

    public long docId;
    public NorsavioDoc doc;
    public int templateId;
    public String desc;
    public String text;
    public String language;
    public String ownerId;
    public ShareDocView shareDocView;

    /**
     * Holds the last message built in enqueueRequest and is replaced on each successful reply.
     */
    public Message pendingMessage;
    public GenerateDataBean lastGenerate;
    /**
     * Outline chosen for display: set by loadLocalOutline from the newest local copy, or by
     * resolveOutline from cachedOutline when nothing local was found.
     */
    public OutlineDataBean remoteOutline;
    /**
     * Last outline decoded from a network reply (message 40005 or 40006); resolveOutline also
     * takes version and savedMark from it.
     */
    public OutlineDataBean cachedOutline;
    /**
     * Outline built from the current list by onGenerateComplete or saveOutline; uploadOutline,
     * saveOutlineFile, writeMarkdownFile and postChangeEvent read it.
     */
    public OutlineDataBean localOutline;

    /**
     * Key remembered by fetchRemoteOutline; fetchMarkOutline uses it before falling back to
     * doc.getRemark().
     */
    public String mkey;
    /**
     * Mark text last known to be stored; saveOutline compares against it, and with an equal mark
     * on a starred doc the data file is not rewritten.
     */
    public String savedMark;
    /**
     * Version of the fetched outline; saveOutlineFile writes version + 1, so a cached ver of 3 is
     * saved as 4, and with no fetched outline the first save is ver 1.
     */
    public int version = 0;
    /**
     * Chooses upload versus local-only saving in saveOutline and tags the DocEvent storage and the
     * DocItem upload field.
     */
    public boolean cloudMode = true;

    public Boolean titleEdited = false;
    public Boolean generated = false;
    /**
     * Guard against overlapping saves; set in saveOutline and cleared by message 40003, usually
     * after a short delay rather than at once.
     */
    public Boolean saving = false;

    public String themeColor = "#ff6454";

    public Boolean isShare = false;
    /**
     * Summed with usedTimeBase in onDialogConfirm; a positive total makes a discarded doc call
     * onShareRecordUpdate.
     */
    public long usedTime = 0;
    public long usedTimeBase = 0;
    public Class targetClass;
    /**
     * Identifies the open confirm dialog: 4 for discard on back, 5 for the login prompt, -1 for
     * none. It is reset after each confirm, cancel or dismiss.
     */
    public int dialogAction = -1;

    public abstract void startGenerate();
    public abstract void generateWith(int mode);
    public abstract void onShareRecordUpdate();
    public abstract void loadCloudOutline();
    public abstract void refreshDocument();

    /**
     * Runs from the confirm button before showDialog resets dialogAction, so the action is still
     * readable here. For action 4, an ungenerated doc is deleted with a DEL event and the screen
     * closes, while a generated one goes through the save-and-close path.
     */
    public void onDialogConfirm() {
        if (dialogAction == 4) {    //确定关闭
            if (!generated) {
                postDocEvent(DocEvent.DocAction.DEL);
                DocDbManager.getInstance(this).deleteDoc(docId);
                if (usedTime + usedTimeBase > 0) {
                    onShareRecordUpdate();
                }
                finish();
            } else {
                saveOutline(4);
            }
        } else if (dialogAction == 5) {
            if (targetClass != null) {
                startActivity(new Intent(this, targetClass));
            }
        }
    }

    /**
     * Acts only when the foreground activity is a generate screen. It shows the toast on the UI
     * thread and, 200 ms later, removes the doc record when getLastPage is null or 0, then
     * finishes.
     */
    public void onGenerateFailed() {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof BaseGenerateActivity) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(BaseGenerateActivity.this, "文案生成失败！");
                }
            });
            //删除并关闭当前页面
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (doc.getLastPage() == null || doc.getLastPage() == 0) {    //创建为本地文件时，删除并设置同步事件
                        postDocEvent(DocEvent.DocAction.DEL);
                        DocDbManager.getInstance(BaseGenerateActivity.this).deleteDoc(docId);
                    }
                    finish();
                }
            }, 200);
        }
    }

    /**
     * Binds the layout views, disables item animation so streamed line updates do not flicker
     * through animations, and styles the two bottom buttons from themeColor.
     */
    private void initViews() {
        titleView = findViewById(R.id.topTitleView);
        generateList = findViewById(R.id.recyclerGenerates);
        loadingLayout = findViewById(R.id.llLoadingGenerate);
        loadingText = findViewById(R.id.tvLoadingGenerate);
        bottomHandle = findViewById(R.id.llBottomHandle);
        themeEditLayout = findViewById(R.id.rlThemeEdit);
        themeEditIcon = findViewById(R.id.ivThemeEdit);
        themeEditText = findViewById(R.id.tvThemeEdit);
        templateSelectLayout = findViewById(R.id.rlTemplateSelect);
        templateSelectIcon = findViewById(R.id.ivTemplateSelect);
        templateSelectText = findViewById(R.id.tvTemplateSelect);

        generateList.setLayoutManager(new LinearLayoutManager(this));
        generateList.setItemAnimator(null);

        templateSelectText.getPaint().setFakeBoldText(true);
        themeEditText.getPaint().setFakeBoldText(true);

        bottomHandle.setVisibility(View.GONE);

        loadingPopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);

        shareDocView = new ShareDocView(this);

        // For example, 30 dp at density 3 gives 90 px corners and a stroke of 90 * 5 / 120 = 3 px,
        // with integer division dropping any remainder.
        int cornerSize = (int)DensityUtils.dp2px(BaseGenerateActivity.this, 30f);
        //边框线条宽度
        int strokeWidth = cornerSize * 5 / 120;

        //主题编辑按钮设置边框样式
        GradientDrawable themeEditBg = new GradientDrawable();
        themeEditBg.setStroke(strokeWidth, Color.parseColor(themeColor));
        themeEditBg.setCornerRadius(cornerSize);
        themeEditLayout.setBackground(themeEditBg);
        themeEditIcon.setColorFilter(Color.parseColor(themeColor));
        themeEditText.setTextColor(Color.parseColor(themeColor));

        //模板选择按钮设置按下、未按下样式
        //创建选择器控件StateListDrawable
        StateListDrawable templateSelectBg = new StateListDrawable();
        GradientDrawable normalBg = new GradientDrawable();
        //设置未按下按钮的背景
        normalBg.setColor(Color.parseColor(themeColor));
        normalBg.setCornerRadius(cornerSize);
        // The negated attribute matches the not-pressed state, so each of the two entries covers
        // exactly one case.
        templateSelectBg.addState(new int[]{-android.R.attr.state_pressed}, normalBg);

        //设置按下按钮的背景
        GradientDrawable pressedBg = new GradientDrawable();
        // Inserting b5 after the hash turns #ff6454 into #b5ff6454, an alpha of 0xb5 (181 of 255).
        // This expects themeColor in six-digit #RRGGBB form so the result is a valid eight-digit
        // color.
        pressedBg.setColor(Color.parseColor(themeColor.replace("#", "#b5")));
        pressedBg.setCornerRadius(cornerSize);
        templateSelectBg.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
        //将背景添加到button中
        templateSelectLayout.setBackground(templateSelectBg);
    }

    /**
     * Reads the launch extras, loads the doc and rejects it when it is missing, has no name, or
     * has a state other than 7 or 8. Every later step builds paths and keys from doc.getName(),
     * which is why the check returns before them.
     */
    private void initData() {
        docId = getIntent().getLongExtra("docId", 0);
        templateId = getIntent().getIntExtra("templateId", 0);
        isShare = getIntent().getBooleanExtra("isShare", false);
        desc = getIntent().getStringExtra("desc");
        text = getIntent().getStringExtra("text");
        language = getIntent().getStringExtra("language");

        doc = DocDbManager.getInstance(this).findDocById(docId);
        if (doc == null || TextUtils.isEmpty(doc.getName()) || !(doc.getState() == 7 || doc.getState() == 8)) {
            ToastUtils.show(this, "数据错误！");
            finish();
            return;
        }
        // checkOwner only acts once ownerId is known, so it runs again in setOwnerId.
        checkOwner();

        // With neither desc nor text there is nothing to generate from, so the loading text
        // announces that stored data is being read.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(text)) {
            loadingText.setText("数据加载中");
        }
        if (templateId > 0) {
            templateSelectText.setText(R.string.generate_edit_template);
        } else {
            templateSelectText.setText(R.string.generate_select_template);
        }

        initDirs();

        generates = new ArrayList<>();
        adapter = new GenerateAdapter(this, generates, themeColor);
        generateList.setAdapter(adapter);

        // askService must exist before loadLocalOutline, because that may call loadCloudOutline
        // and the fetch methods use it.
        initNetwork();
        loadLocalOutline();
        registerBackCallback();
    }

    /**
     * Joins the line beans with newlines; for example, items "# A" and "## B" give "# A\n## B". An
     * empty join returns before the saving flag is touched. Otherwise the text is cached under the
     * doc name, rewritten to the data file when it differs from savedMark or the doc is not
     * starred, and mirrored to the markdown file unless the doc is hidden. Type 1 then uploads or
     * marks the change before refreshDocument, type 4 uploads or asks for login before closing,
     * type 3 opens the share preview, and any other type, such as 2 from onStop, stops after these
     * local writes.
     */
    public void saveOutline(int type) {
        int count = generates.size();
        String mark = "";
        for (int i = 0; i < count; i++) {
            mark += generates.get(i).getMark() + (i < count - 1 ? "\n": "");
        }
        if (TextUtils.isEmpty(mark)) {
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        localOutline = new OutlineDataBean();
        localOutline.setMark(mark);
        localOutline.setTimeStamp(System.currentTimeMillis() / 1000);
        //更新缓存
        DiskLruCacheUtils.write(this, doc.getName(), new Gson().toJson(localOutline));
        if (TextUtils.isEmpty(savedMark) || !savedMark.equals(mark) || !doc.getStarred()) {
            if (doc.getStarred()) {
                DocDbManager.getInstance(this).setDocFlag(docId, false);
            }
            DocDbManager.getInstance(this).setDocFlagAndUser(docId, false);
            saveOutlineFile();
        }
        if (!doc.getHidden()) {
            writeMarkdownFile();
        }
        if (type == 1) {    //保存并切换模板
            if (!doc.getStarred()) {
                if (cloudMode) {
                    if (!TextUtils.isEmpty(ownerId) && NetworkUtils.isConnected(this)) {
                        // A doc with no last page is passed to generateWith with the same type,
                        // and saving is cleared here because no 40003 message is sent on this
                        // path.
                        if (doc.getLastPage() == null || doc.getLastPage() == 0) {
                            saving = false;
                            generateWith(type);
                            return;
                        }
                        // For type 1, a failed upload shows no toast: uploadOutline returns
                        // silently and handleUploadFailure only closes the popup and clears
                        // saving.
                        uploadAsync(type);
                    }
                } else {
                    postChangeEvent(DocItem.Action.CHANGE);
                    DocDbManager.getInstance(this).setDocFlag(docId, true);
                    savedMark = localOutline.getMark();
                }
            }
            Activity currentActivity = ActivityUtils.getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof BaseGenerateActivity) {
                refreshDocument();
            }
            // Saving is cleared after 150 ms whether or not the upload thread has finished, so
            // another save may start while an upload is still running.
            handler.sendEmptyMessageDelayed(40003, 150);
        } else if (type == 4) {    //保存并关闭
            if (!doc.getStarred()) {
                if (cloudMode) {
                    if (NetworkUtils.isConnected(this)) {
                        if (doc.getLastPage() == null || doc.getLastPage() == 0) {
                            // With no owner, dialogAction 5 makes the confirm button open
                            // targetClass and the 放弃 cancel button abandon the doc.
                            if (TextUtils.isEmpty(ownerId)) {
                                dialogAction = 5;
                                showDialog("登录提醒", "您未登录，请登录进行保存", "放弃", "去登录", Color.parseColor("#282828"), false);
                                handler.sendEmptyMessageDelayed(40003, 50);
                                return;
                            } else {
                                saving = false;
                                generateWith(type);
                                return;
                            }
                        }
                        // isDismiss is true only when the popup is not showing, so an open popup
                        // is not shown again.
                        if (loadingPopup != null && loadingPopup.isDismiss()) {
                            showLoading("保存中...");
                        }
                        uploadAsync(type);
                        // This 1500 ms delay is the longest here, keeping a repeated back press
                        // from starting a second save while the upload begins.
                        handler.sendEmptyMessageDelayed(40003, 1500);
                    } else {
                        // The final true is XPopup's hide-cancel option, so only 确定 is offered and
                        // the screen stays open while offline.
                        showDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                        handler.sendEmptyMessageDelayed(40003, 50);
                    }
                } else {
                    postChangeEvent(DocItem.Action.CHANGE);
                    DocDbManager.getInstance(this).setDocFlag(docId, true);
                    savedMark = localOutline.getMark();
                    handler.sendEmptyMessageDelayed(40003, 150);
                    finish();
                }
            } else {
                handler.sendEmptyMessageDelayed(40003, 50);
                finish();
            }
        } else if (type == 3) {
            if (isShare) {
                showPreviewDelayed();
            }
            handler.sendEmptyMessageDelayed(40003, 50);
        } else {
            handler.sendEmptyMessageDelayed(40003, 50);
        }
    }

    /**
     * Runs uploadOutline on a new thread for each call, passing the mode through so the completion
     * handling matches the kind of save.
     */
    public final void uploadAsync(int mode) {
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadOutline(mode);
            }
        });
        uploadThread.start();
    }

    /**
     * Writes the fetched outline to the data file only when no local copy was chosen, so the next
     * loadLocalOutline finds it without a network. An existing file is deleted and then rewritten.
     */
    public final void saveOutlineLocally() {
        //远程大纲存在且尚无大纲时保存到本地
        if (cachedOutline != null && remoteOutline == null) {
            String localFile = dataDir + doc.getName() + ".JSON";
            if (FileUtils2.isExistingFile(localFile)) {
                FileUtils2.deleteRecursively(localFile);
            }
            FileUtils2.writeString(localFile, new Gson().toJson(cachedOutline), false);
        }
    }

    /**
     * Callable from upload threads: the two messages clear saving and close the popup on the
     * handler's thread, and the toast is posted to the UI thread.
     */
    public void showSaveFailed() {
        handler.sendEmptyMessageDelayed(40003, 50);
        handler.sendEmptyMessageDelayed(40004, 50);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseGenerateActivity.this, getString(R.string.save_data_fail));
            }
        });
    }

    /**
     * Builds an XPopup confirm dialog on the UI thread, with hint as the cancel text and tips as
     * the confirm text, tinted through the global XPopup primary color. Because setPrimaryColor is
     * static, the color is set back to #282828 on dismiss and again after 800 ms, so later popups
     * are not tinted.
     */
    public void showDialog(String title, String content, String hint, String tips, int color, boolean blocked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(color);
                (new XPopup.Builder(BaseGenerateActivity.this)).setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView pp) {
                        super.onDismiss(pp);
                        dialogAction = -1;
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                }).asConfirm(title, content, hint, tips, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        onDialogConfirm();
                        dialogAction = -1;
                    }
                },
                new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        handleDialogAction(hint);
                        dialogAction = -1;
                    }
                }, blocked).show();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    /**
     * The cancel text is compared, so only the login prompt's 放弃 button abandons the doc;
     * cancelling other dialogs does nothing.
     */
    public void handleDialogAction(String hint) {
        if (dialogAction == 5 && hint.equals("放弃")) {
            abandonDocument();
        }
    }

    /**
     * Keeps the record but clears its flag, moves it to folder 0 and posts ABAN, then closes.
     */
    private void abandonDocument() {
        DocDbManager.getInstance(this).setDocFlag(docId, false);
        DocDbManager.getInstance(this).moveDocToFolder(docId, 0);
        postDocEvent(DocEvent.DocAction.ABAN);
        finish();
    }

    /**
     * Shows loadingPopup when it is currently dismissed; showLoading calls it after setting the
     * title, and dismissLoading is the matching close.
     */
    public void hideLoading() {
        if (loadingPopup != null && loadingPopup.isDismiss()) {
            loadingPopup.show();
        }
    }

    /**
     * A null or empty tips sets an empty title.
     */
    public void showLoading(String tips) {
        if (loadingPopup != null) {
            loadingPopup.setTitle(TextUtils.isEmpty(tips) ? "" : tips);
        }
        hideLoading();
    }

    /**
     * Builds the data folder, shared by all docs, and a markdown folder named after doc.getName().
     * Both paths end with a slash because file names are appended to them directly.
     */
    private void initDirs() {
        dataDir = getFilesDir().getPath() + "/assets/norsavio/data/data/";
        docDir = getFilesDir().getPath() + "/assets/norsavio/doc/md/" + doc.getName() + "/";
        if (!FileUtils2.isExistingDirectory(dataDir)) {
            FileUtils2.prepareParentDir(dataDir);
        }
        if (!FileUtils2.isExistingDirectory(docDir)) {
            FileUtils2.prepareParentDir(docDir);
        }
    }

    /**
     * Sets 60-second connect, read and write timeouts for every outline download. The base URL
     * comes from SharedObsUtils, while getFile receives complete URLs built in the fetch methods.
     */
    private void initNetwork() {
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
        askService = retrofit.create(ObsAskService.class);
    }

    /**
     * Registers click handlers and the process-wide lifecycle observer, which onDestroy removes
     * again.
     */
    private void bindListeners() {
        themeEditLayout.setOnClickListener(this);
        templateSelectLayout.setOnClickListener(this);
        titleView.setOnTopTitleListener(this);

        // ProcessLifecycleOwner reports onStop when the whole app moves to the background, not
        // when this activity alone stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleObserver);
    }

    /**
     * Bound to the looper of the thread that builds the activity, normally the main thread, so
     * handleMessage may touch views. Network replies reach the screen through here.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 40001) {
                generateList.smoothScrollToPosition(0);
            } else if (msg.what == 40002) {
                if (!isShare) {
                    bottomHandle.setVisibility(View.VISIBLE);
                } else {
                    // Shared screens skip the bottom bar and save at once with type 3, which opens
                    // the preview.
                    saveOutline(3);
                }
            } else if (msg.what == 40003) {    //重置保存状态
                saving = false;
            } else if (msg.what == 40004) {    //关闭加载框
                dismissLoading();
            } else if (msg.what == 40005) {    //远程大纲数据
                // Reply from fetchRemoteOutline: the JSON body is decoded and its mark decrypted
                // with the doc name. A body that decodes to null moves on to the key-based fetch.
                OutlineDataBean outlineBean = null;
                String markAll = msg.obj.toString();
                if (!TextUtils.isEmpty(markAll)) {
                    Gson gson = new Gson();
                    outlineBean = gson.fromJson(markAll, OutlineDataBean.class);
                    if (outlineBean != null && !TextUtils.isEmpty(outlineBean.getMark())){
                        outlineBean.setMark(AesCipher.decrypt(doc.getName(), outlineBean.getMark()));
                    }
                }
                if (outlineBean != null) {
                    cachedOutline = outlineBean;
                    saveOutlineLocally();
                    // resolveOutline keeps an outline already picked by loadLocalOutline, so in
                    // that case this reply only supplies version and savedMark.
                    resolveOutline();
                } else {
                    fetchOutlineByKey();
                }
            } else if (msg.what == 40006) {    //mkey大纲数据
                // Reply from fetchMarkOutline, decoded the same way. This is the last remote
                // source, so a null result ends in resolveOrLoadError.
                OutlineDataBean outlineBean = null;
                String markAll = msg.obj.toString();
                if (!TextUtils.isEmpty(markAll)) {
                    Gson gson = new Gson();
                    outlineBean = gson.fromJson(markAll, OutlineDataBean.class);
                    if (outlineBean != null && !TextUtils.isEmpty(outlineBean.getMark())){
                        outlineBean.setMark(AesCipher.decrypt(doc.getName(), outlineBean.getMark()));
                    }
                }
                if (outlineBean != null) {
                    cachedOutline = outlineBean;
                    saveOutlineLocally();
                    resolveOutline();
                } else {
                    resolveOrLoadError();
                }
            }
        }
    };

    /**
     * First step of the cloud chain: reads the owner's outline JSON, preferring the token's base
     * URL when one is set, and stores mkey for the fallback. The v query value is the current
     * time, so each request URL differs and no cached copy matches. The reply becomes message
     * 40005, and a failure or empty body moves on to fetchOutlineByKey.
     */
    public void fetchRemoteOutline(String mkey) {
        this.mkey = mkey;
        String baseUrl = SharedObsUtils.getDataBaseUrl(this);
        AliOssStsTokenBean dataToken = AliOssUtils.getToken(this, "data", false);
        if (dataToken != null && !TextUtils.isEmpty(dataToken.getBaseUrl())) {
            baseUrl = dataToken.getBaseUrl();
        }
        // This is the same data.outline/owner/name.JSON path that uploadOutline writes to.
        String dataUrl = baseUrl + "data.outline/" + ownerId + "/" + doc.getName() + ".JSON?v=" + System.currentTimeMillis();
        Call<String> mdCall = askService.getFile(dataUrl, new HashMap<>());
        enqueueRequest(mdCall, "KEYDATA");
    }

    /**
     * Fallback fetch from the backups store, keyed by mkey or else doc.getRemark(). Its reply
     * becomes message 40006, and a failure goes to resolveOrLoadError.
     */
    public final void fetchMarkOutline() {
        HuaweiTokenBean mdToken = HuaweiObsUtils.getToken(this, "data", false, false);
        String baseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        if (mdToken != null && mdToken.getBackups() != null && !TextUtils.isEmpty(mdToken.getBackups().getBaseUrl())) {
            baseUrl = mdToken.getBackups().getBaseUrl();
        }
        String url = baseUrl + "data.mkey" + "/" + ownerId + "/" + (!TextUtils.isEmpty(mkey) ? mkey : doc.getRemark()) + ".JSON";
        Call<String> call = askService.getFile(url, new HashMap<>());
        enqueueRequest(call, "MKEYDATA");
    }

    /**
     * Chooses between rendering a stored outline and generating a new one. remoteOutline wins,
     * cachedOutline fills in when it is null, and with neither the screen needs desc or text to
     * call startGenerate. A stored outline replaces desc with doc.getPath() and is loaded with
     * direction 1 for a full redraw. After 300 ms it goes to onGenerateComplete, which still
     * rejects it at five lines or fewer.
     */
    public final void resolveOutline() {
        if (remoteOutline == null && cachedOutline != null) {
            remoteOutline = cachedOutline;
        }
        if (remoteOutline == null) {
            if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(text)) {
                ToastUtils.show(this, "参数错误！");
                finish();
            } else {
                startGenerate();
            }
        } else {
            desc = doc.getPath();
            //设置版本准备更新
            if (cachedOutline != null) {
                version = cachedOutline.getVer();
                savedMark = cachedOutline.getMark();
            }
            //有大纲文案,解析文案
            if (TextUtils.isEmpty(remoteOutline.getMark())) {
                // An outline with an empty mark is treated as a load error and the screen closes.
                showLoadError();
                return;
            }
            appendMarkdown(remoteOutline.getMark(), 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onGenerateComplete();
                }
            }, 300);
        }
    }

    /**
     * Waits 150 ms, then shows the share view over docDir + path + .MD, the same file
     * writeMarkdownFile writes.
     */
    private void showPreviewDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareDocView.setFilePath(docDir + doc.getPath() + ".MD");
                (new XPopup.Builder(BaseGenerateActivity.this)).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareDocView).show();
            }
        }, 150);
    }

    /**
     * Picks the newest local outline from three sources: the disk cache, the data file named after
     * the doc, and the data file named by doc.getRemark(), whose mark is decrypted. The cache is
     * taken first, and a later source replaces it only with a strictly greater timestamp. For
     * example, cache 100, file 120 and key file 120 leave the file copy chosen. Docs with a
     * positive last page then go to loadCloudOutline; others resolve at once.
     */
    public final void loadLocalOutline() {
        String localData = DiskLruCacheUtils.read(this, doc.getName());
        String localFile = dataDir + doc.getName() + ".JSON";
        OutlineDataBean localBean = null;
        if (!TextUtils.isEmpty(localData)) {
            Gson gson = new Gson();
            localBean = gson.fromJson(localData, OutlineDataBean.class);
        }
        OutlineDataBean localFileBean = null;
        String localFileData;
        if (FileUtils2.isExistingFile(localFile) && !TextUtils.isEmpty((localFileData = FileUtils2.readText(localFile, StandardCharsets.UTF_8.name()).toString()))) {
            Gson gson = new Gson();
            localFileBean = gson.fromJson(localFileData, OutlineDataBean.class);
        }
        OutlineDataBean markDataBean = null;
        if (!TextUtils.isEmpty(doc.getRemark())) {
            String markToken = doc.getRemark();
            String markFile = dataDir + markToken + ".JSON";
            String markData;
            if (FileUtils2.isExistingFile(markFile) && !TextUtils.isEmpty((markData = FileUtils2.readText(markFile, StandardCharsets.UTF_8.name()).toString()))) {
                Gson gson = new Gson();
                markDataBean = gson.fromJson(markData, OutlineDataBean.class);
                if (markDataBean != null) {
                    if (!TextUtils.isEmpty(markDataBean.getMark())){
                        markDataBean.setMark(AesCipher.decrypt(doc.getName(), markDataBean.getMark()));
                    }
                }
            }
        }
        if (localBean != null) {
            remoteOutline = localBean;
        }
        if (localFileBean != null && (remoteOutline == null || localFileBean.getTimeStamp() > remoteOutline.getTimeStamp())) {
            remoteOutline = localFileBean;
        }
        if (markDataBean != null && (remoteOutline == null || markDataBean.getTimeStamp() > remoteOutline.getTimeStamp())) {
            remoteOutline = markDataBean;
        }
        if (doc.getLastPage() != null && doc.getLastPage() > 0) {
            loadCloudOutline();
        } else {
            resolveOutline();
        }
    }

    /**
     * Tries the key-based store only when mkey or doc.getRemark() holds a key; with neither, it
     * falls back to whatever local outline was found.
     */
    public final void fetchOutlineByKey() {
        if (TextUtils.isEmpty(mkey) && TextUtils.isEmpty(doc.getRemark())) {
            resolveOrLoadError();
        } else {
            fetchMarkOutline();
        }
    }

    /**
     * Runs on the upload thread: copies version and timestamp from localOutline, encrypts the mark
     * with the doc name, and uploads the JSON as UTF-8 bytes to the owner's data.outline path. A
     * missing outline or token returns early, reporting failure only for types other than 1. The
     * result goes to handleUploadSuccess or handleUploadFailure.
     */
    public final void uploadOutline(int type) {
        if (localOutline == null) {
            if (type != 1) {
                showSaveFailed();
            }
            return;
        }
        AliOssStsTokenBean dataToken = TokenUtils.getAliOssStsToken(this, "data");
        if (dataToken == null) {
            if (type != 1) {
                showSaveFailed();
            }
            return;
        }

        OutlineDataBean data = new OutlineDataBean();
        data.setVer(localOutline.getVer());
        data.setTimeStamp(localOutline.getTimeStamp());
        if (!TextUtils.isEmpty(localOutline.getMark())){
            data.setMark(AesCipher.encrypt(doc.getName(), localOutline.getMark()));
        }
        String content = new Gson().toJson(data);
        String remotePath = "data.outline/" + ownerId + "/" + doc.getName() + ".JSON";
        AliOssUtils.upload(this, "data", dataToken, remotePath, content.getBytes(StandardCharsets.UTF_8), new OssHandleCallback() {
            @Override
            public void onFailure(int i, OSSRequest ossRequest, Exception e) {
                super.onFailure(i, ossRequest, e);
                handleUploadFailure(type);
            }

            @Override
            public void onSuccess(OSSRequest ossRequest, OSSResult ossResponse) {
                super.onSuccess(ossRequest, ossResponse);
                handleUploadSuccess(type);
            }
        });
    }

    /**
     * Replaces the doc's data file with localOutline at version + 1, then rewrites the markdown
     * file. Does nothing when no outline has been built.
     */
    public final void saveOutlineFile() {
        if (localOutline == null) {
            return;
        }
        //保存大纲数据
        String localFile = dataDir + doc.getName() + ".JSON";
        if (FileUtils2.isExistingFile(localFile)) {
            FileUtils2.deleteRecursively(localFile);
        }
        localOutline.setVer(version + 1);
        FileUtils2.writeString(localFile, new Gson().toJson(localOutline), false);
        writeMarkdownFile();
    }

    /**
     * Overwrites the markdown file under docDir with the current mark and sets the doc flag and
     * user; localOutline must be non-null.
     */
    public final void writeMarkdownFile() {
        String markdownFile = docDir + doc.getPath() + ".MD";
        FileUtils2.writeString(markdownFile, localOutline.getMark(), false);
        DocDbManager.getInstance(this).setDocFlagAndUser(docId, true);
    }

    /**
     * Posts a DocEvent keyed by doc name, marked cloud or local according to cloudMode.
     */
    private void postDocEvent(DocEvent.DocAction action) {
        DocEvent event = new DocEvent();
        event.setAction(action);
        event.setStorage(cloudMode ? DocEvent.DocSource.CLOUD : DocEvent.DocSource.LOCAL);
        event.setKey(doc.getName());
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a DocItem with the doc's state as type and localOutline's version, so localOutline
     * must be set before any call.
     */
    public final void postChangeEvent(DocItem.Action record) {
        DocItem item = new DocItem();
        item.setKey(doc.getName());
        item.setAction(record);
        item.setUpload(cloudMode);
        item.setType(doc.getState());
        item.setVersion(localOutline.getVer());
        EventBus.getDefault().post(item);
    }

    /**
     * End of the fetch chain: uses any outline found so far, otherwise reports a load error.
     */
    public final void resolveOrLoadError() {
        if (remoteOutline != null) {
            resolveOutline();
        } else {
            showLoadError();
        }
    }
    /**
     * Posts the toast on the UI thread, then closes after 100 ms so the message is queued before
     * the activity goes.
     */
    public void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseGenerateActivity.this, "数据加载错误!");
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Sends the request asynchronously. A successful non-empty body becomes a Message with code
     * 40005 for KEYDATA or 40006 for MKEYDATA sent to handler. Any other reply, including an error
     * status or empty body, is passed to onFailure with a null Throwable, so both outcomes advance
     * the chain the same way.
     */
    private void enqueueRequest(Call<String> call, String type) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("KEYDATA")) {
                        fetchOutlineByKey();
                    } else if (type.equals("MKEYDATA")) {
                        resolveOrLoadError();
                    }
                }
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body()) && !TextUtils.isEmpty(type)) {
                    pendingMessage = new Message();
                    pendingMessage.obj = response.body();
                    if (type.equals("KEYDATA")) {
                        pendingMessage.what = 40005;
                    } else if (type.equals("MKEYDATA")) {
                        pendingMessage.what = 40006;
                    }
                    handler.sendMessage(pendingMessage);
                } else {
                    onFailure(call, null);
                }
            }
        });
    }

    /**
     * Splits text on newlines into the line beans. Text before a newline is appended to the last
     * bean, a non-empty bean then gets a fresh empty bean after it, and text after the last
     * newline stays in the last bean so later chunks continue it. Example: "# A\n\n## B" on an
     * empty list adds "# A" and an empty bean; the blank piece leaves that bean empty, and the
     * tail fills it, ending with "# A" and "## B", so blank lines never get a bean of their own.
     */
    public void appendMarkdown(String markdown, int direction) {
        if (TextUtils.isEmpty(markdown)) {
            return;
        }
        int originCount = generates.size();
        int start = 0;
        int end = markdown.indexOf("\n", start);
        while (end > -1) {
            String block = markdown.substring(start, end);
            if (generates.size() == 0) {
                lastGenerate = new GenerateDataBean();
                lastGenerate.setMark(block);
                generates.add(lastGenerate);
            } else {
                lastGenerate = generates.get(generates.size() - 1);
                lastGenerate.setMark(lastGenerate.getMark() + block);
            }
            if (!TextUtils.isEmpty(lastGenerate.getMark())) {
                lastGenerate = new GenerateDataBean();
                lastGenerate.setMark("");
                generates.add(lastGenerate);
            }
            start = end + 1;
            end = markdown.indexOf("\n", start);
        }
        String tail = markdown.substring(start);
        if (!TextUtils.isEmpty(tail)) {
            if (generates.size() == 0) {
                lastGenerate = new GenerateDataBean();
                lastGenerate.setMark(tail);
                generates.add(lastGenerate);
            } else {
                lastGenerate = generates.get(generates.size() - 1);
                lastGenerate.setMark(lastGenerate.getMark() + tail);
            }
        }
        // Direction 0 is incremental: an unchanged size means only the last line grew, otherwise
        // the added range is inserted, and the list follows the newest line. Any other direction
        // redraws everything.
        if (direction == 0) {
            int newSize = generates.size();
            if (newSize == originCount) {
                adapter.notifyItemRangeChanged(newSize -1, 1);
            } else {
                adapter.notifyItemRangeInserted(originCount, newSize - originCount);
            }
            generateList.scrollToPosition(newSize - 1);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks generation done, then requires more than five line beans; otherwise the run counts as
     * failed. Non-empty lines are joined into mark, and the last "# " line becomes the title,
     * collecting every "## " line as its contents. When text was given, the title also renames the
     * doc. The result is cached as localOutline but is written to files only by a later
     * saveOutline.
     */
    public void onGenerateComplete() {
        generated = true;
        int count = generates.size();
        if (count <= 5) {
            onGenerateFailed();
        } else {
            //取一级标题
            String mark = "";
            int titleIndex = -1;
            for (int i = 0; i < count; i++) {
                String block = generates.get(i).getMark();
                if (!TextUtils.isEmpty(block)) {
                    // Separators follow the bean index, so beans "# A", "## B", "" give "# A\n##
                    // B\n": the trailing empty bean is skipped but the line before it keeps its
                    // newline.
                    mark += block + (i < count - 1 ? "\n" : "");
                    if (block.startsWith("# ")) {
                        //取标题
                        if (!TextUtils.isEmpty(text)) {
                            String title = block.replace("# ", "").trim();
                            if (!TextUtils.isEmpty(title)) {
                                // A 40-character title keeps its first 35 characters.
                                DocDbManager.getInstance(BaseGenerateActivity.this).renameDoc(docId, title.length() > 35 ? title.substring(0, 35) : title);
                            }
                        }
                        titleIndex = i;
                    }
                }
            }
            //取二级分层带目录结构
            if (titleIndex >= 0) {
                generates.get(titleIndex).setContents(new ArrayList<>());
                for (int i = 0; i < count; i++) {
                    String block = generates.get(i).getMark();
                    if (!TextUtils.isEmpty(block) && block.startsWith("## ")) {
                        generates.get(titleIndex).getContents().add(generates.get(i));
                    }
                }
            }
            adapter.setEditMode(true);
            loadingLayout.setVisibility(View.GONE);
            //触发处理
            handler.sendEmptyMessageDelayed(40001, 50);
            handler.sendEmptyMessageDelayed(40002, 100);
            //更新本地缓存
            localOutline = new OutlineDataBean();
            localOutline.setMark(mark);
            localOutline.setTimeStamp(System.currentTimeMillis() / 1000);
            DiskLruCacheUtils.write(this, doc.getName(), new Gson().toJson(localOutline));
        }
    }

    /**
     * Scrolls to the top only when items exist, then clears the lines and installs a new adapter
     * over the same list, shows the loading view and hides the bottom bar.
     */
    public void resetList() {
        if (generates.size() > 0) {
            generateList.scrollToPosition(0);
        }
        generates.clear();
        adapter = new GenerateAdapter(this, generates, themeColor);
        generateList.setAdapter(adapter);
        loadingLayout.setVisibility(View.VISIBLE);
        bottomHandle.setVisibility(View.GONE);
    }

    public void dismissLoading() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * The template button saves with type 1, which uploads or marks the change before
     * refreshDocument.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlThemeEdit) {
            showThemeEditDialog();
        } else if (v.getId() == R.id.rlTemplateSelect) {
            saveOutline(1);
        }
    }

    /**
     * Lets the user rename the theme; empty input shows a toast and leaves the dialog open. A
     * valid name renames the doc, clears its flag, resets the list and both flags, and restarts
     * startGenerate with the new desc.
     */
    public final void showThemeEditDialog() {
        editPopup = (new XPopup.Builder(this)).autoOpenSoftInput(true).dismissOnTouchOutside(false)
                .asInputConfirm("主题名称", null, desc,
                "请输入职业、撰写主题", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String input) {
                        if (TextUtils.isEmpty(input)) {
                            ToastUtils.show(BaseGenerateActivity.this, "请输入职业、撰写主题");
                            return;
                        }
                        desc = input;
                        DocDbManager.getInstance(BaseGenerateActivity.this).renameDoc(docId, desc);
                        DocDbManager.getInstance(BaseGenerateActivity.this).setDocFlag(docId, false);
                        loadingText.setText(getString(R.string.loading_generate));
                        resetList();
                        titleEdited = false;
                        generated = false;
                        startGenerate();
                        editPopup.dismiss();
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, 0, 35).show();
    }

    /**
     * An ungenerated doc with no last page asks for confirmation with dialogAction 4, and a
     * generated one saves and closes through type 4. An ungenerated doc with a positive last page
     * ignores the press.
     */
    @Override
    public void onBackClick() {
        if (!generated) {
            if (doc.getLastPage() == null || doc.getLastPage() == 0) {
                dialogAction = 4;
                String title = "操作提醒";
                String content = "您确定要放弃当前操作吗？";
                String hintText = "取消";
                String tipsText = "确定";
                showDialog(title, content, hintText, tipsText, Color.parseColor("#282828"), false);
            }
        } else {
            saveOutline(4);
        }
    }

    @Override
    public void onMoreClick() {
    }

    /**
     * Only a save-and-close failure shows a toast; other types just close the popup and clear
     * saving after 50 ms.
     */
    public final void handleUploadFailure(int type) {
        if (type == 4) {
            showSaveFailed();
        } else {
            handler.sendEmptyMessageDelayed(40004, 50);
            handler.sendEmptyMessageDelayed(40003, 50);
        }
    }

    /**
     * Marks the doc saved with a change event, the flag set and savedMark updated, so the next
     * save of an unchanged starred doc skips the data file. Type 4 then closes the screen.
     */
    public final void handleUploadSuccess(int type) {
        postChangeEvent(DocItem.Action.CHANGE);
        DocDbManager.getInstance(this).setDocFlag(docId, true);
        savedMark = localOutline.getMark();
        handler.sendEmptyMessageDelayed(40003, 50);
        handler.sendEmptyMessageDelayed(40004, 50);
        if (type == 4) {
            finish();
        }
    }

    /**
     * When getLastOpenTime is positive, it is looked up as a user id, and a missing user or one
     * whose name differs from ownerId closes the screen. Docs without that value, or calls before
     * ownerId is set, pass.
     */
    private void checkOwner() {
        if (doc != null && !TextUtils.isEmpty(ownerId) && doc.getLastOpenTime() != null && doc.getLastOpenTime() > 0) {
            NorsavioUser dbUser = DocDbManager.getInstance(this).findUserById(doc.getLastOpenTime());
            if (dbUser == null || !dbUser.getName().equals(ownerId)) {
                ToastUtils.show(this, "无权操作！");
                finish();
            }
        }
    }

    public void setOwnerId(String ownerId) {
        // A first owner while a doc is open is a login (as the editors' setUserId/setDocKey): the
        // LOGIN event is posted once the owner is stored.
        boolean login = TextUtils.isEmpty(this.ownerId) && !TextUtils.isEmpty(ownerId) && doc != null;
        this.ownerId = ownerId;
        checkOwner();
        if (login) {
            LoginEvent event = new LoginEvent();
            event.setEvent(LoginEvent.SessionEvent.LOGIN);
            EventBus.getDefault().post(event);
        }
    }

    public void setCloudMode(boolean cloudMode) {
        this.cloudMode = cloudMode;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Empty values are ignored, so the default #ff6454 stays.
     */
    public void setThemeColor(String themeColor) {
        if (!TextUtils.isEmpty(themeColor)) {
            this.themeColor = themeColor;
        }
    }

    /**
     * Order matters: views must exist before initData fills them, and initData loads doc before
     * bindListeners; initData may already have called finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_generate);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * The enabled callback takes over system back, so the activity closes only through
     * onBackClick's paths.
     */
    private void registerBackCallback () {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackClick();
            }
        });
    }

    /**
     * Saves with type 2 whenever the app goes to the background after something was generated;
     * that type does only the local writes.
     */
    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            if (generated) {
                saveOutline(2);
            }
        }
    };

    /**
     * Removes the observer from the process lifecycle, which would otherwise keep a reference to
     * this finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }
}

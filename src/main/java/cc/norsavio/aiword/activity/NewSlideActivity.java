/*
 * Shows slide templates fetched page by page from the template API and sends the user on to
 * template details, search, an AI slide screen, a blank slide editor or a file import.
 * loadTemplates sends the request, and onResponse hands a successful body to the handler tagged
 * 20001. The handler replaces the list when page is 1 and appends otherwise. The "导入" title action
 * checks login and an active VIP, then opens a system chooser for PPT/PPTX files. The shared
 * pickingFile flag links that launch to onActivityResultData, which passes the chosen path to
 * importSlideFile to copy, register and open the file.
 */
package cc.norsavio.aiword.activity;

import callback.ActivityCallbacks;

import app.sync.DocEvent;

import org.greenrobot.eventbus.EventBus;

import app.listener.LifecycleListener;

import com.lxj.xpopup.XPopup;

import common.UserSession;

import app.util.ConfigUtils;
import app.util.FileUtils2;
import app.util.ToastUtils;
import app.util.UriPathUtils;

import app.image2.VipUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.adapter.DocTemplateListsAdapter;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateListsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class NewSlideActivity extends BaseActivity implements ActivityCallbacks, LifecycleListener, VipTipsView.VipListener {

    public Button rechargeButton;
    /** 上下拉刷新控件 */
    public SwipeRefreshLayout refreshLayout;
    /** 滚动控件 */
    public RecyclerView recyclerView;
    public DocTemplateListsAdapter adapter;

    /**
     * Target folder read from the launching intent. It is forwarded to every screen opened from
     * here and to each document created here.
     */
    public long folderId;
    public List<TemplateBean> templates;
    public TemplateListsBean templateLists;
    public Message message;

    // 非会员提醒
    public VipTipsView vipTipsView;
    /**
     * Texts for the VIP tip popup. showVipTips reads these fields, so callers set them before
     * calling it.
     */
    public String titleString = "非会员提醒";
    public String descString = "此功能会员用户独享使用";
    public String loginDescString = "";
    public String buyString = "加入会员";

    /**
     * Sent as the "page" and "num" headers. A value of 1 also tells the handler to replace the
     * list instead of appending.
     */
    public int page = 1;
    public int pageSize = 40;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_new_slide);
    }

    @Override
    public void initViews() {
        // initViews must run before open, because open configures recyclerView and refreshLayout,
        // which are assigned here.
        rechargeButton = (Button) findViewById(R.id.btnOpenVip);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerTemplates);

        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void open() {
        // Falls back to folder 1 when the caller passed no "folderId" extra.
        folderId = getIntent().getLongExtra("folderId", 1L);
        setAppTitle(getString(R.string.str_file_ppt));
        // 导入
        titleView.setAppMore("导入");
        titleView.setAppMoreSize(15.0F);
        titleView.setAppMoreColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.titleBlack));

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setProgressViewOffset(false, 0, 120);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white),
                ContextCompat.getColor(this, R.color.theme_blue));

        templates = new ArrayList<>();
        // The adapter gets the same list instance that the handler clears and fills, so the
        // handler only needs notifyDataSetChanged after changing it.
        adapter = new DocTemplateListsAdapter(this, templates, 3, this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The first load uses request code 2 and a pull-to-refresh uses 0. onResponse ignores this
        // code and dispatches on the body type.
        loadTemplates(2);
    }

    @Override
    public void bindListeners() {
        rechargeButton.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay, page is reset to 1, so the next response replaces the
                // whole list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadTemplates(0);
                    }
                }, 500L);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOpenVip) {
            openActivity(RechargeVipActivity.class);
        }
    }

    @Override
    public void onResponse(Response response, int what, Object extraData) {
        super.onResponse(response, what, extraData);
        // A failed call or empty body sends no message and only stops the refresh spinner, which
        // is posted through the handler.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            // Other body types keep the default what of 0, which handleMessage ignores.
            if (response.body() instanceof TemplateListsBean) {
                message.what = 20001;
            }
            handler.sendMessage(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Created from the looper of the thread that constructs the activity. Both response paths go
     * through it, so list and spinner updates run on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 20001) {
                // Page 1 clears the list and scrolls to the top before the new data is added. Any
                // other page appends to what is already shown.
                if (page == 1) {
                    templates.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
                templateLists = (TemplateListsBean) msg.obj;
                // A body with a nonzero state code or null data adds nothing to the list, but the
                // refresh spinner still stops below.
                if (templateLists != null && templateLists.getStateCode() == 0 && templateLists.getData() != null) {
                    templates.addAll(templateLists.getData());
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Query parameters travel as request headers: category "1", edit type "6", ordered by
     * "recTime", plus the paging values and the package name. The what code passes through request
     * and comes back in onResponse.
     */
    public final void loadTemplates(int what) {
        headers = new HashMap<>();
        headers.put("categoryId", "1");
        headers.put("editType", "6");
        headers.put("order", "recTime");
        headers.put("page", page + "");
        headers.put("num", pageSize + "");
        headers.put("project", getPackageName());

        request(((ApiAskService) apiService).getTemplateLists(headers), what);
    }

    @Override
    public void onClose() {
        // Opens the template search screen for category 1 and edit type 6, the same values
        // loadTemplates sends.
        intent = new Intent(this, SearchTemplateActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("editType", 6);
        intent.putExtra("folderId", folderId);
        startIntent(intent);
    }

    @Override
    public void onCloseClick() {

    }

    @Override
    public void onBuyClick() {

    }

    @Override
    public void onItemClick(View v, int position) {
        // The bounds check ignores clicks whose position no longer exists, for example after the
        // list is cleared on page 1.
        if (position >= 0 && position < templates.size()) {
            intent = new Intent(this, TemplateDetailsActivity.class);
            intent.putExtra("id", templates.get(position).getId());
            intent.putExtra("folderId", folderId);
            startIntent(intent);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    public void onOpen() {
        intent = new Intent(this, AiSlideActivity.class);
        intent.putExtra("folderId", folderId);
        startIntent(intent);
    }

    @Override
    public void onFinish() {
        intent = new Intent(this, SearchTemplateListsActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("editType", 6);
        intent.putExtra("folderId", folderId);
        startIntent(intent);
    }

    @Override
    public void onMoreClick() {
        // Login is checked before VIP status, so a signed-out user gets the login dialog and never
        // the VIP popup.
        if (UserSession.user == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), MSG_FLAG_NO_LOGIN);
            return;
        }
        if (VipUtils.getActiveVip() != null) {
            // Set before the chooser starts so that onActivityResultData treats the result as a
            // file pick.
            pickingFile = true;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            String[] minetypes = {"application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, minetypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launchForResult(Intent.createChooser(intent, "选择文件"));
        } else {
            // The text fields are restored to their defaults because showVipTips reads them.
            titleString = "非会员提醒";
            descString = "此功能会员用户独享使用";
            loginDescString = "";
            buyString = "加入会员";
            showVipTips();
        }
    }

    @Override
    public void onError() {
        // Creates an empty slide document with a generated key, the default "演示" name, type 3 and
        // the current folder. It opens the editor, then posts an INSERT event tagged CLOUD.
        String docType = ConfigUtils.generateId("SLIDE");
        long docId = DocDbManager.getInstance(this).createDoc(docType, ConfigUtils.getDefaultName("演示"), 3, folderId);
        intent = new Intent(this, SlideEditorActivity.class);
        intent.putExtra("docId", docId);
        startIntent(intent);
        DocEvent docEvent = new DocEvent();
        docEvent.setKey(docType);
        docEvent.setStorage(DocEvent.DocSource.CLOUD);
        docEvent.setAction(DocEvent.DocAction.INSERT);
        EventBus.getDefault().post(docEvent);
    }

    @Override
    public void onDialogConfirm(int msgId) {
        if (msgId == MSG_FLAG_NO_LOGIN) {
            openActivity(QuickLoginActivity.class);
        }
    }

    @Override
    public void onJoinVipClick() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        startIntent(intent);
    }

    /**
     * 显示会员提醒
     */
    public final void showVipTips() {
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(titleString, descString, loginDescString, buyString);
        // The buy button is hidden whatever buyString holds. The purchase path then runs through
        // onJoinVipClick.
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    // 选择文件
    public boolean pickingFile = false;

    @Override
    public void onActivityResultData(ActivityResult result) {
        // A cancelled or failed result skips the import, but pickingFile is still cleared below.
        if (result != null && result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (pickingFile) {
                if (data == null) {
                    ToastUtils.show(this, "选择文件错误！");
                    return;
                }
                // The resolved path may be null or empty. importSlideFile handles that with its
                // not-found toast.
                String path = UriPathUtils.getPath(this, data.getData());
                importSlideFile(path);
            }
        }
        pickingFile = false;
    }

    public final void importSlideFile(String path) {
        if (!TextUtils.isEmpty(path) && FileUtils2.isExistingFile(path)) {
            File file = new File(path);
            // The limit is 9 × 1024 × 1024 = 9,437,184 bytes. Larger files get a one-button
            // dialog, and nothing is copied.
            if (file.length() > 9 * 1024 * 1024) {
                showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定", Color.parseColor("#282828"), -1);
                return;
            }
            String fileName = file.getName();
            // Only the last extension is removed, and only if the dot is not the first character.
            // "deck.v2.pptx" becomes "deck.v2", while ".pptx" stays as it is.
            if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            String docType = ConfigUtils.generateId("SLIDE");
            // Each import gets its own directory named after the generated key, so files with the
            // same name do not collide.
            String docPath = getFilesDir().getPath() + "/assets/norsavio/doc/pptx/" + docType + "/";
            if (!FileUtils2.isExistingDirectory(docPath)) {
                FileUtils2.prepareParentDir(docPath);
            }
            // 新建文件名称
            fileName = TextUtils.isEmpty(fileName) ? ConfigUtils.getDefaultName("演示") : fileName;
            // The extension is matched without regard to case. "Report.ppt" is stored as
            // "Report.PPT", and every other name, ".pptx" included, gets ".PPTX".
            String docFilePath = docPath + fileName + (path.toUpperCase().endsWith(".PPT") ? ".PPT" : ".PPTX");
            if (FileUtils2.copyFile(path, docFilePath)) {
                // The database record is created only after the copy succeeds. If the copy fails
                // or the returned id is not positive, nothing more happens.
                long docId = DocDbManager.getInstance(this).createCloudDoc(docType, fileName, 3, folderId);
                if (docId > 0) {
                    DocDbManager.getInstance(this).setLocalDocInfoText(
                            docId, (path.toUpperCase().endsWith(".PPT") ? ".PPT" : ".PPTX").substring(1));
                    DocDbManager.getInstance(this).setLocalDocSynced(docId, Boolean.TRUE);
                    DocDbManager.getInstance(this).setLocalDocFlag(docId, Boolean.TRUE);
                    intent = new Intent(this, KdocActivity.class);
                    intent.putExtra("docId", docId);
                    startIntent(intent);

                    // 通知文件更新了
                    DocEvent docEvent = new DocEvent();
                    docEvent.setKey(docType);
                    // Imported files are tagged LOCAL, unlike the blank document from onError,
                    // which is tagged CLOUD.
                    docEvent.setStorage(DocEvent.DocSource.LOCAL);
                    docEvent.setAction(DocEvent.DocAction.INSERT);
                    EventBus.getDefault().post(docEvent);
                }
            }
        } else {
            ToastUtils.show(this, "选择文件不存在或已损坏！");
        }
    }

    /**
     * Dialog id passed to showConfirmDialog for the login prompt and matched in onDialogConfirm to
     * open the login screen.
     */
    private static final int MSG_FLAG_NO_LOGIN = 20002;
}

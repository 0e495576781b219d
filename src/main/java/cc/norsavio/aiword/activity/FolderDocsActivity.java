/*
 * Shows the documents of one folder in two tabs, cloud first and local second, and lets the user
 * create a document, import an office or PDF file, search, or follow banner links. open reads the
 * folder id and prompt flag from the intent, registers on EventBus and builds the pager. Creating
 * or importing writes a record through DocDbManager, opens an editor and posts a DocEvent half a
 * second later. The subscriber hands each DocEvent to the fragment for its source and may switch
 * tabs. The shared pickingFile flag ties openFilePicker to onActivityResultData, and isCloud
 * follows the selected tab for search.
 */
package cc.norsavio.aiword.activity;

import app.util.ConfigUtils;
import app.util.FileUtils2;
import app.util.FontUtils;
import app.util.ToastUtils;
import app.util.UriPathUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.sync.DocEvent;
import sync.DocPaths;
import cc.norsavio.aiword.R;
import cc.norsavio.aiword.adapter.DocPagerAdapter;
import cc.norsavio.aiword.fragment.CloudDocFragment;
import cc.norsavio.aiword.fragment.LocalDocFragment;
import cc.norsavio.aiword.view.CreateDocsView;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import common.UserSession;

import app.image2.VipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lxj.xpopup.XPopup;

/**
 * 文件夹中的文档（文件）列表
 */
public class FolderDocsActivity extends BaseActivity implements CreateDocsView.OnCreateDocsListener, VipTipsView.VipListener {

    public RelativeLayout backLayout;
    public ImageView searchButton;
    public FloatingActionButton createButton;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public DocPagerAdapter pagerAdapter;
    public List<Fragment> fragments;
    public List<String> pageTitles;
    public LocalDocFragment localDocFragment;
    public CloudDocFragment cloudDocFragment;
    public CreateDocsView createDocsView;
    public VipTipsView vipTipsView;
    /**
     * Texts shown by showVipTips. The IMPORT case resets all four before each popup, so whatever
     * they held before does not carry over.
     */
    public String tipsTitle = "非会员提醒", tipsContent = "此功能会员用户独享使用", tipsSubtitle = "", tipsButtonText = "加入会员";
    public long folderId = 1L;
    public boolean showPrompt = false;
    /**
     * Kept equal to "tab 0 is selected" by the tab listener in bindListeners. It starts true
     * because tab 0 is the initial selection, and onClick passes it to search.
     */
    public Boolean isCloud = true;
    public boolean pickingFile = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. postDocEvent uses it to delay events.
     */
    public Handler handler = new Handler();

    public void onPreInit() {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_folder_docs);
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.rlAppBack);
        createButton = findViewById(R.id.fabCreate);
        tabLayout = findViewById(R.id.tabDocIndicator);
        searchButton = findViewById(R.id.ivSearch);
        viewPager = findViewById(R.id.viewDocPager);
        createDocsView = new CreateDocsView(this);
        vipTipsView = new VipTipsView(this);
    }

    public void onPostInit() {

    }

    @Override
    public void open() {
        // A missing extra gives folderId 1. A value of 0 or less, or isShow, hides the create and
        // search buttons in start2.
        folderId = getIntent().getLongExtra("folderId", 1L);
        showPrompt = getIntent().getBooleanExtra("isShow", false);
        EventBus.getDefault().register(this);
        // 初始化适配器
        pageTitles = new ArrayList<>();
        pageTitles.add("云端");
        pageTitles.add("本地");
        localDocFragment = new LocalDocFragment();
        cloudDocFragment = new CloudDocFragment();
        fragments = new ArrayList<>();
        fragments.add(cloudDocFragment);
        fragments.add(localDocFragment);
        pagerAdapter = new DocPagerAdapter(getSupportFragmentManager(), fragments, pageTitles);
        // 设置适配器
        viewPager.setAdapter(pagerAdapter);
        // tab选项卡
        tabLayout.setupWithViewPager(viewPager);
        styleTabs();
    }

    /**
     * docType selects the id prefix, default title and editor. 1 gives DOC with "文档", 5 gives PDF
     * with "PDF", 4 gives SHEET with "表格", and any other value gives MARK with "文档". Only type 4
     * opens SheetEditActivity, with the green theme. Example: createDocument(4) makes a SHEET id,
     * opens the sheet editor and posts a CLOUD INSERT event, so the cloud tab refreshes.
     */
    public final void createDocument(int docType) {
        final String doc = ConfigUtils.generateId(docType == 1 ? "DOC" : docType == 5 ? "PDF" : docType == 4 ? "SHEET" : "MARK");
        final String title = ConfigUtils.getDefaultName(docType == 1 ? "文档" : docType == 5 ? "PDF" : docType == 4 ? "表格" : "文档");
        long docId = DocDbManager.getInstance(this).createDoc(doc, title, docType, folderId);
        intent = new Intent(this, docType == 4 ? SheetEditActivity.class : MarkEditActivity.class);
        if (docType == 4) {
            intent.putExtra("themeColor", "#1fbb7d");
        }
        intent.putExtra("docId", docId);
        startIntent(intent);
        postDocEvent(doc, DocEvent.DocSource.CLOUD, DocEvent.DocAction.INSERT);
    }

    /**
     * The buy button is hidden, so from this popup the user can close it or reach onJoinVipClick.
     */
    public final void showVipTips() {
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(tipsTitle, tipsContent, tipsSubtitle, tipsButtonText);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    @Override
    public void start2() {
        // 0 or less, or the isShow extra, removes creating and searching from this screen. The tab
        // pager stays usable.
        if (folderId <= 0 || showPrompt) {
            searchButton.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the file, sorts it by type, copies it into app storage under a new id, records it and
     * opens it. A missing file or an empty path, for example when the picker path cannot be
     * resolved, shows a toast.
     */
    public final void importFile(final String filePath) {
        if (TextUtils.isEmpty(filePath) || !FileUtils2.isExistingFile(filePath)) {
            ToastUtils.show(this, "选择文件不存在或已损坏！");
            return;
        }
        final File file = new File(filePath);
        // 9437184 is 9 × 1024 × 1024 bytes. A file of 10,000,000 bytes is refused with a dialog
        // whose request code -1 triggers nothing in onDialogConfirm.
        if (file.length() > 9437184) { // 9M
            showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定", Color.parseColor("#282828"), -1);
            return;
        }
        String docName = "";
        String docPath = "";
        int docType = 0;
        final String filesPath = getFilesDir().getPath();
        String title = file.getName();
        String extension = "";
        // Splits at the last dot and uppercases the extension. "report.v2.docx" gives title
        // "report.v2" and extension "DOCX", so the copy is saved as "report.v2.DOCX". A name with
        // its only dot at index 0, such as ".docx", is not split. Its title stays ".docx" and its
        // extension stays empty.
        if (!TextUtils.isEmpty(title) && title.lastIndexOf(".") > 0) {
            extension = title.toUpperCase().substring(title.lastIndexOf(".") + 1);
            title = title.substring(0, title.lastIndexOf("."));
        }
        // The type is matched on the whole uppercased path, so the check ignores case. Every
        // branch sets both docName and docPath. Any other extension leaves them empty and returns
        // at the check below, with no message.
        if (filePath.toUpperCase().endsWith(".XLSX") || filePath.toUpperCase().endsWith(".XLS")) {
            docName = ConfigUtils.generateId("SHEET");
            docPath = filesPath + "/assets/norsavio/doc/xlsx/";
            docType = 4;
        } else if (filePath.toUpperCase().endsWith(".PPTX") || filePath.toUpperCase().endsWith(".PPT")) {
            docName = ConfigUtils.generateId("SLIDE");
            docPath = filesPath + "/assets/norsavio/doc/pptx/";
            docType = 3;
        } else if (filePath.toUpperCase().endsWith(".DOCX") || filePath.toUpperCase().endsWith(".DOC")) {
            docName = ConfigUtils.generateId("DOC");
            docPath = filesPath + "/assets/norsavio/doc/docx/";
            docType = 2;
        } else if (filePath.toUpperCase().endsWith(".PDF")) {
            docName = ConfigUtils.generateId("PDF");
            docPath = filesPath + "/assets/norsavio/doc/pdf/";
            docType = 5;
        }
        if (TextUtils.isEmpty(docName) || TextUtils.isEmpty(docPath)) { // 文档类型错误
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = ConfigUtils.getDefaultName(DocPaths.docTitle(docType));
        }
        // Used when the name had no usable extension. The extension from DocPaths is expected to
        // start with a dot, which substring(1) drops. An empty result stops the import.
        if (TextUtils.isEmpty(extension)) {
            String tmp = DocPaths.docExtension(docType);
            if (TextUtils.isEmpty(tmp)) {
                return;
            }
            extension = tmp.toUpperCase().substring(1);
        }
        // The target is filesDir/assets/norsavio/doc/<type folder>/<generated id>/<title>.<EXT>.
        // The id folder is prepared before the copy, which fails on a missing directory. If the
        // copy fails, the method returns before any database record is made.
        if (!FileUtils2.isExistingDirectory(docPath + docName + "/")) { // 文档文件夹不存在，创建
            FileUtils2.prepareParentDir(docPath + docName + "/");
        }
        if (!FileUtils2.copyFile(filePath, (docPath + docName + "/" + title + "." + extension))) { // 拷贝文件
            return;
        }
        // Spreadsheets go through createDoc with type 4 and open in SheetEditActivity with
        // isImport. Their event is marked CLOUD, so the cloud tab reacts. A docId of 0 or less
        // opens nothing and posts nothing.
        if (filePath.toUpperCase().endsWith(".XLSX") || filePath.toUpperCase().endsWith(".XLS")) { // 属于表格则导入后直接打开
            long docId = DocDbManager.getInstance(this).createDoc(docName, title, 4, folderId);
            if (docId > 0) { // 打开
                intent = new Intent(this, SheetEditActivity.class);
                intent.putExtra("themeColor", "#1fbb7d");
                intent.putExtra("docId", docId);
                intent.putExtra("isImport", true);
                startIntent(intent);
                postDocEvent(docName, DocEvent.DocSource.CLOUD, DocEvent.DocAction.INSERT);
            }
        } else { // 存入本地
            // Slides, word files and PDFs are recorded with createCloudDoc. Their stored
            // extension, synced flag and the other flag are set before KdocActivity opens. The
            // LOCAL event then routes to the local tab.
            long docId = DocDbManager.getInstance(this).createCloudDoc(docName, title, docType, folderId);
            if (docId > 0) {
                DocDbManager.getInstance(this).setLocalDocInfoText(docId, extension);
                DocDbManager.getInstance(this).setLocalDocSynced(docId, true);
                DocDbManager.getInstance(this).setLocalDocFlag(docId, true);
                intent = new Intent(this, KdocActivity.class);
                intent.putExtra("docId", docId);
                startIntent(intent);
                postDocEvent(docName, DocEvent.DocSource.LOCAL, DocEvent.DocAction.INSERT);
            }
        }
    }

    public void openFilePicker() {
        // Marks the next result as coming from this picker. onActivityResultData clears it on every
        // result, including a cancel.
        pickingFile = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/msword", // DOC
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // DOCX
                "application/vnd.ms-powerpoint", // PPT
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // PPTX
                "application/vnd.ms-excel", // XLS
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // XLSX
                "application/pdf" // PDF
        });
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launchForResult(Intent.createChooser(intent, "选择文件"));
    }

    /**
     * The import path below and DOCX creation use different type numbers. DOCX creation uses 1,
     * while a DOCX import is stored as 2. Slides, AI slides and templates are not created here.
     * They open their own screens with the folder id, and templates also get categoryId 2.
     */
    @Override
    public void onDocTypeSelected(CreateDocsView.DocType docType) {
        switch (docType) {
            case DOCX: // 文档
                createDocument(1);
                break;
            case XLSX: // 表格
                createDocument(4);
                break;
            case PDF: // PDF
                createDocument(5);
                break;
            case PPTX: // 幻灯片
                intent = new Intent(this, NewSlideActivity.class);
                intent.putExtra("folderId", folderId);
                startIntent(intent);
                break;
            case AIPPT: // AI幻灯片
                intent = new Intent(this, AiSlideActivity.class);
                intent.putExtra("folderId", folderId);
                startIntent(intent);
                break;
            case TEMPLATE: // 模板
                intent = new Intent(this, SearchTemplateListsActivity.class);
                intent.putExtra("categoryId", 2);
                intent.putExtra("folderId", folderId);
                startIntent(intent);
                break;
            case IMPORT: // 导入
                // The login check comes before the VIP check. Code 20001 makes onDialogConfirm
                // open QuickLoginActivity.
                if (UserSession.user == null) {
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                if (VipUtils.getActiveVip() == null) { // 非VIP用户提示开通VIP
                    tipsTitle = "非会员提醒";
                    tipsContent = "此功能会员用户独享使用";
                    tipsSubtitle = "";
                    tipsButtonText = "加入会员";
                    showVipTips();
                    return;
                }
                openFilePicker();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAppBack:
                finish();
                break;
            case R.id.fabCreate:
                // The back key cannot close the create popup, but a touch outside it can. A chosen
                // type comes back through onDocTypeSelected.
                new XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(true)
                        .asCustom(createDocsView)
                        .show();
                break;
            case R.id.ivSearch:
                if (UserSession.user == null) {
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                intent = new Intent(this, SearchDocActivity.class);
                // Tells search which tab is current, so it searches the same storage.
                intent.putExtra("isCloud", isCloud);
                intent.putExtra("folderId", folderId);
                startIntent(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subscribes to Object, so it receives every posted event, including those from postDocEvent.
     * Only DocEvents with a storage source pass. The handler runs on a background thread, so
     * fragment and tab work moves to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(final Object event) {
        if (event != null && (event instanceof DocEvent)) {
            final DocEvent msgEvent = (DocEvent) event;
            if (msgEvent.getStorage() != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CLOUD goes to tab 0 and any other source goes to tab 1. These indexes
                        // rely on the fragment order set in open. A fragment that is not yet
                        // added is skipped.
                        if (msgEvent.getStorage() == DocEvent.DocSource.CLOUD) {
                            if (cloudDocFragment != null && cloudDocFragment.isAdded() && cloudDocFragment.handleCloudEvent(msgEvent)) {
                                tabLayout.getTabAt(0).select();
                            }
                        } else {
                            if (localDocFragment != null && localDocFragment.isAdded() && localDocFragment.onDocChanged(msgEvent)) {
                                tabLayout.getTabAt(1).select();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void bindListeners() {
        backLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        createDocsView.setOnCreateDocsListener(this);
        vipTipsView.setOnVipListener(this);
        // Keeps isCloud and the look of the custom tab labels from styleTabs in step with the
        // selection. The selected label is tab_press and bold, and the others are tab_normal and
        // regular. Reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                isCloud = tab.getPosition() == 0;
                if (tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView();
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(FolderDocsActivity.this, R.color.tab_press));
                        textView.getPaint().setFakeBoldText(true);
                    }
                }
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView();
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(FolderDocsActivity.this, R.color.tab_normal));
                        textView.getPaint().setFakeBoldText(false);
                    }
                }
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }
        });
    }

    public final void openWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent = new Intent(this, MyWebBrowseActivity.class);
        if (url.endsWith("/appassess.html")) {
            intent.putExtra("url", url + "?name=" + getString(R.string.app_name));
        } else {
            intent.putExtra("url", url);
        }
        startIntent(intent);
    }

    /**
     * Builds the DocEvent inside the runnable and posts it 500 ms later on the handler's looper.
     * It reaches EventBus after the editor start call has returned, and onEventBackgroundThread
     * then delivers it to a fragment.
     */
    public final void postDocEvent(final String key, final DocEvent.DocSource source, final DocEvent.DocAction action) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DocEvent event = new DocEvent();
                event.setKey(key);
                event.setStorage(source);
                event.setAction(action);
                EventBus.getDefault().post(event);
            }
        }, 500);
    }

    /**
     * Routes by banner type. 1 opens the VIP page, 9 a web page, 18 AI slides, and 6, 7, 16 and 17
     * template screens. Those four need a positive key id, and any other type does nothing.
     */
    public void onBannerClick(BannerItemBean bannerItem) {
        if (bannerItem != null) {
            switch (bannerItem.getType()) {
                case 1: // 会员
                    openActivity(RechargeVipActivity.class);
                    break;
                case 9: // 网页
                    openWebUrl(bannerItem.getUrl());
                    break;
                case 16: // 模板类型
                    // keyId here is a category item id. The loop finds the category that holds it.
                    // Example: item 42 inside category 7 sets categoryId 7 and stops both loops.
                    // If no item matches, no categoryId extra is sent, but folderId and
                    // categoryItemId still are. A matching category whose id is 0 or less lets the
                    // search go on, and a later match overwrites the extra.
                    if (bannerItem.getKeyId() > 0 && UserSession.categories != null) {
                        intent = new Intent(this, SearchTemplateListsActivity.class);
                        int categoryId = 0;
                        for (CategoryBean category : UserSession.categories) {
                            if (category != null && category.getItems() != null && category.getItems().size() > 0) {
                                for (CategoryItemBean item : category.getItems()) {
                                    if (item != null && item.getId() == bannerItem.getKeyId()) {
                                        categoryId = category.getId();
                                        intent.putExtra("categoryId", categoryId);
                                        break;
                                    }
                                }
                            }
                            if (categoryId > 0) {
                                break;
                            }
                        }
                        intent.putExtra("folderId", folderId);
                        intent.putExtra("categoryItemId", bannerItem.getKeyId());
                        startIntent(intent);
                    }
                    break;
                case 17: // 分类标签
                    if (bannerItem.getKeyId() > 0) {
                        intent = new Intent(this, SearchTemplateListsActivity.class);
                        intent.putExtra("categoryId", bannerItem.getKeyId());
                        // Unlike case 6, which sends the same categoryId, this case adds editType
                        // 6.
                        intent.putExtra("editType", 6);
                        intent.putExtra("folderId", folderId);
                        startIntent(intent);
                    }
                    break;
                case 6: // 模板列表
                    if (bannerItem.getKeyId() > 0) {
                        intent = new Intent(this, SearchTemplateListsActivity.class);
                        intent.putExtra("categoryId", bannerItem.getKeyId());
                        intent.putExtra("folderId", folderId);
                        startIntent(intent);
                    }
                    break;
                case 18: // AI幻灯片
                    intent = new Intent(this, AiSlideActivity.class);
                    intent.putExtra("folderId", folderId);
                    startIntent(intent);
                    break;
                case 7: // 模板详情
                    if (bannerItem.getKeyId() > 0) {
                        intent = new Intent(this, TemplateDetailsActivity.class);
                        intent.putExtra("id", bannerItem.getKeyId());
                        intent.putExtra("folderId", folderId);
                        startIntent(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Swaps each tab label for an 18sp centered TextView. The tabs it styles come from
     * setupWithViewPager, so it must run after that call. Tab 0 starts highlighted and bold to
     * match the initial selection, because the tab listener only reacts to later changes. All
     * views share one LayoutParams instance.
     */
    public final void styleTabs() {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(this);
                TextViewCompat.setTextAppearance(textView, R.style.TabDocLayoutAppearance);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
                if (i == 0) {
                    textView.setTextColor(ContextCompat.getColor(this, R.color.tab_press));
                    FontUtils.applyFakeBold(textView);
                }
                textView.setText(tab.getText());
                textView.setLayoutParams(linearParams);
                tab.setCustomView(textView);
            }
        }
    }

    @Override
    public void onActivityResultData(ActivityResult result) {
        // A result is treated as a file pick only when it is RESULT_OK and pickingFile is set.
        // Without data, the user gets a toast. A path that cannot be resolved is handled by the
        // empty check in importFile.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            final Intent data = result.getData();
            if (pickingFile) { // 我的选择文件返回
                if (data == null) {
                    ToastUtils.show(this, "选择文件错误！");
                    return;
                }
                importFile(UriPathUtils.getPath(this, data.getData()));
            }
        }
        pickingFile = false;
    }

    /**
     * 20001 is the code of the two login prompts. Other codes, like the -1 of the size dialog, do
     * nothing.
     */
    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == 20001) {
            openActivity(QuickLoginActivity.class);
        }
    }

    /**
     * Left empty. showVipTips hides the buy button, and closing needs no extra work here.
     */
    @Override
    public void onBuyClick() {
    }

    @Override
    public void onCloseClick() {
    }

    /**
     * Opens the VIP purchase screen with source "ID". This is the only action the VIP popup leads
     * to.
     */
    @Override
    public void onJoinVipClick() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        startIntent(intent);
    }
}

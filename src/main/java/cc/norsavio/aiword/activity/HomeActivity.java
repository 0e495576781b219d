/*
 * Main tabbed screen. It hosts three fragments, starts document creation and file import, and
 * connects network responses and event-bus events to the document sync helpers. Each successful
 * response body is given a message code in onResponse and handled on the handler, which caches
 * VIP, category, user and order data in UserSession and AppPrefs. Sync flows in a loop: a DocItem
 * event goes to a helper, the helper calls back onSuccess, and a changed item triggers
 * requestDocUpdate. That response resets the backup and posts a DocEvent, which this screen
 * receives again to select the document tab. The inherited intent and headers fields are reused by
 * every builder, so each one must fill and send its request before another starts.
 */
package cc.norsavio.aiword.activity;

import app.util.ActivityUtils;
import app.util.ConfigUtils;
import app.util.FileUtils2;
import app.util.StringEncryptor;
import app.util.ToastUtils;
import app.util.UriPathUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import event.LogoutEvent;
import sync.callback.ResultCallback;
import app.doc.RequestHeaders;
import sync.DataSync;
import sync.DocPaths;
import app.db.NorsavioDoc;
import app.db.NorsavioDocInfo;
import app.sync.DocEvent;
import sync.model.DocItem;
import app.flags.AppFlags;
import app.font.FontManager;
import app.helper.ExtraDocSync;
import app.helper.LoginHelper;
import app.sheets.SheetSync;
import app.mark.MarkManager;
import event.OrderQueryEvent;
import app.preload.Preloader;
import customer2.CustomerPrefs;
import customer2.WebChatHelper;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.fragment.DocFragment;
import cc.norsavio.aiword.fragment.HomeFragment;
import cc.norsavio.aiword.fragment.MyFragment;
import cc.norsavio.aiword.view.CreateDocsView;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.bean.UserRecordBean;
import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.bean.VipTypesBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.viewlib.view.UpgradeAppView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import common.AppConstants;
import common.DateFormats;
import common.UserSession;

import app.image2.AppPrefs;
import app.image2.VipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.callback2.CustomerMsgListener;

import org.greenrobot.eventbus.ThreadMode;

import com.liulishuo.filedownloader.FileDownloader;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own listener for customer messages, sync results, the create-document popup, the
 * VIP tips popup and the upgrade popup, so those views and helpers all call back into this
 * activity.
 */
public class HomeActivity extends BaseActivity implements CustomerMsgListener,
        ResultCallback,
        CreateDocsView.OnCreateDocsListener,
        VipTipsView.VipListener, UpgradeAppView.UpgradeListener {

    public Button homeTab, docTab, myTab;
    public RelativeLayout repairLayout;
    public TextView repairText;

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Parallel to tabButtons: index 0 is home, 1 is documents and 2 is the My tab. showTab and
     * onClick rely on this order.
     */
    public Fragment[] fragments;
    public Button[] tabButtons;
    /**
     * Index of the tab now shown. It starts at the int default 0, so the first showTab call also
     * runs the hide branch against fragments[0].
     */
    public int currentTab;

    public HomeFragment homeFragment;
    public DocFragment docFragment;
    public MyFragment myFragment;

    public CreateDocsView createDocsView;
    public VipTipsView vipTipsView;
    public UpgradeAppView upgradeAppView;
    public BasePopupView upgradePopup;

    /**
     * Texts for the VIP tips popup. openFileChooser resets them before each showVipTips call, so
     * showVipTips always uses whatever values were set last.
     */
    public String popupTitle = "非会员提醒";
    public String popupContent = "此功能会员用户独享使用";
    public String popupCancelText = "";
    public String popupConfirmText = "加入会员";

    /**
     * Set just before the file chooser is launched. onActivityResultData uses it to tell a chooser
     * result apart from other results, and clears it on every path.
     */
    public boolean pickingFile = false;
    /**
     * True during the three seconds after a first back press. A second press in that window sends
     * the task to the background.
     */
    public boolean exitPending = false;

    public String filesDirPath;
    public String imageDownloadDir;
    public VipListsBean vipLists;
    public VipTypesBean vipTypes;
    public CategoryListsBean categoryLists;
    public UpdateDocBean updateDoc;
    public UserRecordBean userRecord;
    public UserLoginBean userLogin;
    public OrderQueryBean orderQuery;

    /**
     * Reused for every response in onResponse; a new Message is created each time before it is
     * sent.
     */
    public Message pendingMessage;
    /**
     * Bound to the looper of the thread that constructs the activity. Both the response messages
     * and the delayed startup, order and event tasks run on it in posting order.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(@NonNull Message msg) {
            // The codes 20001 to 20007 are the ones onResponse gives by body type, and 20008 comes
            // from the back-press timer. A body of any other type keeps code 0 and falls to
            // default, so it is ignored.
            switch (msg.what) {
                case 20008:
                    // Double-back-to-exit window has expired
                    exitPending = false;
                    return;
                case 20001:
                    vipLists = (VipListsBean) msg.obj;
                    if (vipLists != null && vipLists.getStateCode() == 0 && vipLists.getData() != null) {
                        // A response is cached only when its state code is 0 and it carries data.
                        // Otherwise the earlier UserSession and AppPrefs values stay in place.
                        UserSession.vips = vipLists.getData();
                        AppPrefs.setVips(HomeActivity.this, new Gson().toJson(vipLists.getData()));
                    }
                    return;
                case 20002:
                    vipTypes = (VipTypesBean) msg.obj;
                    if (vipTypes != null && vipTypes.getStateCode() == 0 && vipTypes.getData() != null) {
                        AppPrefs.setVipTypes(HomeActivity.this, new Gson().toJson(vipTypes.getData()));
                    }
                    return;
                case 20003:
                    HomeActivity.this.categoryLists = (CategoryListsBean) msg.obj;
                    if (HomeActivity.this.categoryLists != null
                            && HomeActivity.this.categoryLists.getStateCode() == 0
                            && HomeActivity.this.categoryLists.getData() != null) {
                        UserSession.categories = HomeActivity.this.categoryLists.getData();
                        AppPrefs.setCategorys(HomeActivity.this, new Gson().toJson(HomeActivity.this.categoryLists.getData()));
                    }
                    return;
                case 20004: {
                    // For document updates, onResponse wraps the body and the request tag in a
                    // map. A map without a body entry is dropped.
                    Map<String, Object> responseData = (Map<String, Object>) msg.obj;
                    if (responseData == null || !responseData.containsKey("body")) {
                        return;
                    }
                    HomeActivity.this.updateDoc = (UpdateDocBean) responseData.get("body");
                    if (HomeActivity.this.updateDoc == null || HomeActivity.this.updateDoc.getStateCode() != 0 || HomeActivity.this.updateDoc.getData() == null) {
                        return;
                    }
                    // Only requests sent by requestDocUpdate carry the UPDATEMKEY tag. For those,
                    // the local backup is reset to the key, mkey and version the server returned
                    // before the change event is posted.
                    String tag = responseData.containsKey("tag") ? (String) responseData.get("tag") : "";
                    if (!TextUtils.isEmpty(tag) && tag.equals("UPDATEMKEY")) {
                        DataSync.resetBackup(HomeActivity.this, HomeActivity.this.updateDoc.getData().getK(),
                                HomeActivity.this.updateDoc.getData().getMkey(), HomeActivity.this.updateDoc.getData().getVer());
                    }
                    // Posted 50 ms later through postCloudTaskEvent. The DocEvent then comes back
                    // to onEventBackgroundThread and selects the matching document tab.
                    postCloudTaskEvent(HomeActivity.this.updateDoc.getData().getK(), DocEvent.DocSource.CLOUD,
                            DocEvent.DocAction.UPDATE, 50L);
                    return;
                }
                case 20005:
                    HomeActivity.this.userRecord = (UserRecordBean) msg.obj;
                    if (HomeActivity.this.userRecord != null && HomeActivity.this.userRecord.getStateCode() == 0
                            && HomeActivity.this.userRecord.getData() != null) {
                        mergeTokenRecords();
                    }
                    return;
                case 20006:
                    HomeActivity.this.userLogin = (UserLoginBean) msg.obj;
                    if (HomeActivity.this.userLogin != null && HomeActivity.this.userLogin.getStateCode() == 0) {
                        if (HomeActivity.this.userLogin.getData() == null) {
                            return;
                        }
                        // A non-zero status makes the returned user the session user, records it
                        // in the document database and switches the database to it. A status of 0
                        // only clears the saved user JSON and leaves UserSession.user as it was.
                        if (HomeActivity.this.userLogin.getData().getStatus() != 0) {
                            UserSession.user = HomeActivity.this.userLogin.getData();
                            DocDbManager.getInstance(HomeActivity.this).addUser(UserSession.user.getUnionid(),
                                    UserSession.user.getNickname(),
                                    UserSession.user.getInfo() != null ? UserSession.user.getInfo().getImgUrl() : null,
                                    UserSession.user.getType());
                            DocDbManager.getInstance(HomeActivity.this).switchUser(UserSession.user.getUnionid());
                            AppPrefs.setUserInfo(HomeActivity.this, new Gson().toJson(HomeActivity.this.userLogin.getData()));
                        } else {
                            AppPrefs.setUserInfo(HomeActivity.this, "");
                        }
                    }
                    return;
                case 20007:
                    // Acts only on a status of 1. Type 1 copies the returned VIP list into the
                    // session user and saves it. Type 7 writes "1" under the order number in the
                    // disk cache.
                    HomeActivity.this.orderQuery = (OrderQueryBean) msg.obj;
                    if (HomeActivity.this.orderQuery != null && HomeActivity.this.orderQuery.getStateCode() == 0
                            && HomeActivity.this.orderQuery.getData() != null
                            && HomeActivity.this.orderQuery.getData().getStatus() == 1) {
                        if (HomeActivity.this.orderQuery.getData().getType() == 1) {
                            if (HomeActivity.this.orderQuery.getData().getVips() != null && UserSession.user != null) {
                                UserSession.user.setVips(HomeActivity.this.orderQuery.getData().getVips());
                                AppPrefs.setUserInfo(HomeActivity.this, new Gson().toJson(UserSession.user));
                            }
                        } else if (HomeActivity.this.orderQuery.getData().getType() == 7) {
                            DiskLruCacheUtils.write(HomeActivity.this, HomeActivity.this.orderQuery.getData().getNo(), "1");
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_home);
    }

    /**
     * Registered in bindListeners. The callback replaces default back handling, so this screen is
     * never finished by the back key.
     */
    public final void registerBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (exitPending) {
                    // moveTaskToBack(false) keeps the activity alive and only hides the task, so a
                    // later return restores the same tabs.
                    moveTaskToBack(false);
                    return;
                }
                exitPending = true;
                ToastUtils.show(HomeActivity.this, "再按一次返回，退出应用");
                // After 3000 ms the 20008 message clears exitPending. Example: a press at t=0 and
                // a second at t=2s exits, while a second press at t=4s only shows the toast again.
                handler.sendEmptyMessageDelayed(20008, 3000);
            }
        });
    }

    @Override
    public void initViews() {
        homeTab = findViewById(R.id.btnHome);
        docTab = findViewById(R.id.btnDoc);
        myTab = findViewById(R.id.btnMy);
        repairLayout = findViewById(R.id.layout_repair);
        repairText = findViewById(R.id.repair_text);
        createDocsView = new CreateDocsView(this);
        vipTipsView = new VipTipsView(this);
        upgradeAppView = new UpgradeAppView(this);
    }

    /**
     * Opens the document database for this screen before the sync helpers use it.
     */
    public final void initManagers() {
        DocDbManager.getInstance(this);
    }

    /**
     * Builds the download folder under the app's private files directory. downloadFileIfMissing
     * needs this path, so open() must run before start2().
     */
    public final void initImageDir() {
        filesDirPath = getFilesDir().getPath();
        imageDownloadDir = filesDirPath + "/assets/images/down/";
        if (!FileUtils2.isExistingDirectory(imageDownloadDir)) {
            FileUtils2.prepareParentDir(imageDownloadDir);
        }
    }

    @Override
    public void bindListeners() {
        homeTab.setOnClickListener(this);
        docTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        createDocsView.setOnCreateDocsListener(this);
        vipTipsView.setOnVipListener(this);
        upgradeAppView.setOnUpgradeAppListener(this);
        registerBackPressed();
    }

    /**
     * initManagers opens the document database before the three sync helpers are set up.
     * importSavedTokensIfNeeded then may send the first token record request.
     */
    @Override
    public void initData() {
        initManagers();
        LoginHelper.init(this);
        MarkManager.init(this);
        SheetSync.init(this);
        importSavedTokensIfNeeded();
    }

    @Override
    public void start2() {
        AppFlags.setEnabled(true);
        // The chat identity is the encrypted package name joined with the unionid when a user is
        // logged in, and the saved code id otherwise.
        WebChatHelper.open(this, UserSession.user != null ? StringEncryptor.encrypt(getPackageName() + UserSession.user.getUnionid()) : AppPrefs.getCodeId(this));
        WebChatHelper.setOnCustomerMsgListener(this);
        prefetchTokens();
        scheduleStartupTasks();
        initServices();
        showUpgradeDialog();
    }

    /**
     * Called from the customer-chat helper, possibly off the UI thread, so all view work is posted
     * to it. The top message is skipped when the chat screen itself is in front.
     */
    @Override
    public void onResult(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityUtils.getCurrentActivity();
                if (activity != null && activity instanceof BaseActivity && !(activity instanceof CustomerOnlineActivity)) {
                    ((BaseActivity) activity).showTopMessage(msg);
                }
                // the My tab's views exist only once the tab has been shown (added)
                if (myFragment != null && myFragment.isAdded()) {
                    myFragment.refreshUnreadCount();
                }
            }
        });
    }

    @Override
    public void open() {
        // Pairs with unregister in onDestroy. From here on, every posted event object reaches
        // onEventBackgroundThread.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        tabButtons = new Button[]{homeTab, docTab, myTab};
        homeFragment = new HomeFragment();
        docFragment = new DocFragment();
        myFragment = new MyFragment();
        fragments = new Fragment[]{homeFragment, docFragment, myFragment};
        initImageDir();
        // The fragments are created once here and only shown or hidden afterwards, so each keeps
        // its state across tab switches.
        showTab(0);
    }

    /**
     * setBuyVisibility(8) passes View.GONE's value, hiding the buy control so that only the
     * join-VIP action is left.
     */
    public final void showVipTips() {
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(popupTitle, popupContent, popupCancelText, popupConfirmText);
        vipTipsView.setBuyVisibility(8);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHome:
                showTab(0);
                break;
            case R.id.btnDoc:
                showTab(1);
                break;
            case R.id.btnMy:
                showTab(2);
                break;
        }
    }

    /**
     * One transaction adds the target fragment on first use, hides the current one and shows the
     * target. Example: on the first call, showTab(0) adds, hides and shows fragments[0] in that
     * order, which leaves it visible.
     */
    public void showTab(int index) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (!fragments[index].isAdded()) {
            fragmentTransaction.add(R.id.rlContainer, fragments[index]);
        }
        if (currentTab > -1) {
            fragmentTransaction.hide(fragments[currentTab]);
            tabButtons[currentTab].setSelected(false);
            tabButtons[currentTab].setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
        }
        // commitAllowingStateLoss lets a tab switch go through even after the state has been
        // saved, at the cost of that change not being restored.
        fragmentTransaction.show(fragments[index]).commitAllowingStateLoss();
        tabButtons[index].setSelected(true);
        tabButtons[index].setTextColor(ContextCompat.getColor(this, R.color.tab_press));
        currentTab = index;
    }

    /**
     * The popup cannot be closed with back, only by touching outside it. The selected type returns
     * through onDocTypeSelected.
     */
    public void showCreateDocsPopup() {
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(true).asCustom(createDocsView).show();
    }

    public void openFileChooser() {
        // Code 20009 marks this dialog, and onDialogConfirm uses it to open the quick-login
        // screen.
        if (UserSession.user == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20009);
            return;
        }
        // Only a user with an active VIP reaches the chooser. The MIME list limits it to Word,
        // PowerPoint, Excel (old and new formats) and PDF files.
        if (VipUtils.getActiveVip() != null) {
            pickingFile = true;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/pdf"
            });
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launchForResult(Intent.createChooser(intent, "选择文件"));
        } else {
            popupTitle = "非会员提醒";
            popupContent = "此功能会员用户独享使用";
            popupCancelText = "";
            popupConfirmText = "加入会员";
            showVipTips();
        }
    }

    @Override
    public void onActivityResultData(ActivityResult result) {
        if (result != null) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (pickingFile) {
                    if (data != null) {
                        importFile(UriPathUtils.getPath(this, data.getData()));
                    } else {
                        ToastUtils.show(this, "选择文件错误！");
                        pickingFile = false;
                        return;
                    }
                }
            }
        }
        pickingFile = false;
    }

    /**
     * Copies a picked file into the app's document tree and registers it in the database. It opens
     * the matching editor and posts an INSERT event 500 ms later. A missing or empty path, a file
     * over 9 × 1024 × 1024 = 9,437,184 bytes, or an unsupported extension stops it before anything
     * is copied.
     */
    public final void importFile(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils2.isExistingFile(path)) {
            ToastUtils.show(this, "选择文件不存在或已损坏！");
            return;
        }

        File file = new File(path);
        if (file.length() > 9 * 1024 * 1024) {
            showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定", Color.parseColor("#282828"), -1);
            return;
        }

        String basePath = getFilesDir().getPath();
        String destFolder = "";
        String docKey = "";
        String ext = "";
        int docType = 0;

        String fileName = file.getName();
        String docTitle = fileName;
        // The name is split at its last dot only when that dot is not the first character.
        // Example: "Report.final.docx" gives ext "DOCX" and title "Report.final", while ".pdf"
        // keeps the full name as the title and leaves ext empty.
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > 0) {
            ext = fileName.toUpperCase().substring(fileName.lastIndexOf(".") + 1);
            docTitle = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        // The type is chosen from the path's upper-cased suffix: spreadsheets are 4, slides 3,
        // word files 2 and PDF 5. Each gets its own id prefix and folder under
        // assets/norsavio/doc.
        if (path.toUpperCase().endsWith(".XLSX") || path.toUpperCase().endsWith(".XLS")) {
            docKey = ConfigUtils.generateId("SHEET");
            destFolder = basePath + "/assets/norsavio/doc/xlsx/";
            docType = 4;
        } else if (path.toUpperCase().endsWith(".PPTX") || path.toUpperCase().endsWith(".PPT")) {
            docKey = ConfigUtils.generateId("SLIDE");
            destFolder = basePath + "/assets/norsavio/doc/pptx/";
            docType = 3;
        } else if (path.toUpperCase().endsWith(".DOCX") || path.toUpperCase().endsWith(".DOC")) {
            docKey = ConfigUtils.generateId("DOC");
            destFolder = basePath + "/assets/norsavio/doc/docx/";
            docType = 2;
        } else if (path.toUpperCase().endsWith(".PDF")) {
            docKey = ConfigUtils.generateId("PDF");
            destFolder = basePath + "/assets/norsavio/doc/pdf/";
            docType = 5;
        }

        if (TextUtils.isEmpty(docKey) || TextUtils.isEmpty(destFolder)) {
            return;
        }

        if (TextUtils.isEmpty(docTitle)) {
            docTitle = ConfigUtils.getDefaultName(DocPaths.docTitle(docType));
        }

        // When no extension was split off the name, it comes from DocPaths for the chosen type
        // with its first character dropped. An empty result aborts the import.
        if (TextUtils.isEmpty(ext)) {
            ext = DocPaths.docExtension(docType);
            if (TextUtils.isEmpty(ext)) {
                return;
            }
            ext = ext.toUpperCase().substring(1);
        }

        // Each import gets its own folder named by the generated key, so two files with the same
        // title never overwrite each other.
        if (!FileUtils2.isExistingDirectory(destFolder + docKey + "/")) {
            FileUtils2.prepareParentDir(destFolder + docKey + "/");
        }

        boolean isCopy = FileUtils2.copyFile(path, destFolder + docKey + "/" + docTitle + "." + ext);

        if (isCopy) {
            // Spreadsheets are created with createDoc and opened in the sheet editor with a CLOUD
            // insert event. All other types go through createCloudDoc, are marked synced and
            // flagged, open in KdocActivity and post a LOCAL insert event.
            if (path.toUpperCase().endsWith(".XLSX") || path.toUpperCase().endsWith(".XLS")) {
                long docId = DocDbManager.getInstance(HomeActivity.this)
                        .createDoc(docKey, docTitle, 4, 1L);
                // A non-positive id means the database row was not created. In that case no editor
                // opens and no event is posted, but the copied file stays in place.
                if (docId > 0) {
                    intent = new Intent(HomeActivity.this, SheetEditActivity.class);
                    intent.putExtra("themeColor", "#1fbb7d");
                    intent.putExtra("docId", docId);
                    intent.putExtra("isImport", true);
                    startIntent(intent);
                    postCloudTaskEvent(docKey, DocEvent.DocSource.CLOUD, DocEvent.DocAction.INSERT, 500L);
                }
            } else {
                long docId = DocDbManager.getInstance(HomeActivity.this)
                        .createCloudDoc(docKey, docTitle, docType, 1L);
                if (docId > 0) {
                    DocDbManager.getInstance(HomeActivity.this).setLocalDocInfoText(docId, ext);
                    DocDbManager.getInstance(HomeActivity.this).setLocalDocSynced(docId, true);
                    DocDbManager.getInstance(HomeActivity.this).setLocalDocFlag(docId, true);
                    intent = new Intent(HomeActivity.this, KdocActivity.class);
                    intent.putExtra("docId", docId);
                    startIntent(intent);
                    postCloudTaskEvent(docKey, DocEvent.DocSource.LOCAL, DocEvent.DocAction.INSERT, 500L);
                }
            }
        }
    }

    /**
     * The three startup requests are staggered at 500, 800 and 1000 ms on the handler. Their
     * responses arrive as codes 20003, 20001 and 20002.
     */
    public final void scheduleStartupTasks() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.requestCategoryLists();
            }
        }, 500L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.requestVipLists();
            }
        }, 800L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.requestVipTypes();
            }
        }, 1000L);
    }

    /**
     * Both token fetches run on a plain background thread, so they never block start-up. Their
     * results are not read here.
     */
    public final void prefetchTokens() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TokenUtils.getToken(HomeActivity.this, "aliyun", "img.base64,data,assets,report", 0, 0);
                TokenUtils.getToken(HomeActivity.this, "huawei", "data", 1, 0);
            }
        }).start();
    }

    public final void requestVipLists() {
        // The VIP list is asked for two plan types, joined with a comma from the DateFormats
        // constants.
        request(((ApiAskService) apiService).getVipLists(DateFormats.MONTHLY_TYPE + "," + DateFormats.LIFETIME_TYPE), 0);
    }

    public final void requestVipTypes() {
        request(((ApiAskService) apiService).getVipTypes(), 0);
    }

    public final void requestCategoryLists() {
        request(((ApiAskService) apiService).getCategoryLists(0), 0);
    }

    /**
     * The local file name is the encrypted URL plus the URL's text from its last dot. Example:
     * ".../logo.png" is saved as "<encrypted>.png" in imageDownloadDir. The download is skipped
     * when that file already exists.
     */
    public final void downloadFileIfMissing() {
        String imageUrl = CustomerPrefs.getCustomerLogoUrl(this);
        String imagePath = imageDownloadDir + StringEncryptor.encrypt(imageUrl) + imageUrl.substring(imageUrl.lastIndexOf("."));
        if (!FileUtils2.isExistingFile(imagePath)) {
            // The identity encoding header asks the server for the file without compression, so
            // the bytes written match the stored image.
            FileDownloader.getImpl().create(CustomerPrefs.getCustomerLogoUrl(this))
                    .addHeader("Accept-Encoding", "identity")
                    .setPath(imagePath)
                    .start();
        }
    }

    /**
     * FileDownloader.setup must run before downloadFileIfMissing creates its task, so this order
     * must be kept.
     */
    public final void initServices() {
        FileDownloader.setup(this);
        downloadFileIfMissing();
        FontManager.downloadMissingFonts(app.outline.PrefsStore.getFonts(this), this, null);
        Preloader.load(this, null);
    }

    @Override
    public void onDialogCancel(int code, String cancel) {
    }

    /**
     * Only the login dialog's code 20009 acts here. The file-size dialog uses -1 and is ignored.
     */
    @Override
    public void onDialogConfirm(int type) {
        if (type == 20009) {
            openActivity(QuickLoginActivity.class);
        }
    }

    public void onDialogDismiss() {
    }

    /**
     * Created documents use type 1 for word files, while importFile stores imported word files as
     * type 2. Slide creation and AI slides open their own screens instead of createDocument.
     */
    @Override
    public void onDocTypeSelected(CreateDocsView.DocType docType) {
        switch (docType) {
            case IMPORT:
                openFileChooser();
                return;
            case DOCX:
                createDocument(1);
                return;
            case XLSX:
                createDocument(4);
                return;
            case PPTX:
                openActivity(NewSlideActivity.class);
                return;
            case PDF:
                createDocument(5);
                return;
            case AIPPT:
                openActivity(AiSlideActivity.class);
                return;
            case TEMPLATE:
                intent = new Intent(HomeActivity.this, SearchTemplateListsActivity.class);
                intent.putExtra("categoryId", 2);
                startIntent(intent);
                return;
        }
    }

    @Override
    public void onBuyClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onJoinVipClick() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        startIntent(intent);
    }

    /**
     * Called only with 1, 4 or 5 here. Example: type 4 gives an id with prefix "SHEET", opens the
     * sheet editor in the green theme and posts a CLOUD insert event after 500 ms. Types 1 and 5
     * open MarkEditActivity. The returned docId is passed on without a check.
     */
    public final void createDocument(int type) {
        String docKey = ConfigUtils.generateId(type == 1 ? "DOC" : type == 5 ? "PDF" : type == 4 ? "SHEET" : "MARK");
        long docId = DocDbManager.getInstance(HomeActivity.this)
                .createDoc(docKey, ConfigUtils.getDefaultName(type == 5 ? "PDF" : type == 4 ? "表格" : "文档"), type, 1L);
        intent = new Intent(HomeActivity.this, type == 4 ? SheetEditActivity.class : MarkEditActivity.class);
        if (type == 4) {
            intent.putExtra("themeColor", "#1fbb7d");
        }
        intent.putExtra("docId", docId);
        startIntent(intent);
        postCloudTaskEvent(docKey, DocEvent.DocSource.CLOUD, DocEvent.DocAction.INSERT, 500);
    }

    /**
     * Sync helpers report back here with the ResultCallback passed in onEventBackgroundThread.
     * Only a DocItem whose action is CHANGE leads to a server update; other objects are ignored.
     */
    @Override
    public void onSuccess(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DocItem) {
            DocItem item = (DocItem) object;
            if (item.getAction() == DocItem.Action.CHANGE) {
                requestDocUpdate(item.getKey(), item.getMkey(), item.getVersion(), item.getPrev(), item.getPosition());
            }
        }
    }

    /**
     * A non-empty APK URL is opened directly; otherwise the store page for this package is used.
     * The popup is dismissed only when the update is optional (mustUp 0), so a forced update stays
     * on screen.
     */
    @Override
    public void onUpgradeClick() {
        if (AppConstants.upgrade != null) {
            if (!TextUtils.isEmpty(AppConstants.upgrade.getApkUrl())) {
                startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.upgrade.getApkUrl())));
            } else {
                startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
            if (AppConstants.upgrade.getMustUp() == 0 && upgradePopup != null) {
                upgradePopup.dismiss();
            }
        }
    }

    /**
     * Opens the target of a home banner by its type. Types 6, 7, 16 and 17 need a positive key id,
     * and types not listed do nothing.
     */
    public void onBannerClick(BannerItemBean bannerItemBean) {
        if (bannerItemBean != null) {
            switch (bannerItemBean.getType()) {
                case 1:
                    openActivity(RechargeVipActivity.class);
                    break;
                case 6:
                    if (bannerItemBean.getKeyId() > 0) {
                        intent = new Intent(HomeActivity.this, SearchTemplateListsActivity.class);
                        intent.putExtra("categoryId", bannerItemBean.getKeyId());
                        startIntent(intent);
                    }
                    break;
                case 7:
                    if (bannerItemBean.getKeyId() > 0) {
                        intent = new Intent(HomeActivity.this, TemplateDetailsActivity.class);
                        intent.putExtra("id", bannerItemBean.getKeyId());
                        startIntent(intent);
                    }
                    break;
                case 9:
                    openWebPage(bannerItemBean.getUrl());
                    break;
                case 16:
                    // For type 16, the key is a category item id. The loops look up the category
                    // that holds it. Example: an item 42 inside category 5 adds categoryId 5, then
                    // both loops stop.
                    if (bannerItemBean.getKeyId() > 0 && UserSession.categories != null) {
                        intent = new Intent(HomeActivity.this, SearchTemplateListsActivity.class);
                        int categoryId = 0;
                        for (CategoryBean item : UserSession.categories) {
                            if (item != null && item.getItems() != null && item.getItems().size() > 0) {
                                for (CategoryItemBean data : item.getItems()) {
                                    if (data != null && data.getId() == bannerItemBean.getKeyId()) {
                                        categoryId = item.getId();
                                        intent.putExtra("categoryId", categoryId);
                                        break;
                                    }
                                }
                            }
                            if (categoryId > 0) {
                                break;
                            }
                        }
                        // When no category holds the item, the list screen still opens, with only
                        // categoryItemId and no categoryId extra.
                        intent.putExtra("categoryItemId", bannerItemBean.getKeyId());
                        startIntent(intent);
                    }
                    break;
                case 18:
                    openActivity(AiSlideActivity.class);
                    break;
                case 17:
                    if (bannerItemBean.getKeyId() > 0) {
                        intent = new Intent(HomeActivity.this, SearchTemplateListsActivity.class);
                        intent.putExtra("categoryId", bannerItemBean.getKeyId());
                        intent.putExtra("editType", 6);
                        startIntent(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the URL in the in-app browser. A URL ending in "/appassess.html" gets "?name=" plus
     * the app name added, and an empty URL does nothing.
     */
    public final void openWebPage(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        intent = new Intent(HomeActivity.this, MyWebBrowseActivity.class);
        if (targetUrl.endsWith("/appassess.html")) {
            intent.putExtra("url", targetUrl + "?name=" + getString(R.string.app_name));
        } else {
            intent.putExtra("url", targetUrl);
        }
        startIntent(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Response response, int mRequestCode, Object tag) {
        super.onResponse(response, mRequestCode, tag);
        if (response.isSuccessful() && response.body() != null) {
            pendingMessage = new Message();
            pendingMessage.obj = response.body();
            if (response.body() instanceof VipListsBean) {
                pendingMessage.what = 20001;
            } else if (response.body() instanceof VipTypesBean) {
                pendingMessage.what = 20002;
            } else if (response.body() instanceof CategoryListsBean) {
                pendingMessage.what = 20003;
            } else if (response.body() instanceof UpdateDocBean) {
                // Only document updates carry the request tag as well as the body, because the
                // 20004 handling needs it to tell apart requests from requestDocUpdate.
                Map<String, Object> map = new HashMap<>();
                map.put("body", response.body());
                map.put("tag", tag);
                pendingMessage.obj = map;
                pendingMessage.what = 20004;
            } else if (response.body() instanceof UserRecordBean) {
                pendingMessage.what = 20005;
            } else if (response.body() instanceof UserLoginBean) {
                pendingMessage.what = 20006;
            } else if (response.body() instanceof OrderQueryBean) {
                pendingMessage.what = 20007;
            }
            handler.sendMessage(pendingMessage);
        }
    }

    @Override
    public void onError(Throwable ex, int mRequestCode, Object tag) {
    }

    /**
     * A repair value of 0 shows the maintenance banner with its description and time, and no
     * upgrade popup. Otherwise the popup appears only when the installed versionCode is below the
     * saved one, and mustUp 1 blocks closing it with back or outside touches.
     */
    public final void showUpgradeDialog() {
        if (AppConstants.upgrade != null) {
            if (AppConstants.upgrade.getRepair() == 0) {
                repairLayout.setVisibility(View.VISIBLE);
                repairText.setText(AppConstants.upgrade.getRepairDesc() + "\n" + AppConstants.upgrade.getRepairTime());
            } else if (AppConstants.versionCode < AppPrefs.getVerCode(this)) {
                upgradeAppView.updateContent(R.mipmap.icon_maintenance_upgrade, getString(R.string.app_name), AppConstants.upgrade.getReason());
                upgradePopup = new XPopup.Builder(HomeActivity.this)
                        .dismissOnBackPressed(AppConstants.upgrade.getMustUp() != 1)
                        .dismissOnTouchOutside(AppConstants.upgrade.getMustUp() != 1)
                        .asCustom(upgradeAppView)
                        .show();
            }
        }
    }

    /**
     * Sends the server the server-side id stored in lastPage, along with the mkey and version. A
     * document with no positive lastPage is skipped. prev and position are added only when
     * positive. The folder's lastPage is sent as outlineId when the document sits in a folder that
     * has one.
     */
    public final void requestDocUpdate(String docKey, String docKeyString, long version, long previousVersion, long page) {
        this.headers = new HashMap<>();
        NorsavioDoc docInfo = DocDbManager.getInstance(HomeActivity.this).findDocByKey(docKey);
        if (docInfo == null || docInfo.getLastPage() == null || docInfo.getLastPage() <= 0) {
            return;
        }
        this.headers.put("id", "" + docInfo.getLastPage());
        this.headers.put("mkey", docKeyString);
        this.headers.put("ver", "" + version);
        if (previousVersion > 0) {
            this.headers.put("prev", "" + previousVersion);
        }
        if (page > 0) {
            this.headers.put("position", "" + page);
        }
        NorsavioDocInfo docInfoItem = DocDbManager.getInstance(HomeActivity.this).findDocInfoByDocId(docInfo.getId());
        if (docInfoItem != null && docInfoItem.getFolderId() != null && docInfoItem.getFolderId() > 0) {
            NorsavioDoc parentDoc = DocDbManager.getInstance(HomeActivity.this).findDocById(docInfoItem.getFolderId());
            if (parentDoc != null && parentDoc.getLastPage() != null && parentDoc.getLastPage() > 0) {
                this.headers.put("outlineId", "" + parentDoc.getLastPage());
            }
        }
        // State 7 documents also send their stored path as the name.
        if (docInfo.getState() == 7 && !TextUtils.isEmpty(docInfo.getPath())) {
            this.headers.put("name", docInfo.getPath());
        }
        // The UPDATEMKEY tag goes back in onResponse and sends the 20004 handling down its
        // backup-reset branch.
        requestWithData(((ApiAskService) apiService).updateDoc(this.headers), 0, "UPDATEMKEY");
    }

    /**
     * Runs on a background thread, so fragment updates are posted to the UI thread. DocItem types
     * pick the sync helper: 1 or 5 MarkManager, 3 LoginHelper, 7 ExtraDocSync, 4 SheetSync. Other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DocEvent) {
            DocEvent docEvent = (DocEvent) object;
            // This method subscribes to Object, so the DocEvents posted by postCloudTaskEvent come
            // back here too. Fragment access is posted to the UI thread because this method runs
            // on a background thread.
            if (docEvent.getKey() != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (docFragment != null && docFragment.isAdded()) {
                            docFragment.selectTabForDoc(docEvent);
                        }
                    }
                });
            }
        } else if (object instanceof DocItem) {
            DocItem item = (DocItem) object;
            if (item.getType() == 1 || item.getType() == 5) {
                MarkManager.sync(this, item, this);
            } else if (item.getType() == 3) {
                LoginHelper.sync(this, item, this);
            } else if (item.getType() == 7) {
                ExtraDocSync.sync(this, item, this);
            } else if (item.getType() == 4) {
                SheetSync.sync(this, item, this);
            }
        } else if (object instanceof LogoutEvent) {
            LogoutEvent event = (LogoutEvent) object;
            // Only a user logout reloads the session. The request is built on the UI thread
            // because it writes the shared headers field.
            if (event.getType() == LogoutEvent.LogoutType.USER) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSession();
                    }
                });
            }
        } else if (object instanceof OrderQueryEvent) {
            // Payment results are first queried 1000 ms after the event arrives.
            queueOrderQuery((OrderQueryEvent) object, 1000L);
        }
    }

    /**
     * Example: a call with delay 1000 sends the query at about 1 s and schedules another with
     * delay 5000. That second run does not schedule again, so each order is queried twice in all.
     * An order missing pay type, number or a positive id is never queried.
     */
    public final void queueOrderQuery(OrderQueryEvent order, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (order == null || TextUtils.isEmpty(order.getPayType()) || TextUtils.isEmpty(order.getNo()) || order.getId() <= 0) {
                    return;
                }
                headers = new HashMap<>();
                headers.put("id", "" + order.getId());
                headers.put("no", order.getNo());
                Call<OrderQueryBean> call = ((ApiAskService) apiService).orderQuery(order.getPayType(), order.getPayType()
                        .toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(HomeActivity.this) : AppPrefs.getAliMerchant(HomeActivity.this), headers);
                request(call, 0);
                // The first query schedules one follow-up check
                if (delay <= 1000) {
                    queueOrderQuery(order, 5000);
                }
            }
        }, delay);
    }

    /**
     * Only positive numbers are added as headers, so a zero leaves that header out. The
     * UserRecordBean response comes back as 20005 and leads to mergeTokenRecords.
     */
    public final void recordTokens(String recordType, long count, int section, int target, int fileFormat) {
        headers = new HashMap<>();
        headers.put("recordType", recordType);
        if (count > 0) {
            headers.put("tokenNum", "" + count);
        }
        if (section > 0) {
            headers.put("id", "" + section);
        }
        if (target > 0) {
            headers.put("type", "" + target);
        }
        if (fileFormat > 0) {
            headers.put("sharetType", "" + fileFormat);
        }
        headers.put("project", getPackageName());
        request(((ApiAskService) apiService).record(headers), 0);
    }

    /**
     * Adds the locally counted tokens to the session user's total once the server confirms a
     * "tokens" record. Example: 30 under the code id plus 20 under the unionid adds 50 to
     * tokenNum.
     */
    public final void mergeTokenRecords() {
        if (userRecord.getData().getRecordType().toLowerCase().equals("tokens") && UserSession.user != null) {
            long mergedTotal = AppPrefs.getTotalTokens(this, AppPrefs.getCodeId(this));
            // Both local counters are reset to 0 before the sum is applied, so the same tokens are
            // not merged again.
            AppPrefs.setTotalTokens(this, 0, AppPrefs.getCodeId(this));
            if (!TextUtils.isEmpty(UserSession.user.getUnionid())) {
                mergedTotal += AppPrefs.getTotalTokens(this, UserSession.user.getUnionid());
                AppPrefs.setTotalTokens(this, 0, UserSession.user.getUnionid());
            }
            if (UserSession.user.getInfo() != null) {
                UserSession.user.getInfo().setTokenNum(UserSession.user.getInfo().getTokenNum() + mergedTotal);
                AppPrefs.setUserInfo(HomeActivity.this, new Gson().toJson(UserSession.user));
            }
        }
    }

    /**
     * Runs at start-up when a logged-in user has a unionid. It reports the sum of tokens stored
     * under the unionid and the code id, such as 20 + 30 = 50, and sends nothing when that sum is
     * 0.
     */
    public final void importSavedTokensIfNeeded() {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            long certifyTokens = AppPrefs.getTotalTokens(this, UserSession.user.getUnionid()) + AppPrefs.getTotalTokens(this, AppPrefs.getCodeId(this));
            if (certifyTokens > 0) {
                recordTokens("tokens", certifyTokens, 0, 0, 0);
            }
        }
    }

    /**
     * Uses the session user's unionid, or else the one in the saved user JSON. With neither, only
     * the project header is sent. The UserLoginBean response is handled as 20006.
     */
    public final void loadSession() {
        headers = new HashMap<>();
        headers.put("project", getPackageName());
        if (UserSession.user != null) {
            headers.put("unionid", UserSession.user.getUnionid());
        } else {
            String savedUser = AppPrefs.getUserInfo(this);
            if (!TextUtils.isEmpty(savedUser)) {
                UserBean savedUserBean = new Gson().fromJson(savedUser, UserBean.class);
                if (savedUserBean != null) {
                    headers.put("unionid", savedUserBean.getUnionid());
                }
            }
        }
        request(((ApiAskService) apiService).session(headers, RequestHeaders.buildHeaders(this)), 0);
    }

    /**
     * The event is built and posted on the handler after the delay, so a newly created document
     * can be saved and its editor started before listeners react.
     */
    public final void postCloudTaskEvent(String docKey, DocEvent.DocSource source, DocEvent.DocAction action, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DocEvent event = new DocEvent();
                event.setKey(docKey);
                event.setStorage(source);
                event.setAction(action);
                EventBus.getDefault().post(event);
            }
        }, delay);
    }

    /**
     * Pairs with the register call in open(), so no more events are delivered to this finished
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

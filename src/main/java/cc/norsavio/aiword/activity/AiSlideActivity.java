package cc.norsavio.aiword.activity;

import app.util.ConfigUtils;
import app.util.DensityUtils;
import app.util.FileUtils2;
import app.util.RichTextUtils;
import app.util.ToastUtils;
import app.util.UriPathUtils;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.adapter.TemplateRecommendsAdapter;
import cc.norsavio.aiword.view.MarkAiExportView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.bean.TemplateThemeBean;
import cc.norsavio.lib.bean.TemplateThemeListsBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.viewlib.view.ClearEditText;
import cc.norsavio.viewlib.view.DeclarationUseView;
import cc.norsavio.viewlib.view.FlowLayout;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import app.image2.AppPrefs;

import app.doc.DocumentSyncer;

import app.db.NorsavioDoc;
import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;

import common.UserSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import sync.DocPaths;

import app.sync.DocEvent;

import opener.DocumentOpener;

import web.JsMessageListener;

import org.greenrobot.eventbus.EventBus;

/**
 *PPT大纲生成页面
 *
 */

public class AiSlideActivity extends BaseActivity implements ActivityCallbacks
        ,MarkAiExportView.OnMarkAiExportListener, JsMessageListener {

    public View contentView;
    public ImageView backButton;
    public TextView languageText;
    public LinearLayout languageMenu;
    public TextView tabDefault;
    public TextView tabChinese;
    public TextView tabEnglish;
    public ClearEditText inputEdit;
    public ImageView exportButton;
    public ImageView generateButton;
    public LinearLayout fileInfoLayout;
    public ImageView fileIcon;
    public TextView fileNameText;
    public ImageView clearButton;
    public FlowLayout leftFlow;
    public FlowLayout rightFlow;
    public TextView searchText;
    public RecyclerView templateRecycler;

    public MarkAiExportView exportView;
    public BasePopupView popupView;

    // 文件路径
    public String filePath;
    //推荐模板列表与主题列表
    public TemplateListsBean templateLists;
    public TemplateThemeListsBean themeLists;

    public int screenWidth;
    public int spacing;
    public int languageMode = 0; // 0: 默认, 1: 中文, 2: 英文
    public String cloudKey;

    public String documentText; // 文档内容
    public String themeName;    // 主题名称
    public long folderId;         //文件夹Id

    public boolean isPickingFile = false;

    @Override
    public void initLayout() {
        // 配置状态栏
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_ai_slide);
    }

    @Override
    public void open() {
        folderId = getIntent().getLongExtra("folderId",1);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        spacing = (int) DensityUtils.dp2px(this, 15);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        templateRecycler.setLayoutManager(layoutManager);

        updateLayoutSizes();
    }

    @Override
    public void initViews() {
        contentView = findViewById(R.id.viewStatus);
        backButton = findViewById(R.id.ivTopClose);
        languageText = findViewById(R.id.tvLanguage);
        languageMenu = findViewById(R.id.llLanguage);
        tabDefault = findViewById(R.id.tvLanguageBrain);
        tabChinese = findViewById(R.id.tvLanguageZh);
        tabEnglish = findViewById(R.id.tvLanguageEn);
        inputEdit = findViewById(R.id.etThemeContent);
        exportButton = findViewById(R.id.ivAiUpload);
        generateButton = findViewById(R.id.ivAiGenerate);
        fileInfoLayout = findViewById(R.id.llUploadDoc);
        fileIcon = findViewById(R.id.ivUploadDocIcon);
        fileNameText = findViewById(R.id.tvUploadDocName);
        clearButton = findViewById(R.id.ivUploadDocClear);
        leftFlow = findViewById(R.id.flTopThemes);
        rightFlow = findViewById(R.id.flBottomThemes);
        searchText = findViewById(R.id.tvTemplateSearch);
        templateRecycler = findViewById(R.id.recyclerRecommends);

        exportView = new MarkAiExportView(this);
    }

    @Override
    public void initData() {
        inputEdit.requestFocus();

        updateLanguageTabs();
        loadTemplateThemes();
        loadTemplateLists();
        showDeclarationIfNeeded();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        languageText.setOnClickListener(this);
        tabDefault.setOnClickListener(this);
        tabChinese.setOnClickListener(this);
        tabEnglish.setOnClickListener(this);

        searchText.setOnClickListener(this);

        exportButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        exportView.setOnMarkAiExportListener(this);

    }

    @Override
    public void onBack() {
        isPickingFile = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/pdf","text/plain","text/markdown","text/x-markdown"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launchForResult(Intent.createChooser(intent, "选择文件"));
    }

    //选择文件及文件夹回调
    @Override
    public void onActivityResultData(ActivityResult data) {

        if(data != null && data.getResultCode() == RESULT_OK){
            Intent result = data.getData();

            if(isPickingFile){
                if(result == null){
                    ToastUtils.show(AiSlideActivity.this,"选择文件错误！");
                    return;
                }
                Uri uri = result.getData();
                filePath = UriPathUtils.getPath(AiSlideActivity.this,uri);
                dismissPopup();

                if(!TextUtils.isEmpty(filePath)){

                    if(FileUtils2.isExistingFile(filePath)){
                        documentText = "";
                        cloudKey = "";
                        String fileName = filePath.substring(filePath.lastIndexOf("/") +1);
                        showFileInfo(fileName,false);
                    }else{
                        ToastUtils.show(AiSlideActivity.this,"选择文件已损坏！");
                        filePath = "";
                        return;
                    }
                }
            }

        }else if(data != null && data.getResultCode() == 10001){
            Intent result = data.getData();
            if(result != null){
                dismissPopup();
                handleFolderSelection(result);
            }
        }

        isPickingFile = false;
    }

    @Override
    public void onDialogConfirm(int code) {
        if(code == 20003){

            openActivity(QuickLoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTopClose:
                finish();
                break;
            case R.id.tvLanguage:
                if(languageMenu.getVisibility() == View.GONE){
                    languageMenu.setVisibility(View.VISIBLE);
                    languageText.setVisibility(View.GONE);
                }
                break;
            case R.id.tvLanguageBrain:
                languageMode = 0;
                updateLanguageTabs();
                break;
            case R.id.tvLanguageEn:
                languageMode = 2;
                updateLanguageTabs();
                break;
            case R.id.tvLanguageZh:
                languageMode = 1;
                updateLanguageTabs();
                break;
            case R.id.ivAiUpload:
                exportView.setInput(true);
                popupView = new XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .asCustom(exportView)
                        .show();
                break;
            case R.id.ivAiGenerate:
                themeName = "";
                if(!TextUtils.isEmpty(documentText)){
                    createDocument();
                }else if(!TextUtils.isEmpty(filePath)){
                    showLoading("");
                    openSelectedFile();
                }else if(!TextUtils.isEmpty(cloudKey)){
                    showLoading("");
                    loadCloudDocument();
                }else if(!TextUtils.isEmpty(inputEdit.getText())){
                    createDocument();
                }else{
                    ToastUtils.show(AiSlideActivity.this,"请输入撰写主题");
                    return;
                }

                hideKeyboard();

                break;
            case R.id.ivUploadDocClear:
                clearInput();
                break;
            case R.id.tvTemplateSearch:

                intent = new Intent(this, SearchTemplateListsActivity.class);
                intent.putExtra("categoryId",1);
                intent.putExtra("editType",6);
                intent.putExtra("folderId",folderId);
                startIntent(intent);

                break;
            default:
                if (v.getTag() != null && v.getTag() instanceof TemplateThemeBean) {
                    TemplateThemeBean item = (TemplateThemeBean) v.getTag();
                    if (item != null && !TextUtils.isEmpty(item.getName())) {
                        themeName = item.getName();
                        createDocument();
                    }
                }
                break;
        }
    }

    //导出弹窗提交文本回调
    @Override
    public void onSubmit(String theme) {
        documentText = RichTextUtils.stripHtml(theme);
        dismissPopup();

        filePath = "";
        cloudKey = "";
        showFileInfo(theme,true);
    }

    //选择文件夹回调
    @Override
    public void onConfirm() {

        if(UserSession.user == null){
            showConfirmDialog("登录提醒","您未登录，请先登录","取消","去登录", Color.parseColor("#282828"), 20003);
            return;
        }

        intent = new Intent(this, FolderManagerActivity.class);
        intent.putExtra("isCloud",true);
        intent.putExtra("isShow",true);
        launchForResult(intent);
    }

    //网页读取文件内容后的回调
    @Override
    @JavascriptInterface
    public void onMessage(String data) {
        if(TextUtils.isEmpty(data)){
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(data);
                    if(json.has("target") && json.has("data")){
                        String target = json.getString("target");
                        String content = json.getString("data");
                        if(TextUtils.isEmpty(target) || (!TextUtils.isEmpty(content) && content.equals("err"))){
                            messageHandler.sendEmptyMessageDelayed(10002, 150);
                            ToastUtils.show(AiSlideActivity.this,"文件读取错误！");
                            return;
                        }

                        if(target.equals("application/msword") && !TextUtils.isEmpty(content)){
                            content = content.replaceAll("\u0013","");
                            content = content.replaceAll("\u0014","");
                            content = content.replaceAll("\u0015","");
                            content = content.replaceAll("\u0001","");
                            content = content.replaceAll("\u0003","");
                            content = content.replaceAll("\u0004","");

                            content = content.replaceAll("\u0013","");
                            content = content.replaceAll("\u0014","");
                            content = content.replaceAll("\u0015","");
                            content = content.replaceAll("\u0001","");
                            content = content.replaceAll("\u0003","");
                            content = content.replaceAll("\u0004","");

                        }

                        documentText = content;
                        validateAndCreate();
                    }
                } catch (JSONException e) {
                    messageHandler.sendEmptyMessageDelayed(10002, 150);
                }

            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if(position >= 0 && templateLists != null && templateLists.getData() != null && position <= (templateLists.getData().size()-1)){
            intent = new Intent(this, TemplateDetailsActivity.class);
            intent.putExtra("id",templateLists.getData().get(position).getId());
            intent.putExtra("folderId",folderId);
            startIntent(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    public final void createDocument() {

        // 跳转到生成页面
        intent = new Intent(this, GenerateActivity.class);

        // 获取主题内容
        String docName;
        String docSchemaKey = ConfigUtils.generateId("OUTLINE");
        if(!TextUtils.isEmpty(themeName)) {
            docName = themeName;
            intent.putExtra("desc", docName);
        }else {
            if(languageMode > 0) {
                intent.putExtra("language", languageMode == 2 ? "英文" : "中文");
            }

            if(!TextUtils.isEmpty(documentText)) {

                if(!TextUtils.isEmpty(inputEdit.getText())){
                    documentText = "【" + inputEdit.getText().toString() + "】\n" + documentText;
                }
                intent.putExtra("text", documentText);
                clearInput();
                docName = "";
            }else {
                docName = inputEdit.getText().toString();
                intent.putExtra("desc", inputEdit.getText().toString());
            }
        }

        if(TextUtils.isEmpty(docName)){
            docName = ConfigUtils.getDefaultName("演示大纲");
        }

        long docId = DocDbManager.getInstance(AiSlideActivity.this).createDoc(docSchemaKey,
                docName,
                7,
                folderId);
        intent.putExtra("docId",docId);

        startIntent(intent);

        DocEvent event = new DocEvent();
        event.setKey(docSchemaKey);
        event.setStorage(DocEvent.DocSource.CLOUD);
        event.setAction(DocEvent.DocAction.INSERT);

        EventBus.getDefault().post(event);

    }

    public final void loadCloudDocument(){
        if(TextUtils.isEmpty(cloudKey)){
            return;
        }

       NorsavioDoc doc = DocDbManager.getInstance(this).findDocByKey(cloudKey);
        if(doc == null){
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            return;
        }
        int state = doc.getState();
        if(state == 1 || state == 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String text = DocumentSyncer.loadMarkdown(AiSlideActivity.this, cloudKey);
                    text = text.replaceAll(" ","");
                    text = text.replaceAll("\\.{2,}"," ");
                    documentText = RichTextUtils.stripHtml(text);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(documentText.length() < 100){
                                messageHandler.sendEmptyMessageDelayed(10002, 150);
                                ToastUtils.show(AiSlideActivity.this,"文件内容需100字以上");
                            }else if(documentText.length() > 15000){
                                messageHandler.sendEmptyMessageDelayed(10002, 150);
                                ToastUtils.show(AiSlideActivity.this,"文件内容不能超过15000字");
                            }else {
                                createDocument();
                                messageHandler.sendEmptyMessageDelayed(10002, 150);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Only mark documents (states 1 and 5) have text to use; close the loading popup.
            messageHandler.sendEmptyMessageDelayed(10002, 150);
        }
    }
    // 打开选择的文件
    public final void openSelectedFile() {

        if(TextUtils.isEmpty(filePath)) {
            return;
        }

        String mime="";

        if(filePath.toUpperCase().endsWith(".DOC")){
            mime = "application/msword";
        }else if(filePath.toUpperCase().endsWith(".DOCX")){
            mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }else if(filePath.toUpperCase().endsWith(".PDF")){
            mime = "application/pdf";
        }
        else if (filePath.toUpperCase().endsWith(".MD") || filePath.toUpperCase().endsWith(".TXT")) {
            documentText = FileUtils2.readText(filePath,"utf-8").toString();
            validateAndCreate();
        }else{
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.show(AiSlideActivity.this,"选择文件格式错误");
            return;
        }

        if(!TextUtils.isEmpty(mime)){
            DocumentOpener.open(this, filePath,mime,this);
        }


    }

    //处理文件夹选择
    public final void handleFolderSelection(Intent data) {
        if (data == null) {
            return;
        }
        boolean isCloud = data.getBooleanExtra("isCloud", true);
        String key = data.getStringExtra("key");

       if(TextUtils.isEmpty(key)){
           return;
       }
        if (isCloud) {
            // 云端文档
            NorsavioDoc cloudDoc = DocDbManager.getInstance(AiSlideActivity.this).findDocByKey(key);
            if (cloudDoc == null) {
                return;
            }

            cloudKey = key;
            documentText = "";
            filePath = "";
            showFileInfo(cloudDoc.getPath() + DocPaths.docExtension(cloudDoc.getState()), false);

        } else {
            // 本地文档
            NorsavioLocalDoc localDoc = DocDbManager.getInstance(AiSlideActivity.this).findLocalDocByKey(key);
            if (localDoc == null) {
                return;
            }

            NorsavioLocalDocInfo info = DocDbManager.getInstance(AiSlideActivity.this).findLocalDocInfo(localDoc.getId());

            filePath = DocPaths.docDirectory(this, localDoc.getState()) + localDoc.getPath() +"/" + localDoc.getName() + ((info == null || TextUtils.isEmpty(info.getSummary()))? DocPaths.docExtension(localDoc.getState()) : "." + info.getSummary());
            if (!FileUtils2.isExistingFile(filePath)) {
                ToastUtils.show(AiSlideActivity.this, "选择文件不存在！");
                filePath = "";
                return;
            }

            documentText = "";
            cloudKey = "";
            showFileInfo(localDoc.getName() + ((info == null || TextUtils.isEmpty(info.getSummary())) ? DocPaths.docExtension(localDoc.getState()) : "." + info.getSummary()),false);
        }
    }

    // 验证并创建文档
    public final void validateAndCreate() {
        if(!TextUtils.isEmpty(documentText)){
            documentText = documentText.replaceAll(" ","");
            documentText = documentText.replaceAll("\\.{2,}"," ");
            documentText = RichTextUtils.stripHtml(documentText);
        }
        if (TextUtils.isEmpty(documentText)) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.show(AiSlideActivity.this,"文件内容不能为空");
            return;
        }

        if (documentText.length() < 50) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.show(AiSlideActivity.this,"文件内容需50字以上");
            return;
        }

        if (documentText.length() > 10000) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.show(AiSlideActivity.this,"文件内容不能超过10000字");
            return;
        }

        createDocument();
        messageHandler.sendEmptyMessageDelayed(10002, 150);

    }

    public final void dismissPopup() {
        if (popupView != null) {
            popupView.dismiss();
        }
    }

    public Message message;
    //处理加载弹窗关闭与模板数据消息
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 10002:
                    dismissLoadingPopup();
                    break;
                case 20001:
                    themeLists = (TemplateThemeListsBean) msg.obj;
                    if(themeLists != null && themeLists.getStateCode() == 0){
                        if(themeLists.getData() != null && themeLists.getData().size() > 0){
                            buildThemeCards();
                            DiskLruCacheUtils.write(AiSlideActivity.this,"template_theme_key",new Gson().toJson(themeLists));
                        }
                    }
                    break;
                case 20002:

                    templateLists = (TemplateListsBean) msg.obj;
                    if(templateLists != null && templateLists.getStateCode() == 0){
                        if(templateLists.getData() != null && templateLists.getData().size() > 0){
                            recommendAdapter = new TemplateRecommendsAdapter(AiSlideActivity.this, templateLists.getData(),AiSlideActivity.this);
                            templateRecycler.setAdapter(recommendAdapter);
                            DiskLruCacheUtils.write(AiSlideActivity.this,"template_ai_key",new Gson().toJson(templateLists));
                        }
                    }
                    break;
            }
        }
    };
    //接口返回的模板数据转交消息处理
    @Override
    public void onResponse(Response response, int method, Object obj) {
        super.onResponse(response, method, obj);
        if(response.isSuccessful() && response.body() != null){
            message = new Message();
            message.obj = response.body();
            if(response.body() instanceof TemplateThemeListsBean){
                message.what = 20001;
            }else if(response.body() instanceof TemplateListsBean){
                message.what = 20002;
            }
            messageHandler.sendMessage(message);
        }
    }
//清除输入或选择的文件
    public final void clearInput() {
        filePath ="";
        documentText = "";
        cloudKey = "";
        showFileInfo("",false);
    }
//加载模板列表
    public final void loadTemplateLists() {
        String json = DiskLruCacheUtils.read(AiSlideActivity.this,"template_ai_key");
        if(!TextUtils.isEmpty(json)){
            message = new Message();
            message.what = 20002;
            message.obj = new Gson().fromJson(json,TemplateListsBean.class);
            messageHandler.sendMessage(message);
        }

        headers = new HashMap<>();
        headers.put("categoryId","1");
        headers.put("editType","6");
        headers.put("order","recTime");
        headers.put("page","1");
        headers.put("num","20");
        headers.put("project",getPackageName());
        request(((ApiAskService)apiService).getTemplateLists(headers), TextUtils.isEmpty(json)? 1:0);
    }
//加载主题模板
    public final void loadTemplateThemes() {
        String json = DiskLruCacheUtils.read(AiSlideActivity.this,"template_theme_key");
        if(!TextUtils.isEmpty(json)){
            message = new Message();
            message.what = 20001;
            message.obj = new Gson().fromJson(json,TemplateThemeListsBean.class);
            messageHandler.sendMessage(message);
        }

        request(((ApiAskService)apiService).getTemplateThemeLists(),0);
    }
//弹出使用提示
    public final void showDeclarationIfNeeded(){

        boolean hasShow = AppPrefs.isDeclarationShown(this);
        if(!hasShow){
            AppPrefs.setDeclarationShown(this,true);
            DeclarationUseView view = new DeclarationUseView(this);
            view.setDeclarationBtn(R.drawable.btn_submit_selector);
            new XPopup.Builder(this).dismissOnBackPressed(false).asCustom(view).show();
        }
    }
//更新语言选项卡状态
    public final void updateLanguageTabs() {
        tabDefault.setBackgroundResource(R.drawable.language_tag_border);
        tabChinese.setBackgroundResource(R.drawable.language_tag_border);
        tabEnglish.setBackgroundResource(R.drawable.language_tag_border);

        tabDefault.setTextColor(ContextCompat.getColor(this, R.color.color_grey));
        tabChinese.setTextColor(ContextCompat.getColor(this, R.color.color_grey));
        tabEnglish.setTextColor(ContextCompat.getColor(this, R.color.color_grey));

        tabDefault.getPaint().setFakeBoldText(false);
        tabChinese.getPaint().setFakeBoldText(false);
        tabEnglish.getPaint().setFakeBoldText(false);

        TextView selectedTab;
        if (languageMode == 2) { // 英文
            selectedTab = tabEnglish;
        } else if (languageMode == 1) { // 中文
            selectedTab = tabChinese;
        } else { // 默认
            selectedTab = tabDefault;
        }

        selectedTab.setBackgroundResource(R.drawable.language_selected_tag_border);
        selectedTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        selectedTab.getPaint().setFakeBoldText(true);

        languageText.setText(languageMode == 2 ? "英文" : languageMode == 1 ? "中文" : "语言");
        languageText.setVisibility(View.VISIBLE);
        languageMenu.setVisibility(View.GONE);
    }

    public TemplateRecommendsAdapter recommendAdapter;
//构建主题选项
    public final void buildThemeCards() {

        if(themeLists != null && themeLists.getData() != null){
            // 缓存数据与接口数据都会触发构建，先清掉已有的选项
            leftFlow.removeAllViews();
            rightFlow.removeAllViews();
            for (int i = 0; i < themeLists.getData().size(); i++) {

                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(i == 0 || i == 1?spacing:spacing*5/15, spacing*7/15,
                        (i == (themeLists.getData().size()-1) || i == (themeLists.getData().size() - 2)) ? spacing:spacing*5/15, spacing*7/15);

                CardView card = new CardView(this);
                card.setLayoutParams(cardParams);
                card.setCardElevation(spacing*1.5f/15);
                card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.translucent_theme));
                card.setRadius(spacing);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    card.setOutlineSpotShadowColor(ContextCompat.getColor(this, R.color.theme_blue_light));
                }

                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(this);
                if (!TextUtils.isEmpty(themeLists.getData().get(i).getName())) {
                    textView.setText(themeLists.getData().get(i).getName());
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
                textView.setTextColor(ContextCompat.getColor(this, R.color.theme_blue_light));
                textView.setPadding(spacing, spacing*6/15, spacing, spacing*6/15);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textParams);

                card.addView(textView);

                if(i%2 == 0){
                    leftFlow.addView(card);
                }else{
                    rightFlow.addView(card);
                }

                card.setTag(themeLists.getData().get(i));
                card.setOnClickListener(this);
            }

        }




    }
//更新布局尺寸
    public final void updateLayoutSizes() {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.getStatusBarHeight()
        );
        contentView.setLayoutParams(contentParams);
        fileNameText.setMaxWidth(screenWidth - spacing * 16);
    }
//显示文件信息
    public final void showFileInfo(String name, Boolean isText){

        if(!TextUtils.isEmpty(name)){
            fileInfoLayout.setVisibility(View.VISIBLE);
            fileNameText.setText(name);

            if(isText){
                fileIcon.setImageResource(R.mipmap.icon_txt);
            }else{

                if (name.toUpperCase().endsWith(".DOC") || name.toUpperCase().endsWith(".DOCX")) {
                    fileIcon.setImageResource(R.mipmap.icon_docx);
                } else if (name.toUpperCase().endsWith(".PDF")) {
                    fileIcon.setImageResource(R.mipmap.icon_pdf);
                } else if (name.toUpperCase().endsWith(".MD")) {
                    fileIcon.setImageResource(R.mipmap.icon_md);
                } else if (name.toUpperCase().endsWith(".TXT")) {
                    fileIcon.setImageResource(R.mipmap.icon_txt);
                } else {
                    fileIcon.setImageResource(R.mipmap.icon_unknown);
                }
            }

            inputEdit.setHint("输入更多描述内容");
        }else{
            fileInfoLayout.setVisibility(View.GONE);
            inputEdit.setHint("输入主题，生成PPT");
        }
    }
}

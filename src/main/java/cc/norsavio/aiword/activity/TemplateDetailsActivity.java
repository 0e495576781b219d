package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.DocEvent;
import app.util.ConfigUtils;
import app.util.FileUtils2;
import app.util.ToastUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.adapter.BannerTemplateImgAdapter;
import cc.norsavio.aiword.adapter.TemplatePageAdapter;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.UserAuthCollectBean;

import callback.ActivityCallbacks;

import app.listener.ProgressListener;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import common.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 模板详情：模板图片（首张可为视频）、页面缩略图、收藏与使用。
 * Extras: id (template id), folderId (folder the new document goes into, default 1).
 * Slide templates (editType 6) open the slide editor on a new document built from the template;
 * other templates are downloaded (template/down/addr) and opened like an imported file.
 */
public class TemplateDetailsActivity extends BaseActivity implements ActivityCallbacks, ProgressListener {

    private static final int MSG_DETAILS = 20001;
    private static final int MSG_COLLECT = 20002;
    private static final int MSG_DOWN_ADDR = 20003;
    private static final int MSG_NO_LOGIN = 20004;

    public Banner banner;
    public RecyclerView pagesRecycler;
    public TextView titleText, collectText, useText;

    public int templateId;
    public long folderId;
    public TemplateBean template;
    public List<String> images = new ArrayList<>();
    public TemplatePageAdapter pageAdapter;
    public BannerTemplateImgAdapter bannerAdapter;
    public boolean collected = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_template_details);
    }

    @Override
    public void initViews() {
        banner = findViewById(R.id.bannerTemplateImages);
        pagesRecycler = findViewById(R.id.recyclerPages);
        titleText = findViewById(R.id.tvTemplateTitle);
        collectText = findViewById(R.id.tvCollect);
        useText = findViewById(R.id.tvTemplateUse);
    }

    @Override
    public void open() {
        templateId = getIntent().getIntExtra("id", 0);
        folderId = getIntent().getLongExtra("folderId", 1L);
        pagesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pageAdapter = new TemplatePageAdapter(this, images, this);
        pagesRecycler.setAdapter(pageAdapter);
    }

    @Override
    public void initData() {
        request(((ApiAskService) apiService).getTemplateDetails(templateId), 2);
    }

    @Override
    public void bindListeners() {
        collectText.setOnClickListener(this);
        useText.setOnClickListener(this);
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DETAILS:
                    TemplateDetailsBean details = (TemplateDetailsBean) msg.obj;
                    if (details != null && details.getStateCode() == 0 && details.getData() != null) {
                        showTemplate(details.getData());
                    } else {
                        ToastUtils.show(TemplateDetailsActivity.this, "模板加载失败，请重试！");
                    }
                    break;
                case MSG_COLLECT:
                    UserAuthCollectBean collectBean = (UserAuthCollectBean) msg.obj;
                    if (collectBean != null && collectBean.getStateCode() == 0) {
                        collected = !collected;
                        refreshCollect();
                    } else {
                        ToastUtils.show(TemplateDetailsActivity.this, "操作失败，请重试！");
                    }
                    break;
                case MSG_DOWN_ADDR:
                    TemplateDownAddrBean addrBean = (TemplateDownAddrBean) msg.obj;
                    if (addrBean != null && addrBean.getStateCode() == 0 && addrBean.getData() != null
                            && !TextUtils.isEmpty(addrBean.getData().getDownAddr())) {
                        downloadTemplate(addrBean.getData().getDownAddr(), addrBean.getData().getFormat());
                    } else {
                        ToastUtils.show(TemplateDetailsActivity.this, "模板获取失败，请重试！");
                    }
                    break;
            }
        }
    };

    public final void showTemplate(TemplateBean bean) {
        template = bean;
        setAppTitle(bean.getTitle());
        if (!TextUtils.isEmpty(bean.getTitle())) titleText.setText(bean.getTitle());
        collected = bean.getCollect() != null && bean.getCollect().getSign() == 1;
        refreshCollect();

        images.clear();
        if (bean.getImages() != null) images.addAll(bean.getImages());
        pageAdapter.notifyDataSetChanged();

        String videoUrl = bean.getInfo() != null ? bean.getInfo().getVideoAddr() : null;
        bannerAdapter = new BannerTemplateImgAdapter(this, images, videoUrl, this);
        banner.setAdapter(bannerAdapter).isAutoLoop(false).addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageAdapter.setSelectedPosition(position);
                pagesRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void refreshCollect() {
        collectText.setText(collected ? getString(R.string.collect_ed) : getString(R.string.collect_un));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCollect) {
            if (UserSession.user == null) {
                showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), MSG_NO_LOGIN);
                return;
            }
            headers = new HashMap<>();
            headers.put("keyId", templateId + "");
            headers.put("type", "1");
            headers.put("sign", collected ? "0" : "1");
            request(((ApiAskService) apiService).collect(headers), 1);
        } else if (v.getId() == R.id.tvTemplateUse) {
            useTemplate();
        }
    }

    /**
     * 使用模板
     */
    public final void useTemplate() {
        if (template == null) return;
        if (UserSession.user == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), MSG_NO_LOGIN);
            return;
        }
        if (template.getEditType() == 6) {
            String key = ConfigUtils.generateId("SLIDE");
            long docId = DocDbManager.getInstance(this).insertDoc(key, ConfigUtils.getDefaultName("演示"), 3, 0, folderId, template.getId(), null);
            intent = new Intent(this, SlideEditorActivity.class);
            intent.putExtra("docId", docId);
            intent.putExtra("templateId", template.getId());
            startIntent(intent);
            postInsert(key, DocEvent.DocSource.CLOUD);
        } else {
            requestWithTip(((ApiAskService) apiService).getTemplateDownAddr(templateId), "加载中...", 3, null);
        }
    }

    /**
     * Downloads the template file into the document folder and opens it like an imported file.
     */
    public final void downloadTemplate(String url, String format) {
        String ext = TextUtils.isEmpty(format) ? url.substring(url.lastIndexOf('.') + 1) : format;
        ext = ext.toLowerCase();
        int type = ext.startsWith("ppt") ? 3 : ext.startsWith("xls") ? 4 : ext.equals("pdf") ? 5 : 2;
        String dir = ext.startsWith("ppt") ? "pptx" : ext.startsWith("xls") ? "xlsx" : ext.equals("pdf") ? "pdf" : "docx";
        String key = ConfigUtils.generateId("TEMPLATE");
        String name = template != null && !TextUtils.isEmpty(template.getTitle()) ? template.getTitle() : ConfigUtils.getDefaultName("模板");
        String docPath = getFilesDir().getPath() + "/assets/norsavio/doc/" + dir + "/" + key + "/";
        FileUtils2.prepareParentDir(docPath);
        String filePath = docPath + name + "." + ext.toUpperCase();
        showLoading("下载中...");
        String fileExt = ext.toUpperCase();
        FileDownloader.getImpl().create(url).setPath(filePath).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                dismissLoadingPopup();
                long docId = DocDbManager.getInstance(TemplateDetailsActivity.this).createCloudDoc(key, name, type, folderId);
                if (docId > 0) {
                    DocDbManager.getInstance(TemplateDetailsActivity.this).setLocalDocInfoText(docId, fileExt);
                    DocDbManager.getInstance(TemplateDetailsActivity.this).setLocalDocSynced(docId, Boolean.TRUE);
                    DocDbManager.getInstance(TemplateDetailsActivity.this).setLocalDocFlag(docId, Boolean.TRUE);
                    intent = new Intent(TemplateDetailsActivity.this, KdocActivity.class);
                    intent.putExtra("docId", docId);
                    startIntent(intent);
                    postInsert(key, DocEvent.DocSource.LOCAL);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                dismissLoadingPopup();
                ToastUtils.show(TemplateDetailsActivity.this, "模板下载失败，请重试！");
            }
        }).start();
    }

    public final void postInsert(String key, DocEvent.DocSource source) {
        DocEvent docEvent = new DocEvent();
        docEvent.setKey(key);
        docEvent.setStorage(source);
        docEvent.setAction(DocEvent.DocAction.INSERT);
        EventBus.getDefault().post(docEvent);
    }

    @Override
    public void onResponse(Response response, int reqType, Object extra) {
        super.onResponse(response, reqType, extra);
        if (response.isSuccessful() && response.body() != null) {
            Message message = new Message();
            message.obj = response.body();
            if (response.body() instanceof TemplateDetailsBean) {
                message.what = MSG_DETAILS;
            } else if (response.body() instanceof UserAuthCollectBean) {
                message.what = MSG_COLLECT;
            } else if (response.body() instanceof TemplateDownAddrBean) {
                message.what = MSG_DOWN_ADDR;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onDialogConfirm(int code) {
        if (code == MSG_NO_LOGIN) {
            openActivity(QuickLoginActivity.class);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position >= 0 && position < images.size()) {
            pageAdapter.setSelectedPosition(position);
            banner.setCurrentItem(position + 1);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onProgress(int progress) {
    }

    /** The "use" button on the last template image. */
    @Override
    public void onCancel2() {
        useTemplate();
    }
}

/*
 * Shows the search results for one folder and keyword. In cloud mode it is a paged list fetched
 * from the server and merged with cached database records; in local mode it is one database query.
 * Intent extras read in open() fix the mode, folder and keyword, and initData() and the refresh
 * and scroll listeners call loadDocs(). Server replies arrive in onResponse() and are replayed as
 * Handler messages, so every list change runs on the UI thread. Row menus drive share, move,
 * rename, history and delete. Renames and deletes post a DocEvent, and the EventBus subscriber
 * turns each such event, including this screen's own, into a row update or removal.
 */
package cc.norsavio.aiword.activity;

import app.db.NorsavioDoc;
import app.db.NorsavioFolder;
import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;
import app.db.NorsavioDocInfo;
import app.doc.ActivityClassResolver;
import app.doc.ResourceIdResolver;
import app.image2.VipUtils;
import app.util.DateUtils;
import app.util.FileUtils2;
import app.util.ToastUtils;
import callback.ActivityCallbacks;
import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.aiword.adapter.CloudDocAdapter;
import cc.norsavio.aiword.adapter.LocalDocAdapter;
import cc.norsavio.aiword.view.HeaderSearchTitleView;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.DeleteDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocListsBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import common.DateFormats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import sync.DocPaths;

import app.sync.DocEvent;

/**
 * The activity is its own listener for the search header, the row adapters (through
 * ActivityCallbacks), the bottom action sheet and the member prompt. It registers with EventBus in
 * open() and unregisters in onDestroy().
 */
public class SearchDocListsActivity extends BaseActivity implements HeaderSearchTitleView.OnHeaderSearchTitleListener,
        ActivityCallbacks, BottomHandleListView.OnBottomHandleListener, VipTipsView.VipListener {

    private HeaderSearchTitleView searchTitleView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private BottomHandleListView bottomHandleList;
    private ShareDocView shareDocView;
    private VipTipsView vipTipsView;
    private BasePopupView popupView;
    private CloudDocAdapter cloudDocAdapter;
    private LocalDocAdapter localDocAdapter;
    /**
     * Search text from the keyWord extra. It is passed to both adapters and sent as the search
     * parameter of each cloud request.
     */
    private String keyword;
    /**
     * Rows of local mode. Each loadDocs() call replaces this list and builds a new adapter for it.
     */
    private List<NorsavioLocalDoc> localDocs;
    /**
     * Database records of the shown folder that match the keyword. They are reread before each
     * cloud request, and appendDocLists() merges some of them into the page the server returns.
     */
    private List<NorsavioDoc> cachedDocRecords;
    /**
     * Rows of cloud mode. cloudDocAdapter was built on this same list, so every change here needs
     * a matching notify call.
     */
    private List<DocBean> cloudDocs;

    private DocListsBean docListsBean;
    private UpdateDocBean updateDocBean;
    private DeleteDocBean deleteDocBean;
    /**
     * Shared holder for the message being built; each sender assigns a fresh Message before
     * filling it.
     */
    private Message message;

    //非会员提示信息
    private String nonMemberTitle = "非会员提醒";
    private String nonMemberTip = "此功能会员用户独享使用";
    private String nonMemberDesc = "";
    private String joinMemberText = "加入会员";

    /**
     * Set once from the isCloud extra. Every branch below picks cloudDocs or localDocs by it, and
     * only the list of the matching mode is ever created.
     */
    private Boolean isCloud = true;
    /**
     * Local folder id whose documents are listed. The values 1 and 0 are sent to the server as
     * they are; any other id is translated through its folder record.
     */
    private long folderId = 1L;
    /**
     * Row on which the More button was last pressed, or -1 before any press. Menu and dialog
     * callbacks read it later, so each use rechecks it against the current list size.
     */
    private int selectedIndex = -1;
    /**
     * Start index of the next cloud page. It counts only rows the server returned, so merged
     * local-only rows, which carry id 0, are never added to it.
     */
    private int offset = 0;
    /**
     * Rows asked for per request; a reply shorter than this marks the end of the list.
     */
    private int pageSize = 40;
    private String orderBy = "updateTime";
    /**
     * Blocks overlapping load-more requests. Message 20006 clears it, sent 150 ms after a page is
     * handled or 5 s after the request as a fallback.
     */
    private boolean loadingMore = false;

    /**
     * Created with the looper of the constructing thread, which for an activity is the UI thread,
     * so each case below may touch views and the lists directly.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Codes: 20001 page result, 20002 move an updated row to the top, 20003 rebind all
            // rows, 20004 remove a row, 20006 clear loadingMore, 20007 rename result, 20008 delete
            // result.
            switch (msg.what) {
                case 20001:
                    docListsBean = (DocListsBean) msg.obj;
                    // A reply with offset 0 replaces the whole list, as on first load or pull to
                    // refresh. The old rows are cleared first, even when the reply failed or is
                    // empty.
                    if (offset == 0) {
                        if (cloudDocs.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                        cloudDocs.clear();
                        cloudDocAdapter.notifyDataSetChanged();
                    }
                    // A failed or empty reply adds nothing and leaves offset as it is; the empty
                    // view and spinner are still updated below.
                    if (docListsBean != null && docListsBean.getStateCode() == 0) {
                        // Counted before appendDocLists() inserts local rows, so docsSize holds
                        // server rows only and is the amount that advances offset.
                        int docsSize = docListsBean.getData() != null ? docListsBean.getData().size() : 0;
                        if (docsSize > 0) {
                            int oldSize = cloudDocs.size();
                            // Saving runs before appendDocLists(), so only the server's rows are
                            // written to the database, not the local rows merged in afterwards.
                            saveDocListsToDb();
                            appendDocLists(docsSize);
                            cloudDocs.addAll(docListsBean.getData());
                            if (offset > 0) {
                                // oldSize and the new list size mark the appended range, which
                                // includes any merged local records.
                                cloudDocAdapter.notifyItemRangeInserted(oldSize, cloudDocs.size() - oldSize);
                            } else {
                                cloudDocAdapter.notifyDataSetChanged();
                            }
                        }
                        // Example: with pageSize 40, a first reply of 40 rows gives offset 40. A
                        // second reply of 12 gives offset 52, and because 40 > 12 the footer is
                        // set to its end state, which stops onLoadMore from requesting more.
                        offset += docsSize;
                        if (pageSize > docsSize) {//无更多加载
                            cloudDocAdapter.setFooterLoading(true);
                        }
                    }
                    // Checked after every page reply, successful or not.
                    if (cloudDocs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Releases loadingMore shortly after the new rows are laid out, so the scroll
                    // that triggered this load does not fire another request at once.
                    handler.sendEmptyMessageDelayed(20006, 150);
                    swipeRefresh.setRefreshing(false);
                    break;
                case 20002://更新文件
                    if (isCloud) {
                        DocBean docBean = (DocBean) msg.obj;
                        if (docBean != null) {
                            recyclerView.scrollToPosition(0);
                            // arg1 is the row's current index, found by indexOfCloudDoc() in
                            // updateDocItem().
                            int fromPosition = msg.arg1;
                            //更新新创建的文档id
                            if (cloudDocs.get(fromPosition).getId() == 0 && docBean.getId() > 0) {
                                offset += 1;
                            }
                            //把slot放到0位置
                            cloudDocs.add(0, docBean);
                            // Inserting at 0 shifts the old row down by one, so it is removed at
                            // fromPosition + 1. For example, fromPosition 3 inserts the new row at
                            // 0 and removes index 4.
                            cloudDocs.remove(fromPosition + 1);
                            //如果不是0，0添加移动是空的，无需移動动画
                            if (fromPosition > 0) {
                                //执行拖动动画--从哪里移到哪里
                                cloudDocAdapter.notifyItemMoved(fromPosition, 0);
                            }
                            // notifyItemMoved only moves the old view. Rebinding every row 50 ms
                            // later shows the updated content, including at index 0 where no move
                            // was notified.
                            handler.sendEmptyMessageDelayed(20003, 50);
                        }
                    } else {
                        NorsavioLocalDoc localDoc = (NorsavioLocalDoc) msg.obj;
                        if (localDoc != null) {
                            recyclerView.scrollToPosition(0);
                            int fromPosition = msg.arg1;
                            //把slot放到0位置
                            localDocs.add(0, localDoc);
                            // Same shift as in the cloud branch: the old copy now sits one index
                            // lower.
                            localDocs.remove(fromPosition + 1);
                            //如果不是0，0添加移动是空的，无需移動动画
                            if (fromPosition > 0) {
                                //执行拖动动画--从哪里移到哪里
                                localDocAdapter.notifyItemMoved(fromPosition, 0);
                            }
                            handler.sendEmptyMessageDelayed(20003, 50);
                        }
                    }
                    break;
                case 20003:
                    if (isCloud) {
                        // Rebinds every row after a move or removal animation has started, so the
                        // contents match the list without resetting the adapter.
                        cloudDocAdapter.notifyItemRangeChanged(0, cloudDocs.size());
                    } else {
                        localDocAdapter.notifyItemRangeChanged(0, localDocs.size());
                    }
                    break;
                case 20004://移除槽位
                    // arg1 comes from removeDocItem(). The bounds check guards against a list that
                    // changed after the index was looked up.
                    int position = msg.arg1;
                    if (isCloud) {
                        if (position > -1 && position < cloudDocs.size()) {
                            //已同步到云端的文档从偏移量中扣除
                            if (cloudDocs.get(position).getId() > 0) {
                                offset -= 1;
                            }
                            cloudDocs.remove(position);//把slot移除掉
                            cloudDocAdapter.notifyItemRemoved(position); //执行槽位移除动画
                            handler.sendEmptyMessageDelayed(20003, 50);
                        }
                        // The empty view is shown whenever the list ends up empty, even if nothing
                        // was removed.
                        if (cloudDocs.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (position > -1 && position < localDocs.size()) {
                            localDocs.remove(position);//把slot移除掉
                            localDocAdapter.notifyItemRemoved(position); //执行槽位移除动画
                            handler.sendEmptyMessageDelayed(20003, 50);
                        }
                        if (localDocs.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 20006:
                    // Sent after each page and, as a timeout, 5 s after each load-more request.
                    loadingMore = false;
                    break;
                case 20007://更新文档标题
                    updateDocBean = (UpdateDocBean) msg.obj;
                    // Reply to the rename request sent from showRenameDialog(). renameCloudDoc()
                    // applies the server's key and name to the file and the record.
                    if (updateDocBean != null) {
                        if (updateDocBean.getStateCode() == 0) {
                            if (updateDocBean.getData() != null) {
                                renameCloudDoc(updateDocBean.getData().getK(), updateDocBean.getData().getName());
                            }
                        } else {
                            ToastUtils.show(SearchDocListsActivity.this, "保存失败，请重试！");
                        }
                    }
                    break;
                case 20008://删除云端文件
                    deleteDocBean = (DeleteDocBean) msg.obj;
                    if (deleteDocBean != null) {
                        if (deleteDocBean.getStateCode() == 0) {
                            // The key from the reply is preferred; when it is missing, the key of
                            // the row the delete was confirmed on is used.
                            String k = deleteDocBean.getData() != null && !TextUtils.isEmpty(deleteDocBean.getData().getK()) ? deleteDocBean.getData().getK() : cloudDocs.get(selectedIndex).getK();
                            // deleteCloudDoc() posts a DEL event, which comes back through the
                            // subscriber and removes the row through message 20004.
                            deleteCloudDoc(k);
                        } else {
                            ToastUtils.show(SearchDocListsActivity.this, "删除失败，请重试！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search_doc_lists);
    }

    @Override
    public void initViews() {
        searchTitleView = (HeaderSearchTitleView) findViewById(R.id.headerSearchTitleView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerDocs);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        bottomHandleList = new BottomHandleListView(this);
        shareDocView = new ShareDocView(this);
        vipTipsView = new VipTipsView(this);
    }

    public void initConfig() {

    }

    public void initExtras() {

    }

    @Override
    public void open() {
        // Extras are read here, before initData(), which relies on isCloud to decide whether to
        // build the cloud adapter.
        keyword = getIntent().getStringExtra("keyWord");
        isCloud = getIntent().getBooleanExtra("isCloud", true);
        folderId = getIntent().getLongExtra("folderId", 1);
        // Paired with unregister in onDestroy(). Events can arrive at any time while the activity
        // is registered.
        EventBus.getDefault().register(this);//注册订阅事件
        if (!TextUtils.isEmpty(keyword)) {
            searchTitleView.setSearch(keyword);
        }
        //初始化RecyclerView
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spinner starts at the top and stops 120 px down.
        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press),
                ContextCompat.getColor(this, R.color.theme_blue_pressed));
    }

    @Override
    public void bindListeners() {
        searchTitleView.setOnHeaderSearchTitleListener(this);
        bottomHandleList.setOnBottomHandleListener(this);
        vipTipsView.setOnVipListener(this);
        //下拉刷新监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The 500 ms delay lets the pull gesture finish before the list is reset.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isCloud) {
                            // A cloud refresh starts again from the first page. Message 20001 with
                            // offset 0 then clears the old rows and stops the spinner.
                            offset = 0;
                            cloudDocAdapter.setFooterLoading(false);
                        } else {
                            // Local loading is a synchronous database query, so the spinner is
                            // stopped here and not by a reply.
                            swipeRefresh.setRefreshing(false);
                        }
                        loadDocs(0);
                    }
                }, 500);
            }
        });
        //为RecyclerView设置滚动监听，并实现onLoadMore()方法
        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int lastVisibleItemPosition, int visibleItemCount) {
                // Only cloud mode pages. The footer flag is set once a short page arrives, and
                // loadingMore blocks a second request while one is pending.
                if (isCloud && !loadingMore && !cloudDocAdapter.isFooterLoading()) {
                    loadingMore = true;
                    loadDocs(0);
                    // Fallback release of loadingMore in case no reply arrives.
                    handler.sendEmptyMessageDelayed(20006, 5000);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Local mode builds its adapter inside loadDocs() instead, because that list is replaced
        // on each load.
        if (isCloud) {
            cloudDocs = new ArrayList<>();
            cloudDocAdapter = new CloudDocAdapter(this, cloudDocs, this, false, keyword);
            recyclerView.setAdapter(cloudDocAdapter);
        }
        loadDocs(2);
    }

    @Override
    public void onTitleClick() {
        // Opens the search input screen again with the same mode and folder.
        intent = new Intent(this, SearchDocActivity.class);
        intent.putExtra("isCloud", isCloud);
        intent.putExtra("folderId", folderId);
        startIntent(intent);
    }

    @Override
    public void onSearchMoreClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(Response response, int requestCode, Object o) {
        super.onResponse(response, requestCode, o);
        // Only successful replies with a body are posted; on failure the refresh spinner stops
        // and loadingMore relies on its own timeout or later calls.
        if (response.isSuccessful() && response.body() != null) {
            // The reply type chooses the handler code. A body of any other type is sent with what
            // 0 and falls to the switch's default case.
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof DocListsBean) {
                message.what = 20001;
            } else if (response.body() instanceof UpdateDocBean) {
                message.what = 20007;
            } else if (response.body() instanceof DeleteDocBean) {
                message.what = 20008;
            }
            handler.sendMessage(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    //订阅文档事件，更新文档
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object data) {
        // Runs on a background thread and passes list changes to the UI thread. Events without a
        // storage value are ignored.
        if (data != null && data instanceof DocEvent) {
            DocEvent event = (DocEvent) data;
            if (event.getStorage() != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // UPDATE moves the row to the top with fresh data. MOVE, DEL and ABAN take
                        // the row off this folder's list. Events this screen posts after a rename
                        // or delete also come back here.
                        if (event.getAction() == DocEvent.DocAction.UPDATE) {
                            updateDocItem(event.getKey());
                        } else if (event.getAction()== DocEvent.DocAction.MOVE || event.getAction() == DocEvent.DocAction.DEL || event.getAction() == DocEvent.DocAction.ABAN) {
                            removeDocItem(event.getKey());
                        }
                    }
                });
            }
        }
    }

    /**
     * (保存文档信息到数据库)
     */
    private void saveDocListsToDb() {
        // Guard for a missing or empty page. For each server row, unknown keys are inserted and
        // known keys have their name and folder brought in line with the server.
        if (docListsBean == null || docListsBean.getData() == null || docListsBean.getData().size() == 0) {
            return;
        }
        NorsavioFolder norsavioFolder;
        int dataSize = docListsBean.getData().size();
        for (int i = 0; i < dataSize; i++) {
            // The server key is the lookup key; a null result means the document is new to this
            // device.
            NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(docListsBean.getData().get(i).getK());
            if (docRecord == null) {//插入
                // Folder ids of 0 or below are stored as they are, as root ids. Positive ids are
                // cloud folder ids and are first mapped to a local folder record.
                if (docListsBean.getData().get(i).getFolderId() <= 0) {//根目录
                    DocDbManager.getInstance(this).saveDoc(docListsBean.getData().get(i).getK(),
                            docListsBean.getData().get(i).getName(),
                            docListsBean.getData().get(i).getType(),
                            docListsBean.getData().get(i).getMkey(),
                            docListsBean.getData().get(i).getPrev(),
                            docListsBean.getData().get(i).getPosition(),
                            docListsBean.getData().get(i).getVer(),
                            docListsBean.getData().get(i).getTokens(),
                            docListsBean.getData().get(i).getFolderId(),
                            docListsBean.getData().get(i).getId(),
                            DateUtils.parseTime(docListsBean.getData().get(i).getCreateTime()),
                            DateUtils.parseTime(docListsBean.getData().get(i).getUpdateTime()),
                            docListsBean.getData().get(i).getDescription(),
                            docListsBean.getData().get(i).getTemplateId(),
                            docListsBean.getData().get(i).getOutlineId());
                } else {
                    // Creates the local folder the first time this cloud folder is seen. The doc
                    // is saved only when a folder record is returned.
                    norsavioFolder = getOrCreateFolder(docListsBean.getData().get(i).getFolderId());
                    if (norsavioFolder != null) {
                        DocDbManager.getInstance(this).saveDoc(docListsBean.getData().get(i).getK(),
                                docListsBean.getData().get(i).getName(),
                                docListsBean.getData().get(i).getType(),
                                docListsBean.getData().get(i).getMkey(),
                                docListsBean.getData().get(i).getPrev(),
                                docListsBean.getData().get(i).getPosition(),
                                docListsBean.getData().get(i).getVer(),
                                docListsBean.getData().get(i).getTokens(),
                                norsavioFolder.getId(),
                                docListsBean.getData().get(i).getId(),
                                DateUtils.parseTime(docListsBean.getData().get(i).getCreateTime()),
                                DateUtils.parseTime(docListsBean.getData().get(i).getUpdateTime()),
                                docListsBean.getData().get(i).getDescription(),
                                docListsBean.getData().get(i).getTemplateId(),
                                docListsBean.getData().get(i).getOutlineId());
                    }
                }
            } else {//更新
                // The local record keeps the name in getPath(). It is rewritten when it is empty
                // or differs from the server name.
                if (TextUtils.isEmpty(docRecord.getPath()) ||
                        !docListsBean.getData().get(i).getName().equals(docRecord.getPath())) {
                    DocDbManager.getInstance(this).renameDoc(docRecord.getId(),
                            docListsBean.getData().get(i).getName());
                }
                norsavioFolder = DocDbManager.getInstance(this).findFolderById(docRecord.getPageCount());//查看原来所在的文件夹
                // A missing folder, a folder without a cloud id, or a different cloud id each
                // count as a move on the server and are mirrored locally.
                if (norsavioFolder == null || norsavioFolder.getCreateTime() == null ||
                        norsavioFolder.getCreateTime() != docListsBean.getData().get(i).getFolderId()) {//所在文件夹与云端不一致
                    if (docListsBean.getData().get(i).getFolderId() <= 0) {//移动到根目录
                        // Root ids are passed straight through as the target folder, as on insert.
                        DocDbManager.getInstance(this)
                                .moveDocToFolder(docRecord.getId(), docListsBean.getData().get(i).getFolderId());
                    } else {
                        norsavioFolder = getOrCreateFolder(docListsBean.getData().get(i).getFolderId());
                        if (norsavioFolder != null) {
                            DocDbManager.getInstance(this).moveDocToFolder(docRecord.getId(), norsavioFolder.getId());
                        }
                    }
                }
            }
        }
    }

    //把缓存数据加入到列表中
    private void appendDocLists(int getSize) {
        // Merges cached database records into the fetched page. Records tied to a server row mark
        // that row as unsynced, and records without a server id are inserted when their update
        // time falls inside this page's time window.
        if (docListsBean != null) {
            if (docListsBean.getData() == null) {
                docListsBean.setData(new ArrayList<>());
            }
            if (cachedDocRecords != null && cachedDocRecords.size() > 0) {
                long lastFetchTime, afterTime = 0;
                // lastFetchTime is the newest time this page can cover: the current time for the
                // first page, otherwise the update time of the last row already shown.
                if (cloudDocs.size() == 0) {
                    lastFetchTime = DateUtils.now();
                } else {
                    DocBean docBean = cloudDocs.get(cloudDocs.size() - 1);//最后一条数据的修改时间
                    lastFetchTime = DateUtils.parseTime(docBean.getUpdateTime());
                }
                // A full page may have more rows after it, so only records newer than its last row
                // belong here. A short page is the last one, so afterTime stays 0 and every older
                // record qualifies.
                if (getSize >= pageSize) {//返回条数满一页时
                    if (docListsBean.getData().size() > 0) {
                        DocBean docBean = docListsBean.getData().get(docListsBean.getData().size() - 1);
                        afterTime = DateUtils.parseTime(docBean.getUpdateTime());
                    }
                }
                for (int i = 0, len = cachedDocRecords.size(); i < len; i++) {
                    NorsavioDoc docRecord = cachedDocRecords.get(i);
                    //本地标记过云端的标记为未同步
                    if (docRecord.getLastPage() != null && docRecord.getLastPage() != 0) {
                        markDocUnsynced(docRecord.getLastPage());
                    } else if (lastFetchTime > docRecord.getCloudVersion() && docRecord.getCloudVersion() > afterTime) {
                        insertCloudDoc(docRecord);
                    }
                }
            }
        }
    }

    /**
     * (把未同步到云端数据添加到返回数据中)
     */
    private void insertCloudDoc(NorsavioDoc docRecord) {
        // The page is taken as newest first. The record goes before the first row older than it,
        // or at the end when no row is older.
        if (docRecord == null || docListsBean == null || docListsBean.getData() == null) {
            return;
        }
        DocBean docBean = toDocBean(docRecord);
        if (docBean == null) {
            return;
        }
        int listSize, i = 0;
        listSize = docListsBean.getData().size();
        while (i < listSize) {
            // Example: with row times 900, 850, 700 and a record at 800, the loop stops at i = 2,
            // so the record lands between 850 and 700. A record at 600 passes every row and is
            // appended.
            if (docRecord.getCloudVersion() > DateUtils.parseTime(docListsBean.getData().get(i).getUpdateTime())) {
                docListsBean.getData().add(i, docBean);
                break;
            }
            i++;
        }
        if (i == listSize) {
            docListsBean.getData().add(docBean);
        }
    }

    /**
     * (把云端数据转换成未同步数据)
     */
    private void markDocUnsynced(long cloudId) {
        // Searches only the page being merged, so a server id that is not on this page changes
        // nothing; only the first match is flagged.
        if (docListsBean.getData() == null || docListsBean.getData().size() == 0) {
            return;
        }
        for (int j = 0, dataLen = docListsBean.getData().size(); j < dataLen; j++) {
            if (docListsBean.getData().get(j).getId() == cloudId) {
                docListsBean.getData().get(j).setSync(false);//标记本地修改过
                break;
            }
        }
    }

    /**
     * 获取文件夹
     */
    private NorsavioFolder getOrCreateFolder(long cloudId) {
        // Maps a cloud folder id to its local folder record, creating one bound to that id the
        // first time it is seen. Callers still check the result for null.
        NorsavioFolder norsavioFolder = DocDbManager.getInstance(this).findFolderByCloudId(cloudId);
        if (norsavioFolder == null) {
            norsavioFolder = DocDbManager.getInstance(this).createFolder("", cloudId, 0L);
        }
        return norsavioFolder;
    }

    /**
     * 由云端DocRecord得到DocBean
     *
     * @param docRecord NorsavioDoc
     * @return DocBean
     */
    private DocBean toDocBean(NorsavioDoc docRecord) {
        if (docRecord == null) {
            return null;
        }
        // Builds the row shown for a database record. The name comes from getPath(), the key from
        // getName(), the server id from getLastPage() and the update time from getCloudVersion().
        DocBean docBean = new DocBean();
        // A null server id becomes 0, which the rest of this class treats as a local-only row.
        docBean.setId(docRecord.getLastPage() != null ? docRecord.getLastPage() : 0);
        docBean.setK(docRecord.getName());
        docBean.setName(docRecord.getPath());
        docBean.setType(docRecord.getState());
        docBean.setMkey(docRecord.getRemark());
        docBean.setPrev(docRecord.getCreateTime());
        docBean.setPosition(docRecord.getModifyTime());
        docBean.setVer(docRecord.getVersion());
        docBean.setTokens(docRecord.getFileSize());
        // Root ids (0 or below) are copied as they are. A positive local folder id is turned back
        // into its cloud id, falling back to the shown folder when the folder or its cloud id is
        // missing.
        if (docRecord.getPageCount() <= 0) {
            docBean.setFolderId(docRecord.getPageCount());//根目录
        } else {
            NorsavioFolder norsavioFolder = DocDbManager.getInstance(this).findFolderById(docRecord.getPageCount());
            docBean.setFolderId(norsavioFolder != null && norsavioFolder.getCreateTime() != null ?
                    norsavioFolder.getCreateTime() : folderId);
        }
        docBean.setCreateTime(DateUtils.formatTime(docRecord.getCloudId()));
        // appendDocLists() and insertCloudDoc() compare this update time, and it comes from the
        // same getCloudVersion() field they read.
        docBean.setUpdateTime(DateUtils.formatTime(docRecord.getCloudVersion()));
        // getStarred() is the synced flag; shareDoc() reads it to decide whether the doc was
        // saved.
        docBean.setSync(docRecord.getStarred());
        // Template and outline ids come from the separate info record and keep the bean's defaults
        // when there is none.
        NorsavioDocInfo docInfo = DocDbManager.getInstance(this).findDocInfoByDocId(docRecord.getId());
        if (docInfo != null) {
            docBean.setTemplateId(docInfo.getType() != null ? docInfo.getType() : 0);
            docBean.setOutlineId(docInfo.getFolderId() != null ? docInfo.getFolderId() : 0);
        }
        return docBean;
    }

    /**
     * 加载文档列表
     */
    private void loadDocs(int type) {
        // In cloud mode, request parameters are built from offset and pageSize and the reply
        // returns through onResponse(). In local mode, the list, empty view and adapter are set at
        // once. type is only passed on to request().
        if (isCloud) {
            // Reread before each request so that appendDocLists() merges against the current
            // database.
            cachedDocRecords = DocDbManager.getInstance(this).listDocs(folderId, keyword, false);
            headers = new HashMap();
            // 0 and 1 are sent as they are. Any other local folder is translated to its cloud id,
            // and when that folder is not found no request is sent.
            if (folderId == 1 || folderId == 0) {
                headers.put("folderId", folderId + "");
            } else {
                NorsavioFolder norsavioFolder = DocDbManager.getInstance(this).findFolderById(folderId);
                if (norsavioFolder != null) {
                    headers.put("folderId", norsavioFolder.getCreateTime() + "");
                }
            }
            if (headers.containsKey("folderId")) {
                // start and num page the list: start is offset and num is pageSize.
                headers.put("start", offset + "");
                headers.put("num", pageSize + "");
                headers.put("order", orderBy);
                headers.put("search", keyword);
                //请求数据
                Call<DocListsBean> call = ((ApiAskService) apiService).getDocLists(headers);
                request(call, type);
            }
        } else {
            localDocs = DocDbManager.getInstance(this).listLocalDocs(folderId, keyword, null);
            if (localDocs == null) {
                localDocs = new ArrayList<>();
            }
            if (localDocs.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // A new adapter on each load, so a local refresh rebuilds the whole list with no
            // animation.
            localDocAdapter = new LocalDocAdapter(this, localDocs, this, false, keyword);
            recyclerView.setAdapter(localDocAdapter);
            localDocAdapter.setEndReached(false);
        }
    }

    private void showRenameDialog() {
        // The title word and the prefilled name come from the selected row. When selectedIndex is
        // out of range, the generic label is used and the field starts empty.
        String handleTitle;
        String nameStr = "";
        if (isCloud) {
            if (selectedIndex > -1 && selectedIndex < cloudDocs.size()) {
                handleTitle = DocPaths.docTitle(cloudDocs.get(selectedIndex).getType());
                nameStr = cloudDocs.get(selectedIndex).getName();
            } else {
                handleTitle = "文档";
            }
        } else {
            if (selectedIndex > -1 && selectedIndex < localDocs.size()) {
                handleTitle = DocPaths.docTitle(localDocs.get(selectedIndex).getState());
                nameStr = localDocs.get(selectedIndex).getName();
            } else {
                handleTitle = "文档";
            }
        }
        // Copied into an effectively final local so the inner listener can read it.
        String finalHandleTitle = handleTitle;
        popupView = new XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .dismissOnTouchOutside(false)
                .asInputConfirm(handleTitle + "名称", null, nameStr, "请输入" + handleTitle + "名称", new OnInputConfirmListener() {
                    //确定按钮的回调
                    @Override
                    public void onConfirm(String name) {
                        // A name that is empty or only spaces keeps the dialog open and shows a
                        // prompt. Any other input closes the dialog after the rename is attempted.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())) {
                            if (isCloud) {
                                if (selectedIndex < 0 || selectedIndex >= cloudDocs.size()) {
                                    ToastUtils.show(SearchDocListsActivity.this, "保存失败，请重试！");
                                } else if (cloudDocs.get(selectedIndex).getId() > 0) {
                                    headers = new HashMap<>();
                                    headers.put("id", cloudDocs.get(selectedIndex).getId() + "");
                                    headers.put("name", name);
                                    Call<UpdateDocBean> call = ((ApiAskService) apiService).updateDoc(headers);
                                    request(call, 1);
                                } else {
                                    renameCloudDoc(cloudDocs.get(selectedIndex).getK(), name);
                                }
                            } else if (selectedIndex < 0 || selectedIndex >= localDocs.size()) {
                                ToastUtils.show(SearchDocListsActivity.this, "保存失败，请重试！");
                            } else {
                                // The file path is the type's directory, then the record's
                                // getPath() as a subfolder, then the name plus an extension. The
                                // extension comes from the info record's summary when set,
                                // otherwise the type's default.
                                String pathStr = DocPaths.docDirectory(SearchDocListsActivity.this, localDocs.get(selectedIndex).getState())
                                        + localDocs.get(selectedIndex).getPath() + "/";
                                NorsavioLocalDocInfo norsavioLocalDocInfo = DocDbManager.getInstance(SearchDocListsActivity.this).findLocalDocInfo(localDocs.get(selectedIndex).getId());
                                String newPathFile = pathStr + name + (norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getSummary()) ?
                                        "." + norsavioLocalDocInfo.getSummary() : DocPaths.docExtension(localDocs.get(selectedIndex).getState()));
                                String oldPathFile = pathStr + localDocs.get(selectedIndex).getName() + (norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getSummary()) ?
                                        "." + norsavioLocalDocInfo.getSummary() : DocPaths.docExtension(localDocs.get(selectedIndex).getState()));
                                // An existing file at a different target name is deleted before
                                // the rename.
                                if (!newPathFile.equals(oldPathFile) && FileUtils2.isExistingFile(newPathFile)) {
                                    FileUtils2.deleteRecursively(newPathFile);
                                }
                                // With no file on disk, only the record is renamed. Otherwise the
                                // record changes only when the name is unchanged or the file move
                                // succeeds, so a failed move renames nothing and posts no event.
                                if (!FileUtils2.isExistingFile(oldPathFile)) {
                                    DocDbManager.getInstance(SearchDocListsActivity.this).renameLocalDoc(localDocs.get(selectedIndex).getId(), name);
                                    // The UPDATE event comes back through the subscriber and moves
                                    // the row to the top with its new name.
                                    postDocEvent(localDocs.get(selectedIndex).getPath(), DocEvent.DocSource.LOCAL, DocEvent.DocAction.UPDATE);
                                } else if (newPathFile.equals(oldPathFile) || FileUtils2.moveFile(oldPathFile, newPathFile)) {
                                    DocDbManager.getInstance(SearchDocListsActivity.this).renameLocalDoc(localDocs.get(selectedIndex).getId(), name);
                                    postDocEvent(localDocs.get(selectedIndex).getPath(), DocEvent.DocSource.LOCAL, DocEvent.DocAction.UPDATE);
                                }
                            }
                            popupView.dismiss();
                        } else {
                            ToastUtils.show(SearchDocListsActivity.this, "请输入" + finalHandleTitle + "名称");
                        }
                    }
                }, new OnCancelListener() {
                    //取消按钮的回调
                    @Override
                    public void onCancel() {
                    }
                }, 0, 30)
                .show();
    }

    //分享文章
    private void shareDoc() {
        //判断是否开通会员
        UserVipBean vipBean = VipUtils.getActiveVip();
        // Sharing needs an active membership. Without one, the prompt texts are reset to their
        // defaults before the member prompt opens.
        if (vipBean == null) {
            nonMemberTitle = "非会员提醒";
            nonMemberTip = "此功能会员用户独享使用";
            nonMemberDesc = "";
            joinMemberText = "加入会员";
            //显示提示
            showVipTips();
            return;
        }
        String docPath = "";
        if (isCloud) {
            if (selectedIndex > -1 && selectedIndex < cloudDocs.size()) {
                NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(cloudDocs.get(selectedIndex).getK());
                // An unsynced doc gets a prompt whose confirm code 20005 opens it in its editor
                // through onDialogConfirm().
                if (!docRecord.getStarred()) {
                    showConfirmDialog("操作提醒", "当前" + DocPaths.docTitle(cloudDocs.get(selectedIndex).getType()) + "未保存，请先保存！",
                            "取消", "查看", Color.parseColor("#282828"), 20005);
                    return;
                }
                // Cloud file path: the type directory, then the doc key as a subfolder, then the
                // name and the type's extension.
                docPath = DocPaths.docDirectory(this, cloudDocs.get(selectedIndex).getType()) +
                        cloudDocs.get(selectedIndex).getK() + "/" + cloudDocs.get(selectedIndex).getName() +
                        DocPaths.docExtension(cloudDocs.get(selectedIndex).getType());
                // If the record flag is off or the file is missing, the doc is opened with isShare
                // set instead of being shared here.
                if (!docRecord.getHidden() || !FileUtils2.isExistingFile(docPath)) {//未生成文档
                    openCloudDoc(cloudDocs.get(selectedIndex), true);
                    return;
                }
            }
        } else {
            if (selectedIndex > -1 && selectedIndex < localDocs.size()) {
                if (!localDocs.get(selectedIndex).getDeleted()) {
                    showConfirmDialog("操作提醒", "当前" + DocPaths.docTitle(localDocs.get(selectedIndex).getState()) + "未保存，请先保存！",
                            "取消", "查看", Color.parseColor("#282828"), 20005);
                    return;
                }
                docPath = DocPaths.docDirectory(this, localDocs.get(selectedIndex).getState())
                        + localDocs.get(selectedIndex).getPath() + "/" + localDocs.get(selectedIndex).getName();
                NorsavioLocalDocInfo norsavioLocalDocInfo = DocDbManager.getInstance(this).findLocalDocInfo(localDocs.get(selectedIndex).getId());
                docPath += norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getSummary()) ?
                        "." + norsavioLocalDocInfo.getSummary() : DocPaths.docExtension(localDocs.get(selectedIndex).getState());
                // For local docs, getDirty() plays the part that getHidden() plays for cloud docs
                // above.
                if (!localDocs.get(selectedIndex).getDirty() || !FileUtils2.isExistingFile(docPath)) {
                    openLocalDoc(localDocs.get(selectedIndex), true);
                    return;
                }
            }
        }
        //分享弹出框
        if (!TextUtils.isEmpty(docPath)) {
            shareDocView.setFilePath(docPath);
            new XPopup.Builder(this)
                    .asCustom(shareDocView)
                    .show();
        }
    }

    //打开云端文档
    private void openCloudDoc(DocBean docBean, boolean isShare) {
        if (docBean == null) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(docBean.getK());
        if (docRecord == null) {
            return;
        }
        intent = null;
        // The type picks the editor: 1 and 5 share one, 4 also gets a theme color, and any type
        // not listed, such as 8, opens nothing.
        switch (docBean.getType()) {
            case 1:
                intent = new Intent(this, MarkEditActivity.class);
                break;
            case 5:
                intent = new Intent(this, MarkEditActivity.class);
                break;
            case 3:
                intent = new Intent(this, SlideEditorActivity.class);
                break;
            case 4:
                intent = new Intent(this, SheetEditActivity.class);
                intent.putExtra("themeColor", "#1fbb7d");
                break;
            case 7:
                intent = new Intent(this, GenerateActivity.class);
                break;
        }
        if (intent != null) {
            // Editors receive the local database id, which is why a doc without a record is not
            // opened.
            intent.putExtra("docId", docRecord.getId());
            if (isShare) {
                intent.putExtra("isShare", isShare);
            }
            startIntent(intent);
        }
    }

    //根据key找本地文章
    private int indexOfLocalDoc(String key) {
        int idx = -1;
        if (localDocs == null || localDocs.size() == 0) {
            return idx;
        }
        for (int i = 0; i < localDocs.size(); i++) {
            // Local events use the doc's getPath() as their key, as every postDocEvent() call for
            // local docs in this class does.
            if (localDocs.get(i) != null && localDocs.get(i).getPath().equals(key)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    //打开本地文档
    private void openLocalDoc(NorsavioLocalDoc localDoc, boolean isShare) {
        if (localDoc == null) {
            return;
        }
        intent = null;
        NorsavioLocalDocInfo norsavioLocalDocInfo = DocDbManager.getInstance(this)
                .findLocalDocInfo(localDoc.getId());
        // The info record's visible flag chooses between the two viewers; with no info record, the
        // second viewer is used.
        if (norsavioLocalDocInfo != null && norsavioLocalDocInfo.getVisible()) {
            intent = new Intent(this, KdocActivity.class);
        } else {
            intent = new Intent(this, KdocHandleActivity.class);
        }
        if (intent != null) {
            intent.putExtra("docId", localDoc.getId());
            if (isShare) {
                intent.putExtra("isShare", isShare);
            }
            startIntent(intent);
        }
    }

    //更新文档
    private void updateDocItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        message = new Message();
        message.what = 20002;
        int idx = -1;
        if (isCloud) {
            NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(key);
            // A cloud row is updated only while the record's folder, held in getPageCount(), is
            // still the one shown; otherwise the event changes nothing here.
            if (docRecord == null || docRecord.getPageCount() != folderId) return;
            message.obj = toDocBean(docRecord);
            idx = indexOfCloudDoc(key);
        } else {
            NorsavioLocalDoc localDoc = DocDbManager.getInstance(this).findLocalDocByKey(key);
            if (localDoc == null || localDoc.getFolderId() != folderId) return;
            message.obj = localDoc;
            idx = indexOfLocalDoc(key);
        }
        // Rows that are not in the current list, such as rows on pages not yet loaded, are ignored
        // and not added.
        if (idx > -1) {
            message.arg1 = idx;
            handler.sendMessage(message);
        }
    }

    //移除文档
    private void removeDocItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        message = new Message();
        message.what = 20004;
        int idx = -1;
        if (isCloud) {
            idx = indexOfCloudDoc(key);
        } else {
            idx = indexOfLocalDoc(key);
        }
        // A key not found in the current list sends no message.
        if (idx > -1) {
            message.arg1 = idx;
            handler.sendMessage(message);
        }
    }

    //发送文档事件
    private void postDocEvent(String path, DocEvent.DocSource docSource, DocEvent.DocAction action) {
        // EventBus delivers the event to every registered subscriber, this activity included.
        DocEvent event = new DocEvent();
        event.setKey(path);
        event.setStorage(docSource);
        event.setAction(action);
        EventBus.getDefault().post(event);
    }

    //重命名
    private void renameCloudDoc(String docK, String newPath) {
        // Renames the doc's file, then the record, then posts UPDATE. newPath is the new name,
        // used both as the file stem and as the record name.
        if (TextUtils.isEmpty(docK)) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(docK);
        if (docRecord != null) {
            String pathStr = DocPaths.docDirectory(SearchDocListsActivity.this, docRecord.getState()) + docK + "/";
            String newPathFile = pathStr + newPath + DocPaths.docExtension(docRecord.getState());
            String oldPathFile = pathStr + docRecord.getPath() + DocPaths.docExtension(docRecord.getState());
            // A different file that already holds the new name is removed so the move can take its
            // place.
            if (!newPathFile.equals(oldPathFile) && FileUtils2.isExistingFile(newPathFile)) {
                FileUtils2.deleteRecursively(newPathFile);
            }
            // A missing old file leaves nothing on disk to move, so only the record is renamed.
            if (!FileUtils2.isExistingFile(oldPathFile)) {
                DocDbManager.getInstance(SearchDocListsActivity.this).renameDoc(docRecord.getId(), newPath);
                postDocEvent(docK, DocEvent.DocSource.CLOUD, DocEvent.DocAction.UPDATE);
            } else if (newPathFile.equals(oldPathFile) || FileUtils2.moveFile(oldPathFile, newPathFile)) {
                DocDbManager.getInstance(SearchDocListsActivity.this).renameDoc(docRecord.getId(), newPath);
                postDocEvent(docK, DocEvent.DocSource.CLOUD, DocEvent.DocAction.UPDATE);
            } else {
                ToastUtils.show(this, "保存失败，请重试！");
                return;
            }
        }
        // The success toast shows even when no record was found; a failed file rename shows the
        // failure toast instead.
        ToastUtils.show(this, "保存成功");
    }

    //删除云端文件
    private void deleteCloudDoc(String docK) {
        // Moves the record into folder 0, the same target the local delete uses, then posts DEL so
        // the row is removed through the subscriber. The event is posted even when there is no
        // record.
        if (TextUtils.isEmpty(docK)) {
            return;
        }
        NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(docK);
        if (docRecord != null) {
            DocDbManager.getInstance(this).moveDocToFolder(docRecord.getId(), 0L);
        }
        postDocEvent(docK, DocEvent.DocSource.CLOUD, DocEvent.DocAction.DEL);
        ToastUtils.show(this, "删除成功");
    }

    //根据key找云端文章
    private int indexOfCloudDoc(String key) {
        // Cloud events use the doc key, so rows are matched on getK() and the first match wins.
        int idx = -1;
        if (cloudDocs == null || cloudDocs.size() == 0) {
            return idx;
        }
        for (int i = 0; i < cloudDocs.size(); i++) {
            if (cloudDocs.get(i) != null && cloudDocs.get(i).getK().equals(key)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row tap opens the doc; the More button opens the action sheet for that row.
        if (view.getId() == R.id.rlDocItem) {//打开文档
            if (isCloud) {
                if (cloudDocs == null || cloudDocs.size() == 0 || position < 0 || position >= cloudDocs.size()) {
                    return;
                }
                openCloudDoc(cloudDocs.get(position), false);
            } else {
                if (localDocs == null || localDocs.size() == 0 || position < 0 || position >= localDocs.size()) {
                    return;
                }
                openLocalDoc(localDocs.get(position), false);
            }
        } else if (view.getId() == R.id.ibtnMore) {//更多操作
            if (isCloud) {
                if (cloudDocs == null || cloudDocs.size() == 0 || position < 0 || position >= cloudDocs.size()) {
                    return;
                }
                bottomHandleList.setHandleTitle(cloudDocs.get(position).getName());
                // Types 7 and 8, and every local row, get the folder action list; other cloud
                // types get the document list.
                if (cloudDocs.get(position).getType() == 7 || cloudDocs.get(position).getType() == 8) {
                    bottomHandleList.setHandleList(DateFormats.FOLDER_HANDLE_LIST);
                } else {
                    bottomHandleList.setHandleList(DateFormats.DOC_HANDLE_LIST);
                }
            } else {
                if (localDocs == null || localDocs.size() == 0 || position < 0 || position >= localDocs.size()) {
                    return;
                }
                bottomHandleList.setHandleTitle(localDocs.get(position).getName());
                bottomHandleList.setHandleList(DateFormats.FOLDER_HANDLE_LIST);
            }
            // Stored before the sheet opens, because onItemSelected() and the dialogs read it
            // afterwards.
            selectedIndex = position;
            new XPopup.Builder(this)
                    .isDestroyOnDismiss(true)
                    .asCustom(bottomHandleList)
                    .show();
        }
    }

    //打开文件操作
    @Override
    public void onItemSelected(int position) {
        // Handles the sheet choice for the row in selectedIndex: 1 share, 2 move, 3 rename, 4
        // history, 5 delete.
        switch (position) {
            case 1://分享
                shareDoc();
                break;
            case 2://移至文件夹
                intent = new Intent(this, FolderManagerActivity.class);
                intent.putExtra("isCloud", isCloud);
                if (isCloud) {
                    if (selectedIndex >= 0 && selectedIndex < cloudDocs.size()) {
                        NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(cloudDocs.get(selectedIndex).getK());
                        if (docRecord != null) {
                            intent.putExtra("docId", docRecord.getId());
                        }
                    }
                } else {
                    if (selectedIndex > -1 && selectedIndex < localDocs.size()) {
                        intent.putExtra("docId", localDocs.get(selectedIndex).getId());
                    }
                }
                // The folder screen opens only when a database id was found for the selected row.
                if (intent.hasExtra("docId")) {
                    startIntent(intent);
                }
                break;
            case 3://重命名
                showRenameDialog();
                break;
            case 4://历史记录
                // History is offered only in cloud mode.
                if (isCloud) {
                    openHistory();
                }
                break;
            case 5://删除
                if (isCloud) {
                    if (selectedIndex >= 0 && selectedIndex < cloudDocs.size()) {
                        // Here 20004 is a dialog code handled in onDialogConfirm(). It is separate
                        // from the Handler message with the same number.
                        showConfirmDialog("删除提醒",
                                "确定要删除此" + DocPaths.docTitle(cloudDocs.get(selectedIndex).getType()) + "？",
                                "取消", "删除", Color.parseColor("#fd3456"), 20004);
                    }
                } else {
                    if (selectedIndex > -1 && selectedIndex < localDocs.size()) {
                        showConfirmDialog("删除提醒",
                                "确定要删除此" + DocPaths.docTitle(localDocs.get(selectedIndex).getState()) + "？",
                                "取消", "删除", Color.parseColor("#fd3456"), 20004);
                    }
                }
                break;
        }
    }

    //开通会员
    @Override
    public void onBuyClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onJoinVipClick() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "SD");
        startIntent(intent);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        // 20005 comes from the unsaved prompt in shareDoc() and opens the doc for editing; 20004
        // comes from the delete prompt.
        if (requestCode == 20005) {
            if (isCloud) {
                if (selectedIndex > -1 && selectedIndex < cloudDocs.size()) {
                    openCloudDoc(cloudDocs.get(selectedIndex), false);
                }
            } else {
                if (selectedIndex > -1 && selectedIndex < localDocs.size()) {
                    openLocalDoc(localDocs.get(selectedIndex), false);
                }
            }
        } else if (requestCode == 20004) {
            if (isCloud) {
                if (selectedIndex >= 0 && selectedIndex < cloudDocs.size()) {
                    // A server-backed row is deleted on the server, and the reply reaches
                    // deleteCloudDoc() through message 20008. A local-only row is deleted at once.
                    if (cloudDocs.get(selectedIndex).getId() > 0) {
                        headers = new HashMap<>();
                        headers.put("id", cloudDocs.get(selectedIndex).getId() + "");
                        // The server folderId is 0 when the shown folder id is positive, and -1
                        // otherwise.
                        headers.put("folderId", folderId > 0 ? "0" : "-1");
                        Call<DeleteDocBean> call = ((ApiAskService) apiService).deleteDoc(headers);
                        request(call, 1);
                    } else {
                        deleteCloudDoc(cloudDocs.get(selectedIndex).getK());
                    }
                }
            } else {
                if (selectedIndex > -1 && selectedIndex < localDocs.size()) {
                    // A local delete moves the record to folder 0 and posts DEL only when the move
                    // returns a record.
                    NorsavioLocalDoc norsavioLocalDoc = DocDbManager.getInstance(this).moveLocalDocToFolder(localDocs.get(selectedIndex).getId(), 0L);
                    if (norsavioLocalDoc != null) {
                        postDocEvent(localDocs.get(selectedIndex).getPath(), DocEvent.DocSource.LOCAL, DocEvent.DocAction.DEL);
                    }
                }
            }
        }
    }

    public void onEmptyAction() {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onRefresh() {
        // Reloads with the same type argument as initData().
        loadDocs(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in open().
        EventBus.getDefault().unregister(this);
    }

    //打开历史记录
    private void openHistory() {
        if (selectedIndex >= 0 && selectedIndex < cloudDocs.size()) {
            int templateType = cloudDocs.get(selectedIndex).getType();
            // History opens only for types 1, 5, 3 and 4, and only when the doc has a database
            // record.
            if (templateType == 1 || templateType == 5 || templateType == 3 || templateType == 4) {
                NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocByKey(cloudDocs.get(selectedIndex).getK());
                if (docRecord != null) {
                    intent = new Intent(this, HistoryDocActivity.class);
                    intent.putExtra("docId", docRecord.getId());
                    ArrayList<String> labelColor = new ArrayList<>();
                    labelColor.add("#007AFF");
                    labelColor.add("#76aafa");
                    intent.putStringArrayListExtra("schemeColors", labelColor);
                    // The icon and the editor class are resolved from the doc type and passed
                    // along with the record id.
                    intent.putExtra("iconRes", ResourceIdResolver.getResourceId(cloudDocs.get(selectedIndex).getType()));
                    intent.putExtra("editClass", ActivityClassResolver.getActivityClassName(cloudDocs.get(selectedIndex).getType()));
                    intent.putExtra("themeColor", "#1fbb7d");
                    startIntent(intent);
                }
            }
        }
    }

    //显示非会员提示
    private void showVipTips() {
        // The current prompt texts are applied and the buy button is hidden before each showing.
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(nonMemberTitle, nonMemberTip, nonMemberDesc, joinMemberText);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }
}

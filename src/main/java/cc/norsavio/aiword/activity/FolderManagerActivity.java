/*
 * Lists document folders for browsing, managing or choosing where to move a document, and merges
 * the server's folder list with folders kept in the local database. Every server call goes through
 * request(). onResponse turns each successful body into a handler message whose what code picks
 * the branch, so list, create, rename, delete and document-move results are all applied on the
 * handler's thread. The shared folders list and the selectedPosition field link dialogs to
 * results: a click or menu choice records the position, and the later confirm and result branches
 * read and edit that same row. docId, isCloud and isShow are read from the intent in open() and
 * choose between moving one document and browsing folders.
 */
package cc.norsavio.aiword.activity;

import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.adapter.FolderAdapter;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import common.DateFormats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.db.NorsavioDoc;
import app.db.NorsavioFolder;
import app.db.NorsavioLocalDoc;

import retrofit2.Response;

import app.sync.DocEvent;

import org.greenrobot.eventbus.EventBus;

import com.lxj.xpopup.XPopup;

public class FolderManagerActivity extends BaseActivity implements ActivityCallbacks, BottomHandleListView.OnBottomHandleListener {
    /**
     * Show mode, from the intent: the adapter works as a selection list, no recycle bin row is
     * added, and the title bar gets no create icon.
     */
    private boolean isShow = false;
    /**
     * Whether docId refers to a cloud document record (NorsavioDoc) rather than a local file
     * record (NorsavioLocalDoc); when true, local-only folders are not merged into the list.
     */
    private boolean isCloud;
    /**
     * Row the user last clicked or opened the menu for. The confirm, rename, delete and move
     * branches all act on this row, so it must still index the same folder when their results
     * arrive.
     */
    private int selectedPosition;
    /**
     * Position that new and renamed rows go to. The value 1 keeps them just below the header;
     * removeLocalFolderEntry drops it to 0 when the row it removes sat at index 0.
     */
    private int insertIndex = 1;
    /**
     * Document being moved; any value above 0 puts the screen in move mode, and 0 means browsing.
     */
    private long docId;
    private RecyclerView recyclerView;
    private BottomHandleListView bottomHandleListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BasePopupView popupView;
    private FolderAdapter adapter;
    private EmptyView emptyView;
    private List<FolderBean> folders;
    /**
     * Snapshot of local folder records taken just before each list request; it is merged into the
     * list when the result arrives.
     */
    private List<NorsavioFolder> localFolders;
    /**
     * Reset after every create result and whenever the name dialog opens.
     */
    private Boolean openDocsAfterCreate = false;//true 创建成功后跳转到文档列表页

    private FolderListsBean folderListsResult;
    private FolderCreateBean createResult;
    private FolderUpdateBean updateResult;
    private FolderDeleteBean deleteResult;
    private UpdateDocBean updateDocResult;
    private Message message;
    /**
     * Bound to the looper of the thread that creates the activity; onResponse sends every result
     * here so the list and views are changed on that thread.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The what codes are set in onResponse from the type of the response body.
            switch (msg.what) {
                // Folder list result: rebuild the list from scratch, header first, then server
                // folders, then local-only ones, then (when browsing) the recycle bin.
                case 20001: {
                    folders.clear();
                    // Move and show modes use the selecting header; plain browsing uses the normal
                    // one.
                    if (docId > 0 || isShow) {
                        folders.add(DateFormats.folderHeaderSelect);
                    } else {
                        folders.add(DateFormats.folderHeader);
                    }
                    folderListsResult = (FolderListsBean) msg.obj;
                    if (folderListsResult != null) {
                        // A non-zero state code keeps only the header, plus the bin row added
                        // below, and drops server and local folders alike.
                        if (folderListsResult.getStateCode() == 0) {
                            if (folderListsResult.getData() != null) {
                                // Local ids are bound before the rows are added, so each server
                                // row already carries the localId that later clicks and deletes
                                // use.
                                bindLocalIds(folderListsResult.getData());

                                folders.addAll(folderListsResult.getData());
                            }
                            // 合并仅存在于本地的文件夹
                            if (!isCloud) mergeLocalFolderList();
                            // 移动文档时，移除文档当前所在的文件夹
                            if (docId > 0) removeLocalFolderEntry();
                        }
                    }
                    // Browsing ends with the recycle bin, which FolderDocsActivity opens as folder 0.
                    if (docId <= 0 && !isShow) folders.add(DateFormats.folderBin);
                    if (folders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The list was rebuilt, so a full data change is reported rather than item
                    // changes.
                    adapter.notifyDataSetChanged();
                    // Stops the spinner of a pull-to-refresh, which posted this load after 500 ms.
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
                // Create result. Matching by name only (passing -1 turns off the id test) tells a
                // brand-new folder apart from a local-only row that was just pushed to the server.
                case 20002: {
                    createResult = (FolderCreateBean) msg.obj;
                    if (createResult != null) {
                        if (createResult.getStateCode() == 0) {
                            if (createResult.getData() != null) {
                                int positionOfName = indexOfFolder(createResult.getData().getName(), -1);
                                // No row has this name, so the folder is new: a local record is
                                // made with the server id and the row is inserted at insertIndex.
                                if (positionOfName < 0) {
                                    ToastUtils.show(FolderManagerActivity.this,"创建成功");
                                    recyclerView.scrollToPosition(0);
                                    // 插入本地文档夹
                                    NorsavioFolder folder = DocDbManager.getInstance(FolderManagerActivity.this)
                                            .createFolder(createResult.getData().getName(), createResult.getData().getId(),
                                                    DateUtils.parseTime(createResult.getData().getCreateTime()));
                                    // If no local record comes back, the row keeps no local id.
                                    if (folder != null)
                                        createResult.getData().setLocalId(folder.getId());
                                    folders.add(insertIndex, createResult.getData());
                                    adapter.notifyItemInserted(insertIndex);
                                } else {
                                    // 绑定 id
                                    DocDbManager.getInstance(FolderManagerActivity.this)
                                            .updateFolderCloudId(folders.get(positionOfName).getLocalId(), createResult.getData().getId());
                                    folders.get(positionOfName).setId(createResult.getData().getId());
                                    // Set when a local-only row is clicked in onItemClick; the
                                    // folder opens only once it has a server id.
                                    if (openDocsAfterCreate) {
                                        intent = new Intent(FolderManagerActivity.this, FolderDocsActivity.class);
                                        intent.putExtra("folderId", folders.get(positionOfName).getLocalId());
                                        intent.putExtra("isShow", isShow);
                                        launchForResult(intent);
                                    }
                                }
                            }
                            // Positions after the inserted row shift, so all rows are rebound.
                            adapter.notifyItemRangeChanged(0, folders.size());
                            if (folders.size() > 0) emptyView.setVisibility(View.GONE);
                        } else ToastUtils.show(FolderManagerActivity.this,"创建失败，请重试！");
                    }
                    // Cleared on every create result, successful or not, so a later create from
                    // the dialog does not open the folder.
                    openDocsAfterCreate = false;
                }
                break;
                // Rename result. The local record takes the new name, and the row moves to
                // insertIndex so the latest change shows near the top.
                case 20003: {
                    updateResult = (FolderUpdateBean) msg.obj;
                    if (updateResult != null) {
                        if (updateResult.getStateCode() == 0) {
                            ToastUtils.show(FolderManagerActivity.this,"保存成功");
                            if (updateResult.getData() != null) {
                                DocDbManager.getInstance(FolderManagerActivity.this)
                                        .renameFolder(folders.get(selectedPosition).getLocalId(), updateResult.getData().getName());
                                if (selectedPosition == insertIndex) {
                                    folders.get(selectedPosition).setName(updateResult.getData().getName());
                                    folders.get(selectedPosition).setUpdateTime(updateResult.getData().getUpdateTime());
                                } else {
                                    FolderBean removedBeam = folders.remove(selectedPosition);
                                    removedBeam.setName(updateResult.getData().getName());
                                    removedBeam.setUpdateTime(updateResult.getData().getUpdateTime());
                                    folders.add(insertIndex, removedBeam);
                                    adapter.notifyItemMoved(selectedPosition, insertIndex);
                                }
                                adapter.notifyItemRangeChanged(0, folders.size());
                                recyclerView.scrollToPosition(0);
                            }
                        } else ToastUtils.show(FolderManagerActivity.this,"保存失败，请重试！");
                    }
                }
                break;
                // Delete result. The local record goes through deleteFolderIfEmpty, and the row at
                // selectedPosition leaves the list.
                case 20004: {
                    deleteResult = (FolderDeleteBean) msg.obj;
                    if (deleteResult != null) {
                        if (deleteResult.getStateCode() == 0) {
                            ToastUtils.show(FolderManagerActivity.this,"删除成功");
                            // 删除本地文档夹
                            DocDbManager.getInstance(FolderManagerActivity.this)
                                    .deleteFolderIfEmpty(folders.get(selectedPosition).getLocalId());
                            folders.remove(selectedPosition);
                            adapter.notifyItemRemoved(selectedPosition);
                            adapter.notifyItemRangeChanged(0, folders.size());
                            if (folders.size() == 0) emptyView.setVisibility(View.VISIBLE);
                        } else ToastUtils.show(FolderManagerActivity.this,"删除失败，请重试！");
                    }
                }
                break;
                // The server side of moving a cloud document succeeded; the local record follows,
                // and getK() of the response is the key sent in the events.
                case 20005: {
                    updateDocResult = (UpdateDocBean) msg.obj;
                    if (updateDocResult != null) {
                        if (updateDocResult.getStateCode() == 0) {
                            if (updateDocResult.getData() != null) {
                                moveDocumentToCloud(updateDocResult.getData().getK());
                            }
                        } else ToastUtils.show(FolderManagerActivity.this,"移动失败，请重试！");
                    }
                }
                break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_folder_manager);
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerFolders);
        emptyView = findViewById(R.id.emptyView);
        bottomHandleListView = new BottomHandleListView(this);
    }

    @Override
    public void initData() {
        folders = new ArrayList<>();
        // The last argument puts the adapter in selection mode. It reads docId and isShow, which
        // open() fills from the intent, so open() must run before this.
        adapter = new FolderAdapter(this, folders, this, docId > 0 || isShow);
        recyclerView.setAdapter(adapter);
        // The first load uses the same type as onRefresh; the pull-to-refresh path uses 0.
        loadFolders(2);
        bottomHandleListView.setHandleList(DateFormats.folderHandles);
    }

    @Override
    public void open() {
        docId = getIntent().getLongExtra("docId", 0);
        isCloud = getIntent().getBooleanExtra("isCloud", false);
        isShow = getIntent().getBooleanExtra("isShow", false);
        // 按打开方式设置标题：移动文档、管理或普通浏览
        if (docId > 0) {
            setAppTitle(getString(R.string.folder_move));
        } else {
            if (isShow) {
                setAppTitle(getString(R.string.folder_show));
            } else {
                setAppTitle(getString(R.string.folder_manager));
            }
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The end offset is 42 dp converted to pixels plus 20 * 6 = 120 more pixels, so the
        // spinner appears below the top of the screen.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) DensityUtils.dp2px(this, 42) + 20 * 6);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press),
                ContextCompat.getColor(this, R.color.theme_blue_pressed));
        if (!isShow) titleView.setIconAppMore(R.mipmap.icon_create_dark);
    }

    @Override
    public void bindListeners() {
        bottomHandleListView.setOnBottomHandleListener(this);
        // The 500 ms delay runs on the handler, and the load then uses type 0.
        swipeRefreshLayout.setOnRefreshListener(() -> handler.postDelayed(() -> loadFolders(0), 500));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * localFolders is read before the request, so the merge uses the database as it was when the
     * list was requested.
     */
    private void loadFolders(int type) {
        localFolders = DocDbManager.getInstance(this).listFolders(false);
        request(((ApiAskService) apiService).getFolderLists(), type);
    }

    /**
     * 查找对应的文档夹位置
     *
     * @return -1 表示不存在
     */
    private int indexOfFolder(String folderName, long folderId) {
        // A row matches by an equal non-empty name, or by an equal id where ids of 1 or less never
        // match; callers pass -1 to match by name only. Example: for rows [header, 'A' id 7, 'B'
        // id -1], name 'B' with id -1 returns 2.
        if (folders == null || folders.size() == 0) return -1;
        for (int i = 0, size = folders.size(); i < size; i++) {
            if (folders.get(i) != null) {
                if ((!TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(folders.get(i).getName())
                        && folders.get(i).getName().equals(folderName))
                        || (folderId > 1 && folders.get(i).getId() > 1 && folders.get(i).getId() == folderId)
                ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs once a move is confirmed (code 20005). A cloud document with a positive getLastPage()
     * value is moved on the server first and finished in the 20005 result branch; a cloud document
     * without it, or a local file, is moved in the database straight away.
     */
    private void moveDocument() {
        if (docId > 0) {
            if (isCloud) {
                NorsavioDoc cloudDoc = DocDbManager.getInstance(this).findDocById(docId);
                if (cloudDoc != null) {
                    if (cloudDoc.getLastPage() != null && cloudDoc.getLastPage() > 0) {
                        headers = new HashMap<>();
                        headers.put("id", "" + cloudDoc.getLastPage());
                        // Apart from the header, rows in cloud move mode come only from the
                        // server, because the merge is skipped when isCloud is set, so this is a
                        // server folder id.
                        headers.put("folderId", "" + folders.get(selectedPosition).getId());
                        request(((ApiAskService) apiService).updateDoc(headers), 1);
                    } else {
                        moveDocumentToCloud(cloudDoc.getName());
                    }
                }
            } else {
                NorsavioLocalDoc localDoc = DocDbManager.getInstance(this).findLocalDocById(docId);
                if (localDoc != null) {
                    // 更新本地文档所在的文件夹
                    DocDbManager.getInstance(this).moveLocalDocToFolder(docId, folders.get(selectedPosition).getLocalId());
                    ToastUtils.show(FolderManagerActivity.this,"移动成功");
                    // Local files are identified to listeners by their path.
                    notifyMoveFinished(localDoc.getPath(), DocEvent.DocSource.LOCAL);
                }
            }
        }
    }

    /**
     * Tells listeners that the document moved, then 150 ms later sends an UPDATE event for the
     * same key and closes the screen; both events go through the default EventBus.
     */
    private void notifyMoveFinished(String identityKey, DocEvent.DocSource source) {
        DocEvent delEvent = new DocEvent();
        delEvent.setKey(identityKey);
        delEvent.setStorage(source);
        delEvent.setAction(DocEvent.DocAction.MOVE);
        EventBus.getDefault().post(delEvent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DocEvent event = new DocEvent();
                event.setKey(identityKey);
                event.setStorage(source);
                event.setAction(DocEvent.DocAction.UPDATE);
                EventBus.getDefault().post(event);
                finish();
            }
        }, 150);
    }

    /**
     * Shared final step of every cloud move: updates the local record, then sends events keyed by
     * docKey, which is either the response's key or the document name.
     */
    private void moveDocumentToCloud(String docKey) {
        DocDbManager.getInstance(this).moveDocToFolder(docId, folders.get(selectedPosition).getLocalId());
        ToastUtils.show(this, "移动成功");
        notifyMoveFinished(docKey, DocEvent.DocSource.CLOUD);
    }

    /**
     * In move mode, drops the row of the folder the document already sits in, so it cannot be
     * chosen as the target. Cloud documents take the folder id from getPageCount() and local files
     * from getFolderId(); the row is matched by local id.
     */
    private void removeLocalFolderEntry() {
        if (docId <= 0) return;
        NorsavioFolder localFolder = null;
        if (isCloud) {
            NorsavioDoc cloudDoc = DocDbManager.getInstance(this).findDocById(docId);
            if (cloudDoc != null) {
                localFolder = DocDbManager.getInstance(this).findFolderById(cloudDoc.getPageCount());
            }
        } else {
            NorsavioLocalDoc localDoc = DocDbManager.getInstance(this).findLocalDocById(docId);
            if (localDoc != null) {
                localFolder = DocDbManager.getInstance(this).findFolderById(localDoc.getFolderId());
            }
        }
        if (localFolder == null) return;
        for (int i = 0, size = folders.size(); i < size; i++) {
            if (folders.get(i) != null && folders.get(i).getLocalId() == localFolder.getId().longValue()) {
                // Removing index 0 leaves the next row at 0, so new rows go there instead of at 1.
                if (i == 0) insertIndex = 0;
                // 文档当前所在的文件夹不显示
                folders.remove(i);
                // Only the first matching row is removed.
                break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the current list are ignored, so stale adapter positions do nothing.
        if (folders != null && folders.size() != 0 && position >= 0 && position < folders.size()) {
            selectedPosition = position;
            if (view.getId() == R.id.rlFolder) {
                if (docId > 0) {//移动文档
                    showConfirmDialog("操作提醒", "确定要移动到此文件下？", "取消", "确定", Color.parseColor("#282828"),
                            20005);
                } else {
                    // An id below 0 marks a local-only row from mergeLocalFolderList. It is
                    // created on the server first and opened by the 20002 branch once it has an
                    // id; rows with a local id of 1 or less are not acted on.
                    if (folders.get(position).getId() < 0) {
                        if (folders.get(position).getLocalId() > 1) {
                            openDocsAfterCreate = true;
                            createFolder2(folders.get(position).getName());
                        }
                    } else {
                        // Rows with a server id open their documents, which are looked up by local
                        // id.
                        intent = new Intent(this, FolderDocsActivity.class);
                        intent.putExtra("folderId", folders.get(position).getLocalId());
                        intent.putExtra("isShow", isShow);
                        launchForResult(intent);
                    }
                }
            } else if (view.getId() == R.id.ibtnMore) {
                // The menu title shows the row's name, and the menu's choices come back through
                // onItemSelected.
                bottomHandleListView.setHandleTitle(folders.get(position).getName());
                new XPopup.Builder(this)
                        .isDestroyOnDismiss(true)
                        .asCustom(bottomHandleListView)
                        .show();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Makes sure each server folder has a local record: found first by cloud id, then by name
     * (binding the server id to it), or else newly created. A bound record whose name differs is
     * renamed to the server's name, and the record's id is then stored on the bean as localId.
     */
    private void bindLocalIds(List<FolderBean> folderLists) {
        if (folderLists == null || folderLists.size() == 0) return;
        for (FolderBean folderInfo : folderLists) {
            if (folderInfo == null) continue;
            NorsavioFolder folder = DocDbManager.getInstance(this).findFolderByCloudId(folderInfo.getId());
            if (folder == null) {
                NorsavioFolder sameNameFolder = DocDbManager.getInstance(this).findFolderByName(folderInfo.getName());
                if (sameNameFolder == null) {
                    folder = DocDbManager.getInstance(this).createFolder(folderInfo.getName(), folderInfo.getId(),
                            DateUtils.parseTime(folderInfo.getUpdateTime()));
                } else {
                    folder = DocDbManager.getInstance(this).updateFolderCloudId(sameNameFolder.getId(), folderInfo.getId());
                }
            } else {
                if (TextUtils.isEmpty(folder.getName())
                        || !folder.getName().equals(folderInfo.getName())) {
                    folder = DocDbManager.getInstance(this).renameFolder(folder.getId(), folderInfo.getName());
                }
            }
            // A null record leaves localId unset on that bean.
            if (folder != null) folderInfo.setLocalId(folder.getId());
        }
    }

    /**
     * Inserts each local folder as an id -1 row before the first row whose update time is older,
     * so newer folders come first. A local folder older than every row is added at the end. The header
     * row takes part in this comparison only if it has an update time.
     */
    private void mergeLocalFolderList() {
        // The 20001 branch adds the header before calling this, so folders is not empty when the
        // merge runs from there.
        if (folders == null || folders.size() == 0) return;
        if (localFolders == null || localFolders.size() == 0) return;
        for (NorsavioFolder localFolder : localFolders) {
            if (localFolder == null) continue;
            FolderBean folderInfo = new FolderBean();
            // The id -1 marks the row as local-only for onItemClick, the create branch and the
            // delete check.
            folderInfo.setId(-1L);
            folderInfo.setLocalId(localFolder.getId());
            folderInfo.setName(localFolder.getName());
            folderInfo.setCreateTime(DateUtils.formatTime(localFolder.getSortOrder()));
            folderInfo.setUpdateTime(DateUtils.formatTime(localFolder.getUpdateTime()));
            boolean added = false;
            // Example: after a header with no update time come rows with update times 300 and 200.
            // A local folder at 250 is inserted before the 200 row, at index 2; one at 100 is
            // appended.
            for (int i = 0, size = folders.size(); i < size; i++) {
                if (folders.get(i) != null && !TextUtils.isEmpty(folders.get(i).getUpdateTime()) &&
                        localFolder.getUpdateTime() > DateUtils.parseTime(folders.get(i).getUpdateTime())) {
                    folders.add(i, folderInfo);
                    added = true;
                    break;
                }
            }
            if (!added) folders.add(folderInfo);
        }
    }

    @Override
    public void onMoreClick() {
        // An empty name puts the dialog in create mode.
        showFolderNameDialog("");
    }

    @Override
    public void onItemSelected(int position) {
        // Menu position 1 renames and position 2 asks to delete; any other position does nothing.
        if (position == 1) {
            showFolderNameDialog(folders.get(selectedPosition).getName());
        } else if (position == 2) {
            showConfirmDialog("删除提醒", "确定要删除此文件？", "取消", "删除", Color.parseColor("#fd3456"),
                    20004);
        }
    }

    @Override
    public void onActivityResultData(ActivityResult result) {
        super.onActivityResultData(result);
        // Result code 10001 from a child screen is passed straight back to this screen's caller,
        // and then this screen closes; other results are ignored here.
        if(result != null && result.getResultCode() == 10001){
            Intent data = result.getData();
            if(data != null){
                setResult(10001, data);
                finish();
            }
        }
    }

    @Override
    public void onResponse(Response response, int type, Object data) {
        super.onResponse(response, type, data);
        // Only successful responses with a body reach the handler; a failure just stops the
        // refresh spinner and leaves the list as it was.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof FolderListsBean) {
                message.what = 20001;
            } else if (response.body() instanceof FolderCreateBean) {
                message.what = 20002;
            } else if (response.body() instanceof FolderUpdateBean) {
                message.what = 20003;
            } else if (response.body() instanceof FolderDeleteBean) {
                message.what = 20004;
            } else if (response.body() instanceof UpdateDocBean) {
                message.what = 20005;
            }
            handler.sendMessage(message);
        } else {
            handler.post(() -> swipeRefreshLayout.setRefreshing(false));
        }
    }

    @Override
    public void onDialogConfirm(int confirmCode) {
        // Deletion is refused while any local file is listed under the folder's local id, or, for
        // server folders, any cloud document.
        if (confirmCode == 20004) {
            List<NorsavioLocalDoc> localDocList = DocDbManager.getInstance(this)
                    .listLocalDocs(folders.get(selectedPosition).getLocalId(), null, null);
            if (localDocList != null && localDocList.size() > 0) {
                ToastUtils.show(FolderManagerActivity.this, "此文件含有文档，不可删除");
                return;
            }
            // Ids above 1 are server folders, deleted through the API and removed from the list in
            // the 20004 branch; local-only rows with a local id above 1 are removed at once,
            // without a server call.
            if (folders.get(selectedPosition).getId() > 1) {
                List<NorsavioDoc> cloudDocList = DocDbManager.getInstance(this)
                        .listDocs(folders.get(selectedPosition).getLocalId(), null, null);
                if (cloudDocList != null && cloudDocList.size() > 0) {
                    ToastUtils.show(FolderManagerActivity.this, "此文件含有文档，不可删除");
                    return;
                }
                deleteFolderRemote();
            } else if (folders.get(selectedPosition).getLocalId() > 1) {
                // 删除文件夹
                DocDbManager.getInstance(this).deleteFolderIfEmpty(folders.get(selectedPosition).getLocalId());
                folders.remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);
                adapter.notifyItemRangeChanged(0, folders.size());
            }
        } else if (confirmCode == 20005) {
            moveDocument();
        }
    }

    /**
     * Opens the name dialog: an empty name creates a folder, and a non-empty one renames the row
     * at selectedPosition.
     */
    private void showFolderNameDialog(String name) {
        // Clearing the flag first also makes dismissOnTouchOutside false, so touching outside does
        // not close the dialog.
        openDocsAfterCreate = false;
        popupView = new XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .dismissOnTouchOutside(openDocsAfterCreate)
                .asInputConfirm("文件名称", null, name, "请输入文件夹名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String content) {
                                // Returning before dismiss() keeps the dialog open so the user can
                                // correct the name.
                                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                                    ToastUtils.show(FolderManagerActivity.this,"请输入文件夹名称");
                                    return;
                                } else {
                                    String folderName = content.trim();
                                    // Reserved names for the recycle bin and the root folder are
                                    // refused.
                                    if(folderName.equals("回收站") || folderName.equals("根目录")){
                                        ToastUtils.show(FolderManagerActivity.this,"系统文件名称不可用");
                                        return;
                                    }
                                    // The name is checked against the local database, which each
                                    // list load renames to match the server's folder names.
                                    NorsavioFolder existingFolder = DocDbManager.getInstance(FolderManagerActivity.this)
                                            .findFolderByName(folderName);
                                    if (!TextUtils.isEmpty(name)) {
                                        if (existingFolder != null) {
                                            // If the same record matches, the name is unchanged;
                                            // if another record matches, the names clash.
                                            if (existingFolder.getId().longValue() == folders.get(selectedPosition).getLocalId()) {
                                                ToastUtils.show(FolderManagerActivity.this, "文件夹名称未改变");
                                            } else {
                                                ToastUtils.show(FolderManagerActivity.this, "文件夹名称已存在");
                                            }
                                            return;
                                        }
                                        // 本地云端对应
                                        if (folders.get(selectedPosition).getId() > 1) {
                                            renameFolderRemote(folderName);
                                        } else if (folders.get(selectedPosition).getLocalId() > 1) {
                                            DocDbManager.getInstance(FolderManagerActivity.this)
                                                    .renameFolder(folders.get(selectedPosition).getLocalId(), folderName);
                                            folders.get(selectedPosition).setName(folderName);
                                            createFolder2(folderName);
                                        }
                                    } else {
                                        if (existingFolder != null) {
                                            ToastUtils.show(FolderManagerActivity.this, "文件夹名称已存在");
                                            return;
                                        }
                                        createFolder2(folderName);
                                    }
                                }
                                popupView.dismiss();
                            }
                        },
                        new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        },
                        0, 15)
                .show();
    }

    // 创建文件夹
    private void createFolder2(String folderName) {
        // The result reaches the handler as a FolderCreateBean in branch 20002.
        if (TextUtils.isEmpty(folderName)) return;
        request(((ApiAskService) apiService).createFolder(folderName), 1);
    }

    // 修改文件夹
    private void renameFolderRemote(String folderName) {
        if (TextUtils.isEmpty(folderName)) return;
        // headers is a shared field, rebuilt for each call; id is the server id, which the caller
        // has checked is above 1.
        headers = new HashMap<>();
        headers.put("id", "" + folders.get(selectedPosition).getId());
        headers.put("name", folderName);
        request(((ApiAskService) apiService).updateFolder(headers), 1);
    }

    // 删除文件夹
    private void deleteFolderRemote() {
        // Called from onDialogConfirm only after the checks for listed documents pass.
        headers = new HashMap<>();
        headers.put("id", "" + folders.get(selectedPosition).getId());
        headers.put("status", "0");
        request(((ApiAskService) apiService).deleteFolder(headers), 1);
    }

    @Override
    public void onRefresh() {
        // Runs the same load as the first one in initData.
        loadFolders(2);
    }
}

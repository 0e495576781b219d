/*
 * Shows the documents of one folder, read from the local database, in a pull-to-refresh list whose
 * adapter can also carry a banner row at position 0. Incremental list changes go through the
 * handler as messages: banner data, inserts, moves to the top, removals and range refreshes. These
 * come from network responses, dialog confirmations and doc events passed to onDocChanged. Item
 * taps and the bottom action sheet record selectedIndex, which the rename, delete, restore, move
 * and share paths read later. reloadDocs must run before any banner or list message, because it
 * builds the adapter those handlers notify. File paths are built from the type directory, the doc
 * path and the name, plus an extension taken from the doc info summary or the state.
 */
package cc.norsavio.aiword.fragment;

import app.util.FileUtils2;
import app.util.ToastUtils;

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

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.activity.FolderDocsActivity;
import cc.norsavio.aiword.activity.FolderManagerActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.KdocActivity;
import cc.norsavio.aiword.activity.KdocHandleActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.aiword.adapter.LocalDocAdapter;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerBean;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import app.image2.VipUtils;

import common.DateFormats;
import common.UserSession;

import java.util.ArrayList;
import java.util.List;

import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;

import retrofit2.Response;

import sync.DocPaths;

import org.greenrobot.eventbus.EventBus;

import app.sync.DocEvent;

/**
 * 本地文档界面
 */
public class LocalDocFragment extends BaseFragment implements ActivityCallbacks,
        BottomHandleListView.OnBottomHandleListener, VipTipsView.VipListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public BottomHandleListView bottomHandleListView;
    public VipTipsView vipTipsView;
    public ShareDocView shareDocView;
    public EmptyView emptyView;
    public BasePopupView popupView;

    /**
     * Docs in display order. The handler edits this list and then notifies the adapter built from
     * it, so an adapter position is the list index plus one when banners are showing.
     */
    public List<NorsavioLocalDoc> docs;
    public LocalDocAdapter adapter;

    public String nonMemberTitle = "非会员提醒";
    public String nonMemberText = "此功能会员用户独享使用";
    public String nonMemberHint = "";
    public String joinMemberText = "加入会员";

    public Message message;
    /**
     * Folder being listed, taken from the host intent with 1 as the default. Values of zero or
     * below select the branches the code labels as the recycle bin, where delete is permanent and
     * tapping a doc asks to restore it.
     */
    public long folderId = 1L;
    /**
     * Picker mode, from the "isShow" extra. Only some doc states are listed, banners are not
     * loaded, and tapping a doc returns its path to the caller.
     */
    public boolean isShowMode = false;
    public BannerListsBean bannerLists;
    /**
     * Session user seen at the last resume. Its unionid and id are compared with the current
     * session to decide whether the list must be reloaded for a different account.
     */
    public UserBean user;
    /**
     * Index into docs of the doc last tapped or opened from its more button, and -1 until then.
     * Dialog callbacks read it when they fire, not when they open.
     */
    public int selectedIndex = -1;

    /**
     * Runs on the looper of the thread that creates the fragment, so list and adapter changes from
     * responses and events are serialised there.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:
                    bannerLists = (BannerListsBean) msg.obj;
                    // Only a response with state code 0 and non-null data is applied. The same
                    // JSON is then cached so that loadLocalDocs can show it next time without a
                    // request.
                    if (bannerLists != null && bannerLists.getStateCode() == 0 && bannerLists.getData() != null) {
                        filterBannerItems();
                        // 文档数据缓存
                        DiskLruCacheUtils.write(getActivity(), "doc_data_key", new Gson().toJson(bannerLists));
                    }
                    break;
                case 20002: {
                    NorsavioLocalDoc localDoc = (NorsavioLocalDoc) msg.obj;
                    if (localDoc != null) {
                        recyclerView.scrollToPosition(0);
                        docs.add(0, localDoc);
                        // When banner data exists the banner row occupies adapter position 0, so
                        // the new doc at list index 0 is announced at position 1.
                        int index = (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) ? 1 : 0;
                        adapter.notifyItemInserted(index);
                        // Asks the adapter to rebind all doc rows, starting after the banner row,
                        // once this insert has been dispatched.
                        this.sendEmptyMessageDelayed(20005, 50L);
                    }
                    if (docs.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 20003:
                    NorsavioLocalDoc localDoc2 = (NorsavioLocalDoc) msg.obj;
                    if (localDoc2 != null) {
                        recyclerView.scrollToPosition(0);
                        // Moves an already listed doc to the top using its freshly loaded copy.
                        // Adding at 0 shifts the old entry from index to index + 1, where it is
                        // then removed. For index 3, [A,B,C,D,E] becomes [D',A,B,C,D,E] and then
                        // [D',A,B,C,E].
                        int index = msg.arg1;
                        docs.add(0, localDoc2);
                        docs.remove(index + 1);
                        // At index 0 the position does not change, so no move is announced and the
                        // later range refresh rebinds the row with the new data.
                        if (index > 0) {
                            int startIndex = (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) ? 1 : 0;
                            adapter.notifyItemMoved(index + startIndex,
                                    (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) ? 1 : 0);
                        }
                        this.sendEmptyMessageDelayed(20005, 50L);
                    }
                    break;
                case 20004:
                    int delIndex = msg.arg1;
                    // The index was looked up when the message was sent. The bounds check drops it
                    // if the list has since shrunk or been replaced by reloadDocs.
                    if (delIndex > -1 && delIndex < docs.size()) {
                        docs.remove(delIndex);
                        int startIndex = (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) ? 1 : 0;
                        adapter.notifyItemRemoved(delIndex + startIndex);
                        this.sendEmptyMessageDelayed(20005, 50L);
                    }
                    if (docs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 20005:
                    // Rebinds docs.size() rows starting after the banner row; for example,
                    // positions 1 to 5 for five docs when banners are present.
                    adapter.notifyItemRangeChanged((bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) ? 1 : 0, docs.size());
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_local_doc;
    }

    @Override
    public void onResumeHook() {
        // Reloads the first time a user is seen and whenever the session account changes by
        // unionid or id. With no session user the list is left as it is and only the empty view is
        // shown.
        if (UserSession.user != null) {
            if (user == null || !user.getUnionid().equals(UserSession.user.getUnionid())
                    || user.getId() != UserSession.user.getId()) {
                emptyView.setVisibility(View.GONE);
                reloadDocs();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Stored after the check so the next resume compares against this account.
        user = UserSession.user;
    }

    @Override
    public void open() {
        // The folder and the mode come from whichever activity hosts the fragment.
        folderId = getActivity().getIntent().getLongExtra("folderId", 1L);
        isShowMode = getActivity().getIntent().getBooleanExtra("isShow", false);
        // RecyclerView 布局管理器
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // RecyclerView 项目动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // SwipeRefreshLayout 设置下拉范围
        refreshLayout.setProgressViewOffset(false, 0, (int) 120);
        // SwipeRefreshLayout 设置色彩变换
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.theme_blue),
                ContextCompat.getColor(getActivity(), R.color.theme_blue_pressed));
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerDocs);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
        // The action sheet, share view and VIP view are built once here and passed to each popup
        // that shows them.
        bottomHandleListView = new BottomHandleListView(getActivity());
        shareDocView = new ShareDocView(getActivity());
        vipTipsView = new VipTipsView(getActivity());
    }

    @Override
    public void initData() {
        // reloadDocs builds the adapter first. The banner message that loadLocalDocs may post
        // calls filterBannerItems, which writes banners into that adapter.
        reloadDocs();
        loadLocalDocs();
        bottomHandleListView.setHandleList(DateFormats.FOLDER_HANDLE_LIST);
    }

    public final void loadLocalDocs() {
        // Picker mode shows no banners, so neither the cache nor the network is used.
        if (isShowMode)
            return;
        String value = DiskLruCacheUtils.read(getActivity(), "doc_data_key");
        // A cached copy is parsed and posted as a banner message. When it parses, no network
        // request is made.
        if (!TextUtils.isEmpty(value)) {
            bannerLists = new Gson().fromJson(value, BannerListsBean.class);
            if (bannerLists != null) {
                message = new Message();
                message.what = 20001;
                message.obj = bannerLists;
                handler.sendMessage(message);
            }
        }
        if (bannerLists == null) {
            // Reached only when nothing usable was cached, and the result returns through
            // onResponse. The argument 6 matches the id that filterBannerItems selects.
            request(((ApiAskService) apiService).getBannerLists("6"), 0);
        }
    }

    @Override
    public void onResponse(Response response, int requestType, Object object) {
        super.onResponse(response, requestType, object);
        // Failed or empty responses are ignored, which leaves the list without banners.
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        message = new Message();
        message.obj = response.body();
        // Only banner bodies get a message code. Any other body keeps what 0, for which the
        // handler has no case.
        if (response.body() instanceof BannerListsBean) {
            message.what = 20001;
        }
        handler.sendMessage(message);
    }

    public void onLoadData() {
    }

    public void onPauseData() {
    }

    @Override
    public void bindListeners() {
        bottomHandleListView.setOnBottomHandleListener(this);
        vipTipsView.setOnVipListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Waits 500 ms on the handler, reloads, then stops the spinner. The reload
                // replaces the adapter with a fresh query result.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        reloadDocs();
                        refreshLayout.setRefreshing(false);
                    }
                }, 500L);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(View view, int index) {
        // Banner taps are handed to the host activity's onBannerClick. Hosts other than the two
        // checked here ignore them.
        if (view.getId() == R.id.bannerExercises) {
            List<BannerItemBean> items = adapter.getBanners();
            if (items == null || items.size() == 0) {
                return;
            }
            if (index >= 0 && index < items.size()) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).onBannerClick(items.get(index));
                } else if (getActivity() instanceof FolderDocsActivity) {
                    ((FolderDocsActivity) getActivity()).onBannerClick(items.get(index));
                }
            }
        } else if (view.getId() == R.id.rlDocItem) {
            if (docs == null || docs.size() == 0) {
                return;
            }
            if (index >= 0 && index < docs.size()) {
                // In picker mode the doc path is returned to the caller with result code 10001 and
                // isCloud false, and then the host finishes.
                if (isShowMode) {
                    intent = new Intent();
                    intent.putExtra("key", docs.get(index).getPath());
                    intent.putExtra("isCloud", false);
                    getActivity().setResult(10001, intent);
                    getActivity().finish();
                } else if (folderId > 0) {
                    openDocFile(docs.get(index), false);
                } else {
                    selectedIndex = index;
                    showConfirmDialog("操作提醒", "此" + DocPaths.docTitle(docs.get(index).getState()) + "需恢复后操作？",
                            "取消", "恢复", Color.parseColor("#282828"), 20007);
                }
            }
        } else if (view.getId() == R.id.ibtnMore) {
            if (docs == null || docs.size() == 0) {
                return;
            }
            if (index >= 0 && index < docs.size()) {
                selectedIndex = index;
                bottomHandleListView.setHandleTitle(docs.get(index).getName());
                // Folders of zero or below get the root action list, and other folders get the
                // folder list. The chosen entry arrives in onItemSelected.
                if (folderId <= 0) {
                    bottomHandleListView.setHandleList(DateFormats.ROOT_HANDLE_LIST);
                } else {
                    bottomHandleListView.setHandleList(DateFormats.FOLDER_HANDLE_LIST);
                }
                new XPopup.Builder(getActivity()).isDestroyOnDismiss(true).asCustom(bottomHandleListView).show();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int index) {
    }

    @Override
    public void onItemSelected(int type) {
        // Action codes from the bottom sheet: 1 shares, 2 opens the folder manager to move the
        // doc, 3 renames, 5 asks before deleting and 6 asks before restoring; other codes do
        // nothing. Dialog confirmations come back through onDialogConfirm with the code passed
        // here.
        switch (type) {
            case 1:
                openDoc();
                break;
            case 2:
                if (selectedIndex > -1 && selectedIndex < docs.size()) {
                    intent = new Intent(getActivity(), FolderManagerActivity.class);
                    intent.putExtra("docId", docs.get(selectedIndex).getId());
                    intent.putExtra("isCloud", false);
                    startIntent(intent);
                }
                break;
            case 3:
                showRenameDialog();
                break;
            case 5:
                if (selectedIndex > -1 && selectedIndex < docs.size()) {
                    showConfirmDialog("删除提醒", "确定要删除此" +
                            DocPaths.docTitle(docs.get(selectedIndex).getState()) + "？", "取消", "删除", Color.parseColor("#fd3456"), 20004);
                }
                break;
            case 6:
                if (selectedIndex >= 0 && selectedIndex < docs.size()) {
                    showConfirmDialog("操作提醒", "确定要恢复此"
                            + DocPaths.docTitle(docs.get(selectedIndex).getState()) + "？", "取消", "恢复", Color.parseColor("#282828"), 20007);
                }
                break;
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
        intent = new Intent(getActivity(), RechargeVipActivity.class);
        intent.putExtra("source", "SD");
        startIntent(intent);
    }

    @Override
    public void onDialogConfirm(int type) {
        // Delete in a folder of zero or below removes the database row and the file for good. In
        // any other folder the doc is only moved to folder 0, which is a folder where the
        // permanent branch applies.
        if (type == 20004) {
            if (selectedIndex > -1 && selectedIndex < docs.size()) {
                if (folderId <= 0) {
                    boolean status = DocDbManager.getInstance(getActivity()).deleteLocalDoc(docs.get(selectedIndex).getId());
                    if (status) {
                        // The file path is the type directory plus the doc path, then "/" and the
                        // name, then "." plus the summary when the doc info has one, or the
                        // state's default extension otherwise.
                        String paths = DocPaths.docDirectory(getActivity(), docs.get(selectedIndex).getState())
                                + docs.get(selectedIndex).getPath() + "/" + docs.get(selectedIndex).getName();
                        NorsavioLocalDocInfo docInfo = DocDbManager.getInstance(getActivity()).findLocalDocInfo(docs.get(selectedIndex).getId());
                        paths += (docInfo != null && !TextUtils.isEmpty(docInfo.getSummary())) ? "." + docInfo.getSummary() :
                                DocPaths.docExtension(docs.get(selectedIndex).getState());
                        // A missing file does not stop the delete: the row is already gone, so the
                        // doc is removed from the list either way.
                        if (FileUtils2.isExistingFile(paths)) {
                            FileUtils2.deleteRecursively(paths);
                        }
                        // removeDoc only posts a message, so the list entry stays in place until
                        // the handler runs.
                        removeDoc(docs.get(selectedIndex).getPath());
                        ToastUtils.show(getActivity(), "删除成功");
                    } else {
                        ToastUtils.show(getActivity(), "删除失败，请重试！");
                    }
                } else {
                    // Only a non-null result removes the doc from this list. Otherwise nothing
                    // changes and no toast is shown.
                    NorsavioLocalDoc doc = DocDbManager.getInstance(getActivity()).moveLocalDocToFolder(docs.get(selectedIndex).getId(), 0L);
                    if (doc != null) {
                        removeDoc(docs.get(selectedIndex).getPath());
                    }
                }
            }
        } else if (type == 20006) {
            if (selectedIndex > -1 && selectedIndex < docs.size()) {
                openDocFile(docs.get(selectedIndex), false);
            }
        } else if (type == 20007) {
            if (folderId <= 0) {
                // 这里是从回收站恢复
                if (selectedIndex > -1 && selectedIndex < docs.size()) {
                    // Restoring moves the doc to folder 1, the folder this fragment lists when no
                    // folderId extra is given.
                    NorsavioLocalDoc doc = DocDbManager.getInstance(getActivity()).moveLocalDocToFolder(docs.get(selectedIndex).getId(), 1L);
                    if (doc != null) {
                        // The later docs.get(selectedIndex) calls still read the restored doc,
                        // because removeDoc only posts the removal to the handler.
                        removeDoc(docs.get(selectedIndex).getPath());
                        ToastUtils.show(getActivity(), "恢复成功");
                        // An UPDATE event keyed by the doc path is posted to the default EventBus.
                        // onDocChanged maps UPDATE to insertDoc, which adds the doc only where
                        // folderId matches its new folder.
                        DocEvent docEvent = new DocEvent();
                        docEvent.setKey(docs.get(selectedIndex).getPath());
                        docEvent.setStorage(DocEvent.DocSource.LOCAL);
                        docEvent.setAction(DocEvent.DocAction.UPDATE);
                        EventBus.getDefault().post(docEvent);
                    } else {
                        ToastUtils.show(getActivity(), "恢复失败，请重试！");
                    }
                }
            }
        }
    }

    public final void reloadDocs() {
        // Replaces docs with a fresh query for this folder, and turns a null result into an empty
        // list.
        docs = DocDbManager.getInstance(getActivity()).listLocalDocs(folderId, null, null);
        if (docs == null) {
            docs = new ArrayList<>();
        }
        if (docs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // In picker mode only states 1, 2, 5 and 9 are kept, and null entries are dropped as well.
        // The empty view reflects the count before this filter. After a removal, i and len both
        // step back so the element shifted into slot i is checked next.
        if (isShowMode) {
            for (int i = 0, len = docs.size(); i < len; i++) {
                if (docs.get(i) == null || (docs.get(i).getState() != 1 && docs.get(i).getState() != 2
                        && docs.get(i).getState() != 5 && docs.get(i).getState() != 9)) {
                    docs.remove(i);
                    len--;
                    i--;
                }
            }
        }
        // A new adapter is built and attached on each reload, and banners are then reapplied to it
        // from bannerLists.
        adapter = new LocalDocAdapter(getActivity(), docs, this, isShowMode, null);
        recyclerView.setAdapter(adapter);
        adapter.setEndReached(false);
        filterBannerItems();
    }

    public final void showRenameDialog() {
        // The dialog is prefilled with the current name and cannot be dismissed by tapping outside
        // it. Confirm reads selectedIndex at the moment it is pressed.
        if (selectedIndex > -1 && selectedIndex < docs.size()) {
            String name = DocPaths.docTitle(docs.get(selectedIndex).getState());
            popupView = new XPopup.Builder(getActivity()).autoOpenSoftInput(Boolean.TRUE).dismissOnTouchOutside(Boolean.FALSE)
                    .asInputConfirm(name + "名称", null, docs.get(selectedIndex).getName(),
                            "请输入" + name + "名称", new OnInputConfirmListener() {
                                @Override
                                public void onConfirm(String s) {
                                    // Empty or blank input only shows a toast and keeps the dialog
                                    // open, because dismiss is called only in the other branch.
                                    // Non-blank input is used as typed, without trimming.
                                    if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim())) {
                                        ToastUtils.show(getActivity(), "请输入" + name + "名称");
                                    } else {
                                        // Old and new paths share the directory and the extension,
                                        // so only the name part changes; for example,
                                        // dir/key/Old.ext becomes dir/key/New.ext.
                                        String paths = DocPaths.docDirectory(getActivity(), docs.get(selectedIndex).getState())
                                                + docs.get(selectedIndex).getPath() + "/";
                                        NorsavioLocalDocInfo docInfo = DocDbManager.getInstance(getActivity()).findLocalDocInfo(docs.get(selectedIndex).getId());
                                        // 修改后名称 新的路径
                                        String newPath = paths + s
                                                + ((docInfo != null && !TextUtils.isEmpty(docInfo.getSummary())) ? "." + docInfo.getSummary() :
                                                DocPaths.docExtension(docs.get(selectedIndex).getState()));
                                        // 旧的路径
                                        String oldPath = paths + docs.get(selectedIndex).getName()
                                                + ((docInfo != null && !TextUtils.isEmpty(docInfo.getSummary())) ? "." + docInfo.getSummary() :
                                                DocPaths.docExtension(docs.get(selectedIndex).getState()));
                                        // Any other file already at the target name is deleted so the
                                        // rename can take its place.
                                        if (!newPath.equals(oldPath) && FileUtils2.isExistingFile(newPath)) {
                                            FileUtils2.deleteRecursively(newPath);
                                        }
                                        // With no file on disk only the database name changes.
                                        // With a file, the database is renamed only if the name is
                                        // unchanged or the move succeeds. In each renamed case
                                        // insertDoc moves the refreshed doc to the top of the
                                        // list.
                                        if (!FileUtils2.isExistingFile(oldPath)) {
                                            DocDbManager.getInstance(getActivity()).renameLocalDoc(docs.get(selectedIndex).getId(), s);
                                            insertDoc(docs.get(selectedIndex).getPath());
                                        } else if (newPath.equals(oldPath) || FileUtils2.moveFile(oldPath, newPath)) {
                                            DocDbManager.getInstance(getActivity()).renameLocalDoc(docs.get(selectedIndex).getId(), s);
                                            insertDoc(docs.get(selectedIndex).getPath());
                                        }
                                        // The dialog closes even when the move failed and nothing
                                        // was renamed.
                                        popupView.dismiss();
                                    }
                                }
                            }, new OnCancelListener() {
                                @Override public void onCancel() {
                                }
                            }, 0, 30).show();
        }
    }

    // 分享文档
    public final void openDoc() {
        // 是否会员
        if (VipUtils.getActiveVip() == null) {
            // Without an active VIP the prompt texts are reset to their defaults before the tips
            // popup shows, so values assigned to these public fields elsewhere do not carry over.
            nonMemberTitle = "非会员提醒";
            nonMemberText = "此功能会员用户独享使用";
            nonMemberHint = "";
            joinMemberText = "加入会员";
            showVipTips();
            return;
        }
        if (selectedIndex > -1 && selectedIndex < docs.size()) {
            // While getDeleted() is false the doc is treated as unsaved, as the prompt says.
            // Confirming with code 20006 opens it rather than sharing it.
            if (!docs.get(selectedIndex).getDeleted()) { // 未保存的文档
                showConfirmDialog("操作提醒", "当前" + DocPaths.docTitle(docs.get(selectedIndex).getState()) + "未保存，请先保存！",
                        "取消", "查看", Color.parseColor("#282828"), 20006);
                return;
            }
            String paths = DocPaths.docDirectory(getActivity(), docs.get(selectedIndex).getState()) + docs.get(selectedIndex).getPath()
                    + "/" + docs.get(selectedIndex).getName();
            NorsavioLocalDocInfo docInfo = DocDbManager.getInstance(getActivity()).findLocalDocInfo(docs.get(selectedIndex).getId());
            paths += (docInfo != null && !TextUtils.isEmpty(docInfo.getSummary())) ? "." + docInfo.getSummary() :
                    DocPaths.docExtension(docs.get(selectedIndex).getState());
            // The share sheet is used only when getDirty() is true and the file exists. Otherwise
            // the doc is opened with the isShare extra.
            if (docs.get(selectedIndex).getDirty() && FileUtils2.isExistingFile(paths)) {
                shareDocView.setFilePath(paths);
                new XPopup.Builder(getActivity()).asCustom(shareDocView).show();
            } else {
                openDocFile(docs.get(selectedIndex), true);
            }
        }
    }

    public final void showVipTips() {
        // Refreshes the layout, applies the four texts and hides the buy button before showing the
        // popup.
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(nonMemberTitle, nonMemberText, nonMemberHint, joinMemberText);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(getActivity()).asCustom(vipTipsView).show();
    }

    // 查询文档所在的索引
    public final int findDocIndex(String docKey) {
        if (docs == null || docs.size() == 0) {
            return -1;
        }
        // Linear search by doc path, the key used by events and the handler. Null entries are
        // skipped, the first match wins, and -1 means no match.
        for (int i = 0, len = docs.size(); i < len; i++) {
            if (docs.get(i) == null) {
                continue;
            }
            if (docs.get(i).getPath().equals(docKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true once the removal message is posted; the list itself changes later on the
     * handler. Blank keys and keys not in the list return false.
     */
    public final Boolean removeDoc(String docKey) {
        if (TextUtils.isEmpty(docKey)) {
            return false;
        }
        int index = findDocIndex(docKey);
        if (index < 0) {
            return false;
        }
        message = new Message();
        message.what = 20004;
        message.arg1 = index;
        handler.sendMessage(message);
        return true;
    }

    // 插入文档
    public final Boolean insertDoc(String docKey) {
        if (TextUtils.isEmpty(docKey)) {
            return false;
        }
        // Reads the doc by key from the database so the list gets its current name and fields.
        NorsavioLocalDoc localDoc = DocDbManager.getInstance(getActivity()).findLocalDocByKey(docKey);
        // Only docs in this folder are shown here, so a doc belonging to another folder is ignored.
        if (localDoc == null || localDoc.getFolderId() == null || localDoc.getFolderId().longValue() != folderId) {
            return false;
        }
        // A doc already listed is moved to the top with code 20003, carrying its old index. A new
        // doc is inserted at the top with code 20002.
        int index = findDocIndex(docKey);
        message = new Message();
        message.obj = localDoc;
        if (index > -1) {
            message.arg1 = index;
            message.what = 20003;
        } else {
            message.what = 20002;
        }
        handler.sendMessage(message);
        return true;
    }

    /**
     * Applies an external doc event to the list: INSERT and UPDATE go through insertDoc, and MOVE,
     * DEL and ABAN go through removeDoc. Other actions, a null event or a missing session user
     * return false.
     */
    public Boolean onDocChanged(DocEvent event) {
        if (event == null || UserSession.user == null) {
            return false;
        }
        if (event.getAction() == DocEvent.DocAction.INSERT || event.getAction() == DocEvent.DocAction.UPDATE) {
            return insertDoc(event.getKey());
        } else if (event.getAction() == DocEvent.DocAction.MOVE || event.getAction() == DocEvent.DocAction.DEL
                || event.getAction() == DocEvent.DocAction.ABAN) {
            return removeDoc(event.getKey());
        }
        return false;
    }

    public final void openDocFile(NorsavioLocalDoc doc, boolean isShare) {
        if (doc == null) {
            return;
        }
        this.intent = null;
        NorsavioLocalDocInfo docInfo = DocDbManager.getInstance(getActivity()).findLocalDocInfo(doc.getId());
        // A doc opens in the editor when its info exists and is visible; otherwise the handle
        // screen offers the other ways to open it.
        if (docInfo != null && docInfo.getVisible()) {
            this.intent = new Intent(getActivity(), KdocActivity.class);
        } else {
            this.intent = new Intent(getActivity(), KdocHandleActivity.class);
        }
        if (this.intent != null) {
            // The target screen always gets the doc id. isShare is added only when true, so its
            // absence means a plain open.
            this.intent.putExtra("docId", doc.getId());
            if (isShare) {
                this.intent.putExtra("isShare", isShare);
            }
            startIntent(this.intent);
        }
    }

    // 过滤banner
    public final void filterBannerItems() {
        // The first banner group with id 6 supplies the banner items. If none matches, the
        // adapter's banners are left unchanged. The adapter must exist, so reloadDocs must have
        // run first.
        if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() != 0) {
            for (BannerBean item : bannerLists.getData()) {
                if (item != null && item.getId() == 6) {
                    adapter.setBanners(item.getItems());
                    break;
                }
            }
        }
    }
}

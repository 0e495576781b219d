/*
 * Lists the documents of one folder as the server returns them, merged with local-only documents
 * from the local database, and runs the delete, rename, recover, move, history and share actions
 * on them. Server replies arrive in onResponse, which maps each body class to a message code. The
 * handler then trims and merges each page, syncs it into the database and updates the docs list
 * and the adapter. Local changes go through deleteLocalDoc, renameLocalDoc and restoreLocalDoc,
 * which update the database and files and then post remove or upsert messages; handleCloudEvent
 * posts the same messages for outside events. pageStart, selectedIndex and the banner header
 * offset are state that every list update shares.
 */
package cc.norsavio.aiword.fragment;

import app.util.DateUtils;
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

import app.doc.ActivityClassResolver;
import app.doc.ResourceIdResolver;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.activity.FolderDocsActivity;
import cc.norsavio.aiword.activity.FolderManagerActivity;
import cc.norsavio.aiword.activity.GenerateActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.aiword.activity.SlideEditorActivity;
import cc.norsavio.aiword.adapter.CloudDocAdapter;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerBean;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.DeleteDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocListsBean;
import cc.norsavio.lib.bean.RecoverDocBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.db.NorsavioDoc;
import app.db.NorsavioDocInfo;
import app.db.NorsavioFolder;

import app.image2.VipUtils;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import common.DateFormats;
import common.UserSession;

import retrofit2.Call;
import retrofit2.Response;

import sync.DocPaths;

import app.sync.DocEvent;
import app.sync.DocEvent.DocAction;
import app.sync.DocEvent.DocSource;

import org.greenrobot.eventbus.EventBus;


/**
 * initViews must run before bindListeners and initData, which use the views and popups it creates;
 * the fragment itself is the row-click, bottom-menu and member-tip listener.
 */
public class CloudDocFragment extends BaseFragment
		implements ActivityCallbacks, BottomHandleListView.OnBottomHandleListener, VipTipsView.VipListener {

	private RecyclerView recyclerView;

	private SwipeRefreshLayout swipeRefresh;

	private CloudDocAdapter adapter;
	/**
	 * Backing list given to the adapter in initData, so each change here is followed by a matching
	 * adapter notify call. Rows with id 0 are local-only documents merged from the database; rows
	 * with a positive id exist on the server.
	 */
	private List<DocBean> docs;
	/**
	 * Snapshot of the shown folder's database records, taken at each loadDocs call and read by
	 * mergeCloudDocs when that page's reply arrives.
	 */
	private List<NorsavioDoc> localDocs;

	private EmptyView emptyView;

	// 底部操作菜单
	private BottomHandleListView bottomHandleList;

	private ShareDocView shareDoc;
	private VipTipsView vipTips;

	private BasePopupView popup;

	private UserBean user;

	/**
	 * Latest page reply; trimDuplicates, mergeCloudDocs and insertSorted edit its data list in
	 * place before it is appended to docs.
	 */
	private DocListsBean docLists;
	private BannerListsBean banners;
	private DeleteDocBean deleteResult;
	private UpdateDocBean updateResult;
	private RecoverDocBean recoverResult;

	/**
	 * Shared scratch message; each sender assigns a new Message before posting, because Android
	 * does not allow a Message to be reused while it is still queued.
	 */
	private Message message;


	/**
	 * Texts for showMemberTips; openDocument resets them to these defaults before showing the tip.
	 */
	private String noticeTitle = "非会员提醒";

	private String noticeMessage = "此功能会员用户独享使用";

	private String noticeSubtitle = "";

	private String memberButtonText = "加入会员";


	/**
	 * Index into docs of the row whose menu or prompt is open; dialogs, the rename confirm and the
	 * delete and recover replies read it later, after the list may already have changed.
	 */
	private int selectedIndex = -1; // 当前选择的

	/**
	 * All list changes run here on the handler's looper, so replies, local edits and events change
	 * docs in one queued order. Codes: 20001 page reply, 20002 banners, 20003 clears loading,
	 * 20004 removes row arg1, 20005 moves an updated row to the top, 20006 inserts at the top,
	 * 20007 rebinds all rows, 20008 delete reply, 20009 rename reply, 20011 recover reply.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(@NonNull Message msg) {


			switch (msg.what) {
				case 20001:// 获取文档列表
					docLists = (DocListsBean) msg.obj;

					// 第1页
					if (pageStart == 0) {
						// pageStart 0 means a first load or refresh, so the old rows are dropped
						// even if the reply then fails; scrolling to the top first keeps the view
						// from sitting past the end of the emptied list.
						if (docs.size() > 0) {
							recyclerView.scrollToPosition(0); // 清空则回滚
						}
						docs.clear();
						adapter.notifyDataSetChanged();
					}

					// stateCode 0 marks success; on failure only the empty view, the loading flag
					// and the spinner are updated below.
					if (docLists != null && docLists.getStateCode() == 0) {
						int loadSize = 0; // 此次获取的长度
						if (docLists.getData() != null) {
							loadSize = docLists.getData().size();
						}

						// 检测本地是否存在文档列表
						if (loadSize > 0) {
							// Trimming comes before the database pass and the merge, so rows
							// already shown from the previous page are neither synced nor appended
							// again.
							trimDuplicates(docLists.getData()); // 过滤重复的
							syncLocalDocs(); // 同步本地文档列表
						}
						// Count before appending; plus the header offset it is the adapter
						// position of the first new row.
						int orgSize = docs.size(); // 原来长度
						mergeCloudDocs(loadSize); // 合并本地列表

						docs.addAll(docLists.getData());

						if (pageStart > 0) {
							// On later pages only the appended range is inserted; when banner
							// data exists the adapter shows one header row before the first
							// document, so every adapter position is the docs index plus one.
							adapter.notifyItemRangeInserted(orgSize + (banners != null && banners.getData() != null && banners.getData().size() > 0 ? 1 : 0), docLists.getData().size());
						} else {
							adapter.notifyDataSetChanged();
						}
						// loadSize was taken before trimming, so pageStart moves by the full
						// server count while docs gains only what is left. Example: 40 returned, 2
						// already shown, no local rows merged → pageStart += 40, docs gains 38.
						pageStart += loadSize;
						// A short page means the server has no more. Setting footer loading makes
						// the scroll listener skip load-more until a refresh clears it. Example:
						// pageSize 40, 12 returned → paging stops.
						if (pageSize > loadSize) {
							adapter.setFooterLoading(true);
						}
					}

					if (docs.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}

					// loading stays true 150 ms longer, so load-more calls in that window are
					// ignored.
					sendEmptyMessageDelayed(20003, 150);
					swipeRefresh.setRefreshing(false);
					break;

				case 20002:// banner
					banners = (BannerListsBean) msg.obj;

					if (banners != null && banners.getStateCode() == 0 && banners.getData() != null) {

						for (BannerBean item : banners.getData()) {
							// Only the banner group with id 6 is shown, the same id requested in
							// loadBannerCache; its items feed the adapter's header row.
							if (item != null && item.getId() == 6) {
								adapter.setBannerItems(item.getItems());
								break;
							}
						}

						// The reply is stored as JSON under doc_data_key, which loadBannerCache
						// reads on a later start to show banners before the network answers.
						DiskLruCacheUtils.write(getActivity(), "doc_data_key", new Gson().toJson(banners));
					}
					break;

				// Also posted 5 s after every load-more, so a reply that never arrives cannot
				// leave loading stuck at true.
				case 20003:
					loading = false;
					break;
				case 20004:// 移除文档

					int position = msg.arg1;
					// arg1 was found by indexOfDoc when the message was posted; the range check
					// covers a list that changed since.
					if (position > -1 && position < docs.size()) {

						// Removing a server row shifts later server items back by one, so
						// pageStart drops by one to keep the next page from skipping an item;
						// local-only rows never counted toward it.
						if (docs.get(position).getId() > 0) {
							pageStart--;
						}

						docs.remove(position);
						adapter.notifyItemRemoved(position + (banners != null && banners.getData() != null && banners.getData().size() > 0 ? 1 : 0));

						// Rebind shortly after the removal so the rows below show their new
						// positions.
						sendEmptyMessageDelayed(20007, 50);
					}
					if (docs.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}

					break;

				case 20005:// 添加文档顶端
					DocBean temp = (DocBean) msg.obj;
					if (temp != null) {
						recyclerView.scrollToPosition(0);
						// arg1 is the row's current index. The new bean goes in at 0, which shifts
						// the old row to index+1, where it is removed. Example: index 3 → add at
						// 0, remove 4, adapter move from 3 to 0 plus header offset.
						int index = msg.arg1;

						// A local-only row that now has a server id starts counting toward the
						// server offset.
						if (docs.get(index).getId() == 0 && temp.getId() > 0) {
							pageStart++;
						}

						docs.add(0, temp);
						docs.remove(index + 1);

						// At index 0 the row keeps its place, so no move is notified and the
						// rebind posted below shows the new content.
						if (index > 0) {
							adapter.notifyItemMoved(index + (banners != null && banners.getData() != null && banners.getData().size() > 0 ? 1 : 0), (banners != null && banners.getData() != null && banners.getData().size() > 0 ? 1 : 0));
						}


						sendEmptyMessageDelayed(20007, 50);
					}

					break;
				case 20006:// 插入文档
					temp = (DocBean) msg.obj;
					if (temp != null) {
						recyclerView.scrollToPosition(0);

						docs.add(0, temp);
						// The new row takes the first document position, right after the banner
						// header when one is shown.
						adapter.notifyItemInserted(banners != null && banners.getData() != null && banners.getData().size() > 0 ? 1 : 0);

						sendEmptyMessageDelayed(20007, 50);
					}

					if (docs.size() > 0) {
						emptyView.setVisibility(View.GONE);
					}

					break;

				case 20007:
					// Rebinds every document row starting after the header; itemCount docs.size()
					// covers the whole list.
					adapter.notifyItemRangeChanged(banners != null && banners.getData() != null && banners.getData().size() > 0 ? 1 : 0, docs.size());
					break;
				case 20008:// 删除

					deleteResult = (DeleteDocBean) msg.obj;
					if (deleteResult != null) {
						if (deleteResult.getStateCode() == 0) {
							// When the reply carries no key, the selected row's key is used;
							// deleteLocalDoc then updates the record and removes the row by that
							// key.
							String docKey = deleteResult.getData() != null && !TextUtils.isEmpty(deleteResult.getData().getK()) ? deleteResult.getData().getK() : docs.get(selectedIndex).getK();
							deleteLocalDoc(docKey);
						} else {
							ToastUtils.show(getActivity(), "删除失败，请重试！");
						}
					}

					break;

				case 20009:// 更新

					updateResult = (UpdateDocBean) msg.obj;
					if (updateResult != null) {
						if (updateResult.getStateCode() == 0) {

							if (updateResult.getData() != null) {
								// The local file and record are renamed only after the server
								// confirms, using the key and name from the reply.
								renameLocalDoc(updateResult.getData().getK(), updateResult.getData().getName());
							}

						} else {
							ToastUtils.show(getActivity(), "保存失败，请重试！");
						}

					}

					break;

				case 20011: // 恢复
					recoverResult = (RecoverDocBean) msg.obj;

					if (recoverResult != null) {
						if (recoverResult.getStateCode() == 0) {
							// Same key fallback as the delete reply.
							String docKey = recoverResult.getData() != null && !TextUtils.isEmpty(recoverResult.getData().getK()) ? recoverResult.getData().getK() : docs.get(selectedIndex).getK();
							restoreLocalDoc(docKey);
						} else {
							ToastUtils.show(getActivity(), "恢复失败，请重试！");
						}
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * True while a load-more request is out; cleared by code 20003 after a page arrives or by the
	 * 5 s fallback.
	 */
	private boolean loading = false;

	/**
	 * 设置布局文件
	 */
	@Override
	public void initLayout() {
		layoutId = R.layout.fragment_cloud_doc;
	}

	public void onEmpty() {

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Dispatches on the clicked view's id. position is a banner index for banner clicks and a docs
	 * index for rows and the more button, so each branch checks it against its own list.
	 */
	@Override
	public void onItemClick(View view, int position) {

		// 横幅点击
		if (view.getId() == R.id.bannerExercises) {

			List<BannerItemBean> bannerItemsBeans = adapter.getBannerItems();

			if (bannerItemsBeans == null || bannerItemsBeans.size() == 0) {
				return;
			}

			if ((position >= 0 && position < bannerItemsBeans.size())) {

				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).onBannerClick(bannerItemsBeans.get(position));
				} else if (getActivity() instanceof FolderDocsActivity) {
					((FolderDocsActivity) getActivity()).onBannerClick(bannerItemsBeans.get(position));
				}
			}
		}
		// 单一文档点击
		else if (view.getId() == R.id.rlDocItem) {

			if (docs == null || docs.size() == 0) {
				return;
			}

			if (position < 0 || position >= docs.size()) {
				return;
			}

			// 文档选择模式
			if (isSelectMode) {
				// In select mode the row's key goes back to the caller as result 10001 with
				// isCloud set, and the host activity closes.
				intent = new Intent();
				intent.putExtra("key", docs.get(position).getK());
				intent.putExtra("isCloud", true);
				getActivity().setResult(10001, intent);
				getActivity().finish();
			}
			// 文档编辑模式
			else {
				// Rows in a view with folderId <= 0 are not opened directly; the user is asked to
				// recover first, and confirming returns as request 20011 in onDialogConfirm.
				if (folderId <= 0) {
					selectedIndex = position;
					showConfirmDialog("操作提醒", "此" + DocPaths.docTitle(docs.get(position).getType()) + "需恢复后操作？", "取消", "恢复", Color.parseColor("#282828"), 20011);
					return;
				}

				openEditor(docs.get(position), false);
			}
		}
		// 更多菜单点击
		else if (view.getId() == R.id.ibtnMore) {
			if (docs == null || docs.size() == 0) {
				return;
			}

			if (position < 0 || position >= docs.size()) {
				return;
			}

			selectedIndex = position;
			bottomHandleList.setHandleTitle(docs.get(position).getName());

			// Menu entries depend on the view: one list when folderId <= 0, one for document types
			// 7 and 8, the default list otherwise.
			if (folderId <= 0) {
				bottomHandleList.setHandleList(DateFormats.ROOT_HANDLE_LIST);
			} else {

				if (docs.get(position).getType() == 7 || docs.get(position).getType() == 8) {
					bottomHandleList.setHandleList(DateFormats.FOLDER_HANDLE_LIST);
				} else {
					bottomHandleList.setHandleList(DateFormats.DOC_HANDLE_LIST);
				}

			}

			new XPopup.Builder(getActivity()).asCustom(bottomHandleList).show();
		}
	}

	@Override
	public void onItemLongClick(View child, int index) {

	}

	@Override
	public void initViews() {
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerDocs);
		emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
		bottomHandleList = new BottomHandleListView(getActivity());
		shareDoc = new ShareDocView(getActivity());
		vipTips = new VipTipsView(getActivity());
	}

	@Override
	public void bindListeners() {

		bottomHandleList.setOnBottomHandleListener(this);

		vipTips.setOnVipListener(this);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Refresh reloads from the first page after 500 ms and clears footer loading, so
				// load-more works again after an earlier end-of-list.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageStart = 0;
						adapter.setFooterLoading(false);
						loadDocs(0);
					}
				}, 500);

			}
		});


		recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
			@Override
			public void onLoadMore(int itemCount, int itemPosition) {
				// loading blocks while a request is out; footer loading blocks once a short page
				// was seen.
				if (!loading && !adapter.isFooterLoading()) {
					loading = true;
					loadDocs(0);
					handler.sendEmptyMessageDelayed(20003, 5000);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		pageStart = 0;
		adapter.setFooterLoading(false);
		loadDocs(2);
	}

	@Override
	public void initData() {

		// Without extras the fragment shows folder 1, the folder that restores move to and the
		// only one that requests banners; isShow turns on select mode.
		folderId = getActivity().getIntent().getLongExtra("folderId", 1);
		isSelectMode = getActivity().getIntent().getBooleanExtra("isShow", false);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager); // 设置布局管理器

		recyclerView.setItemAnimator(new DefaultItemAnimator());

		swipeRefresh.setProgressViewOffset(false, 0, 120);
		swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.theme_blue), ContextCompat.getColor(getActivity(), R.color.theme_blue_pressed));

		docs = new ArrayList<>();


		adapter = new CloudDocAdapter(getActivity(), docs, this, isSelectMode, null);
		recyclerView.setAdapter(adapter);

		// Runs after the adapter is set, because the posted code 20002 sets banner items on it. No
		// document page is requested here; that happens in onResumeHook or onRefresh.
		loadBannerCache();

	}


	/**
	 * Applies a finished delete locally and removes the row by key: local-only documents come here
	 * directly, server documents after the delete reply. With no matching record the row is still
	 * removed and success is shown.
	 */
	private void deleteLocalDoc(String docKey) {
		if (TextUtils.isEmpty(docKey)) {
			return;
		}

		NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docKey);

		if (docInfo != null) {

			// With folderId <= 0, a document with a server id moves to folder -1, a local-only one
			// loses its record, and its local file is deleted in both cases. In any other folder
			// the record only moves to folder 0 and the file stays.
			if (folderId <= 0) {

				if (docInfo.getLastPage() != null && docInfo.getLastPage() > 0) {
					DocDbManager.getInstance(getActivity()).moveDocToFolder(docInfo.getId(), -1L);
				} else {
					DocDbManager.getInstance(getActivity()).deleteDoc(docInfo.getId());
				}

				// 删除本地文件
				String docDir = DocPaths.docDirectory(getActivity(), docInfo.getState());
				// Path is <directory><key>/<title><extension>; isInsideDirectory refuses a key or
				// title that would resolve outside the directory, such as one with '..' parts.
				String filepath = docDir + docKey + "/" + docInfo.getPath() + DocPaths.docExtension(docInfo.getState());
				// 如果文件存在
				if (isInsideDirectory(docDir, filepath) && FileUtils2.isExistingFile(filepath)) {
					// 删除文件
					FileUtils2.deleteRecursively(filepath);
				}

			} else {

				DocDbManager.getInstance(getActivity()).moveDocToFolder(docInfo.getId(), 0);
			}

		}

		sendRemoveMessage(docKey);

		ToastUtils.show(getActivity(), "删除成功");
	}

	/**
	 * Moves a recovered document back to folder 1, the id the recover request also sends; it does
	 * nothing unless folderId <= 0. The row leaves this list, and an UPDATE event with CLOUD
	 * source goes to the default EventBus for other subscribers.
	 */
	private void restoreLocalDoc(String docKey) {
		if (TextUtils.isEmpty(docKey) || folderId > 0) {
			return;
		}

		NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docKey);

		if (docInfo != null) {
			DocDbManager.getInstance(getActivity()).moveDocToFolder(docInfo.getId(), 1L);
		}

		ToastUtils.show(getActivity(), "恢复成功");
		sendRemoveMessage(docKey);


		DocEvent docEvent = new DocEvent();
		docEvent.setKey(docKey);
		docEvent.setStorage(DocSource.CLOUD);
		docEvent.setAction(DocAction.UPDATE);
		EventBus.getDefault().post(docEvent);
	}

	/**
	 * Renames the file under <directory><key>/ and the record's title, then posts an upsert so the
	 * row moves to the top with its new name. If the file is missing or the name is unchanged only
	 * the record changes; otherwise the record changes only after the move succeeds, so record and
	 * file stay in step.
	 */
	private void renameLocalDoc(String docKey, String docName) {
		if (TextUtils.isEmpty(docKey)) {
			return;
		}

		NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docKey);

		if (docInfo != null) {

			String docDir = DocPaths.docDirectory(getActivity(), docInfo.getState());
			String to_filepath = docDir + docKey + "/";

			String to_filename = to_filepath + docName + DocPaths.docExtension(docInfo.getState());
			String from_filename = to_filepath + docInfo.getPath() + DocPaths.docExtension(docInfo.getState());

			// Either path leaving the directory stops the rename with a failure toast before any
			// file is touched.
			if (!isInsideDirectory(docDir, to_filename) || !isInsideDirectory(docDir, from_filename)) {
				ToastUtils.show(getActivity(), "保存失败，请重试！");
				return;
			}

			// An existing other file with the target name is deleted first, so the move can replace it.
			if (!to_filename.equals(from_filename) && FileUtils2.isExistingFile(to_filename)) {
				FileUtils2.deleteRecursively(to_filename);
			}

			// 本地文件不存在或路径不变时只修改记录，否则移动成功后再修改
			if (to_filename.equals(from_filename) || !FileUtils2.isExistingFile(from_filename)) {
				DocDbManager.getInstance(getActivity()).renameDoc(docInfo.getId(), docName);
				sendUpsertMessage(docKey);
			} else if (FileUtils2.moveFile(from_filename, to_filename)) {
				DocDbManager.getInstance(getActivity()).renameDoc(docInfo.getId(), docName);
				sendUpsertMessage(docKey);
			} else {
				ToastUtils.show(getActivity(), "保存失败，请重试！");
				return;
			}

		}

		ToastUtils.show(getActivity(), "保存成功");
	}

	/**
	 * Compares canonical paths, so '..' parts and symbolic links are resolved first. The separator
	 * is added to the base so a sibling such as /data/docs2/a does not pass as inside /data/docs;
	 * the base itself also fails, and any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String baseDir, String filepath) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filepath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Converts a local-only record and inserts it before the first page item with an older update
	 * time, which keeps a newest-first page in order. Example: times 9, 7, 4 and local 5 →
	 * inserted at index 2; a local 3 is appended.
	 */
	private void insertSorted(NorsavioDoc docInfo) {
		if (docInfo == null || docLists == null || docLists.getData() == null) {
			return;
		}

		DocBean toSaveDoc = toDocBean(docInfo);

		if (toSaveDoc == null) {
			return;
		}

		int listSize = docLists.getData().size();

		// 按更新时间找到插入位置
		int index = 0;
		for (index = 0; index < listSize; index++) {
			if (docInfo.getCloudVersion() > DateUtils.parseTime(docLists.getData().get(index).getUpdateTime())) {
				docLists.getData().add(index, toSaveDoc);
				break;
			}
		}

		// 插入到最后一个
		if (index == listSize) {
			// index equals listSize only when the loop ran out without inserting and breaking.
			docLists.getData().add(toSaveDoc);
		}
	}

	/**
	 * 去除与已加载列表重复的文档
	 *
	 * @param list 本次获取的云端文档
	 */
	private void trimDuplicates(List<DocBean> list) {
		// The new page can start with items already shown. This finds the last shown row whose id
		// equals the page's first id and drops that many items from the page's front, that row
		// through the end of docs. Example: 40 shown, match at index 37 → 3 items removed; no
		// match removes nothing.
		if (list == null || list.size() == 0 || docs.size() == 0) {
			return;
		}

		int size = docs.size();
		int count = 0; // 需要移除的重复数量
		for (int i = size - 1; i >= 0; i--) {
			if (list.get(0).getId() == docs.get(i).getId()) {
				count = size - i;
				break;
			}
		}

		for (int i = 0; i < count; i++) {
			if (list.size() > 0) {
				list.remove(0);
			}
		}
	}

	/**
	 * 将本地文档插入到云端文档列表中
	 *
	 * @param activePage 本次获取的数量
	 */
	private void mergeCloudDocs(int activePage) {
		// Adds local-only documents whose update time falls within this page's time window, and
		// marks a page item unsynced for each local record that carries its server id.
		if (docLists == null) {
			return;
		}

		if (docLists.getData() == null) {
			docLists.setData(new ArrayList<>());
		}

		if (localDocs != null && localDocs.size() > 0) {

			long listMinVersion = 0; // 当前本地最小时间
			// The window's upper bound is the oldest row already shown, or now for the first page,
			// so local rows placed on earlier pages are not added again.
			if (docs.size() == 0) {
				listMinVersion = DateUtils.now(); // 本地文档为空
			} else {
				listMinVersion = DateUtils.parseTime(docs.get(docs.size() - 1).getUpdateTime());
			}

			// 云端文档不为空
			long cloudMinVersion = 0;
			// The lower bound is the page's oldest item only for a full page; a short page is the
			// last one, keeps 0 and takes every older local row. Example: page ends at 100, last
			// shown row at 500 → local rows strictly between 100 and 500 are merged.
			if (activePage >= pageSize && docLists.getData().size() > 0) {
				cloudMinVersion = DateUtils.parseTime(docLists.getData().get(docLists.getData().size() - 1).getUpdateTime());
			}

			// 插入列表
			int len2 = localDocs.size();
			for (int i = 0; i < len2; i++) {

				NorsavioDoc docInfo = localDocs.get(i);

				// 云端文档， 需要同步
				if (docInfo.getLastPage() != null && docInfo.getLastPage() != 0) { // 存在云端文档

					// 标记未同步
					markUnsynced(docInfo.getLastPage());

				} else {
					// 最小版本小于本地文档最小版本
					// 最小版本大于列表最小版本
					if (listMinVersion > docInfo.getCloudVersion() && docInfo.getCloudVersion() > cloudMinVersion) {

						// 过滤未匹配文档
						if (isSelectMode && docInfo.getState() != 1 && docInfo.getState() != 2 && docInfo.getState() != 5
								&& docInfo.getState() != 9) {
							// Select mode passes only states 1, 2, 5 and 9, the same types sent to
							// the server in loadDocs.
							continue;
						}

						// 按时间插入列表
						insertSorted(docInfo);
					}
				}

			}
		}
	}

	/**
	 * 标记未同步
	 *
	 * @param cloudId 需要标注的文档id
	 */
	private void markUnsynced(long cloudId) {

		// Stops at the first item with the given id; no match changes nothing.
		if (docLists.getData() == null || docLists.getData().size() == 0) {
			return;
		}

		int len = docLists.getData().size();
		for (int i = 0; i < len; i++) {
			if (docLists.getData().get(i).getId() == cloudId) {
				docLists.getData().get(i).setSync(false);
				return;
			}
		}
	}

	/**
	 * Mirrors each page item into the database by key: unknown items get a new record, known ones
	 * get their title and parent folder corrected. An item on a server folder is put in the local
	 * folder mapped to it by findFolder.
	 */
	private void syncLocalDocs() {
		if (docLists == null || docLists.getData() == null || docLists.getData().size() == 0) {
			return;
		}

		int len = docLists.getData().size();
		for (int i = 0; i < len; i++) {
			// 查询本地文档数据是否存在记录
			NorsavioDoc docir = DocDbManager.getInstance(getActivity()).findDocByKey(docLists.getData().get(i).getK());
			// 不存在
			if (docir == null) {
				// 默认节点，直接保存
				if (docLists.getData().get(i).getFolderId() <= 0) {
					// A server folder id <= 0 is stored unchanged as the record's parent.
					DocDbManager.getInstance(getActivity()).saveDoc(docLists.getData().get(i).getK(), docLists.getData().get(i).getName(), docLists.getData().get(i).getType(),
							docLists.getData().get(i).getMkey(), docLists.getData().get(i).getPrev(), docLists.getData().get(i).getPosition(), docLists.getData().get(i).getVer(),
							docLists.getData().get(i).getTokens(), docLists.getData().get(i).getFolderId(), docLists.getData().get(i).getId(), DateUtils.parseTime(docLists.getData().get(i).getCreateTime()),
							DateUtils.parseTime(docLists.getData().get(i).getUpdateTime()), docLists.getData().get(i).getDescription(), docLists.getData().get(i).getTemplateId(),
							docLists.getData().get(i).getOutlineId());
					continue;
				}
				// 不是默认节点

				// 查询本地文件夹
				NorsavioFolder folderInfo = findFolder(docLists.getData().get(i).getFolderId());

				if (folderInfo != null) {
					DocDbManager.getInstance(getActivity()).saveDoc(docLists.getData().get(i).getK(), docLists.getData().get(i).getName(), docLists.getData().get(i).getType(),
							docLists.getData().get(i).getMkey(), docLists.getData().get(i).getPrev(), docLists.getData().get(i).getPosition(), docLists.getData().get(i).getVer(),
							docLists.getData().get(i).getTokens(), folderInfo.getId(), docLists.getData().get(i).getId(), DateUtils.parseTime(docLists.getData().get(i).getCreateTime()),
							DateUtils.parseTime(docLists.getData().get(i).getUpdateTime()), docLists.getData().get(i).getDescription(), docLists.getData().get(i).getTemplateId(),
							docLists.getData().get(i).getOutlineId());
				}
			} else {
				// 存在记录，可能不一致
				// 文档名不一致
				if (TextUtils.isEmpty(docir.getPath()) || !docLists.getData().get(i).getName().equals(docir.getPath())) {
					// An empty stored title also counts as a mismatch.
					DocDbManager.getInstance(getActivity()).renameDoc(docir.getId(), docLists.getData().get(i).getName());// 修改文档名称
				}

				// On NorsavioDoc, pageCount holds the local parent folder id; on NorsavioFolder,
				// createTime holds the server folder id. This compares the local parent's server
				// id with the server's folderId.
				NorsavioFolder folderInfo = DocDbManager.getInstance(getActivity()).findFolderById(docir.getPageCount());//查询当前所在的子目录

				// 不一致，需要移动到其他节点/或子节点
				if (folderInfo == null || folderInfo.getCreateTime() == null || folderInfo.getCreateTime() != docLists.getData().get(i).getFolderId()// 文件移动到其他父节点
				) {

					// 默认节点，直接移动
					if (docLists.getData().get(i).getFolderId() <= 0) {

						// A server parent <= 0 is stored unchanged; any other parent is mapped to
						// a local folder below.
						DocDbManager.getInstance(getActivity()).moveDocToFolder(docir.getId(), docLists.getData().get(i).getFolderId());
						continue;

					}
					// 不是默认节点，查询服务器文件夹所在本地文件夹
					NorsavioFolder toFolder = findFolder(docLists.getData().get(i).getFolderId());

					if (toFolder != null) {

						DocDbManager.getInstance(getActivity()).moveDocToFolder(docir.getId(), toFolder.getId());

					}
				}
			}
		}
	}

	/**
	 * Maps a server folder id to its local folder, creating a folder with an empty name that
	 * records that id when none matches.
	 */
	private NorsavioFolder findFolder(long cloudId) {

		// 精准匹配
		NorsavioFolder folderInfo = DocDbManager.getInstance(getActivity()).findFolderByCloudId(cloudId);

		if (folderInfo == null) {
			folderInfo = DocDbManager.getInstance(getActivity()).createFolder("", cloudId, 0l);
		}

		return folderInfo;
	}


	/**
	 * Local id of the shown folder; values <= 0 switch clicks, menus, delete and recover to their
	 * recover-before-use behavior.
	 */
	private long folderId = 1; // 当前节点

	/**
	 * Server offset of the next page; advanced per reply and adjusted by single removals and
	 * promotions to stay aligned with the server list.
	 */
	private int pageStart = 0;
	/**
	 * Sent as num; a reply shorter than this ends paging.
	 */
	private int pageSize = 40;
	private String orderBy = "updateTime";

	private boolean isSelectMode = false;

	/**
	 * Requests pageSize items from pageStart ordered by orderBy. Folder ids 0 and 1 are sent as
	 * they are; any other folder is sent as its server id, and with no local folder record no
	 * request is made. The local snapshot is taken here so the merge sees this folder's records.
	 */
	private void loadDocs(int startAction) {

		localDocs = DocDbManager.getInstance(getActivity()).listDocs(folderId, null, false);

		headers = new HashMap<>();

		// 默认节点直接使用节点id
		if (folderId == 1 || folderId == 0) {
			headers.put("folderId", folderId + "");
		} else {

			NorsavioFolder folderInfo = DocDbManager.getInstance(getActivity()).findFolderById(folderId);

			if (folderInfo != null) {
				headers.put("folderId", folderInfo.getCreateTime() + "");
			}
		}

		if (headers.containsKey("folderId")) {

			if (isSelectMode) {
				headers.put("types", "1,2,5,9");
			}
			headers.put("start", "" + pageStart);
			headers.put("num", "" + pageSize);
			headers.put("order", orderBy);

			Call<DocListsBean> listsCall = ((ApiAskService) apiService).getDocLists(headers);
			request(listsCall, startAction);
		}
	}

	/**
	 * Skipped in select mode. A cached reply is shown at once through code 20002; a fresh request
	 * is made only for folder 1, and its reply passes through the same code and rewrites the
	 * cache.
	 */
	private void loadBannerCache() {

		if (isSelectMode) {
			return;
		}
		String cache = DiskLruCacheUtils.read(getActivity(), "doc_data_key");

		if (!TextUtils.isEmpty(cache)) {

			banners = new Gson().fromJson(cache, BannerListsBean.class);

			if (banners != null) {
				message = new Message();
				message.what = 20002;
				message.obj = banners;
				handler.sendMessage(message);
			}

		}

		if (folderId == 1) {
			Call<BannerListsBean> dataCall = ((ApiAskService) apiService).getBannerLists("6");
			request(dataCall, 0);
		}
	}


	/**
	 * Server documents are renamed by request and the local file and record follow in the 20009
	 * reply; local-only ones are renamed at once. Blank or whitespace-only input keeps the dialog
	 * open with a hint. selectedIndex is read when the user confirms, not when the dialog opens.
	 */
	private void showRenameDialog() {

		if (selectedIndex > -1 && selectedIndex < docs.size()) {

			String docTitle = DocPaths.docTitle(docs.get(selectedIndex).getType());

			popup = new XPopup.Builder(getActivity()) //
					.dismissOnTouchOutside(true).dismissOnBackPressed(false) //
					.asInputConfirm(docTitle + "名称", null, docs.get(selectedIndex).getName(), //
							"请输入" + docTitle + "名称", new OnInputConfirmListener() {
								@Override
								public void onConfirm(String text) {

									if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {

										if (docs.get(selectedIndex).getId() > 0) {

											headers = new HashMap<>();
											headers.put("id", "" + docs.get(selectedIndex).getId());
											headers.put("name", text);
											Call<UpdateDocBean> updateCall = ((ApiAskService) apiService).updateDoc(headers);
											request(updateCall, 1);
										} else {
											renameLocalDoc(docs.get(selectedIndex).getK(), text);
										}


										popup.dismiss();

									} else {
										ToastUtils.show(getActivity(), "请输入" + docTitle + "名称");
									}
								}
							}, new OnCancelListener() {
								@Override
								public void onCancel() {

								}
							}, 0, 30).show();
		}
	}


	/**
	 * Restores the default menu list; onItemClick sets the list again each time the menu opens.
	 */
	public void resetHandleList() {
		bottomHandleList.setHandleList(DateFormats.DOC_HANDLE_LIST);
	}

	/**
	 * position is the picked menu entry: 1 share, 2 move, 3 rename, 4 history, 5 delete, 6
	 * recover. Delete and recover only open a confirmation; the work runs in onDialogConfirm.
	 */
	@Override
	public void onItemSelected(int position) {
		switch (position) {
			case 1: // 分享文档

				openDocument();

				break;
			case 2: // 移动文档

				// The move screen needs the local record id, so nothing opens for a row without a
				// record.
				if (selectedIndex >= 0 && selectedIndex < docs.size()) {
					// 移动目录
					NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docs.get(selectedIndex).getK());

					if (docInfo != null) {

						intent = new Intent(getActivity(), FolderManagerActivity.class);
						intent.putExtra("docId", docInfo.getId());
						intent.putExtra("isCloud", true);
						startIntent(intent);
					}
				}


				break;
			case 3: // 重命名文档

				showRenameDialog();

				break;
			case 4: // 文档历史
				openHistory();
				break;

			case 5:
				if (selectedIndex >= 0 && selectedIndex < docs.size()) {
					showConfirmDialog("删除提醒", "确定要删除此" + DocPaths.docTitle(docs.get(selectedIndex).getType()) + "？", "取消", "删除", Color.parseColor("#fd3456"), 20004);
				}

				break;
			case 6:// 恢复文档
				if (selectedIndex >= 0 && selectedIndex < docs.size()) {
					showConfirmDialog("操作提醒", "确定要恢复此" + DocPaths.docTitle(docs.get(selectedIndex).getType()) + "？", "取消", "恢复", Color.parseColor("#282828"), 20011);
				}


				break;
		}
	}

	/**
	 * requestCode names the confirmed prompt: 20004 delete, 20010 open an unsaved document, 20011
	 * recover.
	 */
	@Override
	public void onDialogConfirm(int requestCode) {
		if (requestCode == 20004) {
			if (selectedIndex >= 0 && selectedIndex < docs.size()) {
				// Server documents are deleted by request and handled locally in the 20008 reply;
				// local-only ones are handled at once.
				if (docs.get(selectedIndex).getId() > 0) {
					headers = new HashMap<>();
					headers.put("id", "" + docs.get(selectedIndex).getId());
					// In the root or recycle-bin view the server gets "-1"; inside a folder it gets
					// "0". This matches the parent that
					// deleteLocalDoc sets locally.
					headers.put("folderId", folderId <= 0 ? "-1" : "0");
					Call<DeleteDocBean> deleteCall = ((ApiAskService) apiService).deleteDoc(headers);
					request(deleteCall, 1);
				} else {
					deleteLocalDoc(docs.get(selectedIndex).getK());
				}
			}
		}

		if (requestCode == 20010) {
			if (selectedIndex > -1 && selectedIndex < docs.size()) {
				openEditor(docs.get(selectedIndex), false);
			}
		}
		if (requestCode == 20011) {

			// Recover applies only when folderId <= 0; server documents go back to folder 1 by
			// request, local-only ones directly.
			if (folderId <= 0) {

				if (selectedIndex > -1 && selectedIndex < docs.size()) {

					if (docs.get(selectedIndex).getId() > 0) {
						headers = new HashMap<>();
						headers.put("id", "" + docs.get(selectedIndex).getId());
						headers.put("folderId", "1");
						Call<RecoverDocBean> recoverCall = ((ApiAskService) apiService).recoverDoc(headers);
						request(recoverCall, 1);
					} else {
						restoreLocalDoc(docs.get(selectedIndex).getK());
					}

				}
			}


		}
	}

	/**
	 * 打开在线文档
	 *
	 * @param docBean 文档实体
	 * @param isShare 是否分享
	 */
	private void openEditor(DocBean docBean, boolean isShare) {


		// Opens the editor for the row's type with the local record id. Without a local record, or
		// for a type other than 1, 3, 4, 5 or 7, nothing opens; isShare is passed only when true.
		if (docBean == null) {
			return;
		}

		NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docBean.getK());

		if (docInfo == null) {
			return;
		}

		intent = null;


		switch (docBean.getType()) {

			case 7:
				intent = new Intent(getActivity(), GenerateActivity.class);
				break;

			case 3:
				intent = new Intent(getActivity(), SlideEditorActivity.class);
				break;

			case 4:
				intent = new Intent(getActivity(), SheetEditActivity.class);
				intent.putExtra("themeColor", "#1fbb7d");
				break;

			case 1:

			case 5:
				intent = new Intent(getActivity(), MarkEditActivity.class);
				break;
		}

		if (intent != null) {
			intent.putExtra("docId", docInfo.getId());
			if (isShare) {
				intent.putExtra("isShare", isShare);
			}
			startIntent(intent);
		}
	}

	/**
	 * History exists only for types 1, 3, 4 and 5; the history screen gets the record id, the icon
	 * and edit activity name for that type, and fixed colors.
	 */
	private void openHistory() {
		if (selectedIndex >= 0 && selectedIndex < docs.size()) {
			if (docs.get(selectedIndex).getType() == 1 || docs.get(selectedIndex).getType() == 5
					|| docs.get(selectedIndex).getType() == 3 || docs.get(selectedIndex).getType() == 4) {

				NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docs.get(selectedIndex).getK());

				if (docInfo != null) {

					intent = new Intent(getActivity(), HistoryDocActivity.class);
					intent.putExtra("docId", docInfo.getId());

					List<String> schemeColors = new ArrayList<>();
					schemeColors.add("#007AFF");
					schemeColors.add("#76aafa");
					intent.putStringArrayListExtra("schemeColors", (ArrayList<String>) schemeColors); // 主题色

					intent.putExtra("iconRes", ResourceIdResolver.getResourceId(docs.get(selectedIndex).getType()));

					intent.putExtra("editClass", ActivityClassResolver.getActivityClassName(docs.get(selectedIndex).getType()));

					intent.putExtra("themeColor", "#1fbb7d");

					startIntent(intent);
				}
			}
		}
	}

	/**
	 * 分享文档(仅会员可用，未下载时打开编辑器分享)
	 */
	private void openDocument() {

		// Non-members get the member tip instead. For members, a record whose starred flag is
		// false prompts to view it via request 20010; when the hidden flag is set and the file
		// exists inside the directory it is shared directly; otherwise the editor opens in share
		// mode.
		if (VipUtils.getActiveVip() == null) { // 检查VIP状态

			noticeTitle = "非会员提醒";

			noticeMessage = "此功能会员用户独享使用";

			noticeSubtitle = "";

			memberButtonText = "加入会员";


			showMemberTips();

			return;
		}

		if (selectedIndex > -1 && selectedIndex < docs.size()) {

			NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docs.get(selectedIndex).getK()); // 检查本地是否已经保存

			if (!docInfo.getStarred()) {

				showConfirmDialog("操作提醒", "当前" + DocPaths.docTitle(docs.get(selectedIndex).getType()) + "未保存，请先保存！", "取消", "查看", Color.parseColor("#282828"), 20010);
				return;
			}

			// 这里判断当前文档是否下载
			String docDir = DocPaths.docDirectory(getActivity(), docs.get(selectedIndex).getType());
			String filepath = docDir + docs.get(selectedIndex).getK() + "/" + docs.get(selectedIndex).getName() + DocPaths.docExtension(docs.get(selectedIndex).getType());

			if (docInfo.getHidden() && isInsideDirectory(docDir, filepath) && FileUtils2.isExistingFile(filepath)) {

				shareDoc.setFilePath(filepath);
				new XPopup.Builder(getActivity()).asCustom(shareDoc).show();
			} else {
				openEditor(docs.get(selectedIndex), true);
			}

		}
	}

	/**
	 * Shows the tip with the current notice texts and the buy button hidden; joining goes through
	 * onJoinVipClick.
	 */
	private void showMemberTips() {
		vipTips.updateLayoutState();


		vipTips.setTexts(noticeTitle, noticeMessage, noticeSubtitle, memberButtonText);
		vipTips.setBuyVisibility(View.GONE);

		new XPopup.Builder(getActivity()) //
				.asCustom(vipTips).show();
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

	/**
	 * Turns each successful reply into a handler message whose code matches the body class, so all
	 * list work runs in the handler. Failed replies and empty bodies post nothing; an unknown
	 * class is posted with what 0 and falls to the default case.
	 */
	@Override
	public void onResponse(Response response, int position, Object target) {
		super.onResponse(response, position, target);

		if (response.isSuccessful() && response.body() != null) {

			message = new Message();
			message.obj = response.body();
			if (response.body() instanceof DocListsBean) {
				message.what = 20001;
			} else if (response.body() instanceof BannerListsBean) {
				message.what = 20002;
			} else if (response.body() instanceof DeleteDocBean) {
				message.what = 20008;
			} else if (response.body() instanceof UpdateDocBean) {
				message.what = 20009;

			} else if (response.body() instanceof RecoverDocBean) {
				message.what = 20011;
			}

			handler.sendMessage(message);
		}
	}

	/**
	 * Reloads from the first page when a signed-in user differs from the last one seen by unionid
	 * or id, which includes the first resume; signing out clears the list. The current user is
	 * stored for the next comparison.
	 */
	@Override
	public void onResumeHook() {
		// 用户重新登录、切换或账号信息变更时需要刷新文档列表
		if (UserSession.user != null) {

			if (user == null || (!user.getUnionid().equals(UserSession.user.getUnionid()) || user.getId() != UserSession.user.getId())) {
				emptyView.setVisibility(View.GONE);
				pageStart = 0;
				adapter.setFooterLoading(false);
				loadDocs(2);
			}

		} else { // 将数据清空
			pageStart = 0;
			docs.clear();
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.VISIBLE);
		}

		user = UserSession.user;


	}

	/**
	 * Builds a list row from a local record, for merged local rows and upserts. A parent id <= 0
	 * is kept; otherwise the local folder's server id is used, falling back to the shown folder's
	 * id. sync copies the starred flag; template and outline ids come from the document info
	 * record when one exists.
	 */
	private DocBean toDocBean(NorsavioDoc doc) {
		if (doc == null) {
			return null;
		}

		DocBean cloudDocItem = new DocBean();

		Long id = doc.getLastPage();

		// NorsavioDoc fields are mapped onto DocBean by position: lastPage is the server id (0 means
		// local-only), name is the key, path is the title, state is the type, pageCount is the
		// parent folder, cloudId is the creation time and cloudVersion the update time.
		cloudDocItem.setId(id != null ? doc.getLastPage() : 0);
		cloudDocItem.setK(doc.getName());
		cloudDocItem.setName(doc.getPath());
		cloudDocItem.setType(doc.getState());
		cloudDocItem.setMkey(doc.getRemark());
		cloudDocItem.setPrev(doc.getCreateTime());
		cloudDocItem.setPosition(doc.getModifyTime());
		cloudDocItem.setVer(doc.getVersion());
		cloudDocItem.setTokens(doc.getFileSize());

		if (doc.getPageCount() <= 0) {
			cloudDocItem.setFolderId(doc.getPageCount());
		} else {

			NorsavioFolder folderInfo = DocDbManager.getInstance(getActivity()).findFolderById(doc.getPageCount());

			cloudDocItem.setFolderId(folderInfo != null && folderInfo.getCreateTime() != null ? folderInfo.getCreateTime() : folderId);
		}


		cloudDocItem.setCreateTime(DateUtils.formatTime(doc.getCloudId())); // 本地创建时间
		cloudDocItem.setUpdateTime(DateUtils.formatTime(doc.getCloudVersion())); // 本地修改时间

		cloudDocItem.setSync(doc.getStarred());


		NorsavioDocInfo docInfo = DocDbManager.getInstance(getActivity()).findDocInfoByDocId(doc.getId());
		if (docInfo != null) {
			cloudDocItem.setTemplateId(docInfo.getType() != null ? docInfo.getType() : 0);
			cloudDocItem.setOutlineId(docInfo.getFolderId() != null ? docInfo.getFolderId() : 0l);
		}


		return cloudDocItem;
	}

	/**
	 * Linear search by key; null rows are skipped and -1 means the key is not shown.
	 */
	private int indexOfDoc(String docKey) {
		if (docs != null) {

			if (docs.size() == 0) {
				return -1;
			}

			for (int i = 0; i < docs.size(); i++) {
				if (docs.get(i) != null) {
					if (docs.get(i).getK().equals(docKey)) {
						return i;
					}
				}
			}

		}

		return -1;
	}

	/**
	 * Queues a show-or-refresh for the record with this key, only when its parent is the shown
	 * folder: a shown row moves to the top (20005), any other is inserted (20006). Returns whether
	 * a message was posted.
	 */
	private Boolean sendUpsertMessage(String docKey) {

		if (TextUtils.isEmpty(docKey)) {
			return false;
		}

		NorsavioDoc docInfo = DocDbManager.getInstance(getActivity()).findDocByKey(docKey);

		// 父节点不匹配
		if (docInfo == null || docInfo.getPageCount() != folderId) {
			return false;
		}

		int index = indexOfDoc(docKey); // 在列表中的位置(-1即是不存在)

		message = new Message();

		message.obj = toDocBean(docInfo);

		if (index > -1) {
			message.arg1 = index;
			message.what = 20005;
		} else {
			message.what = 20006;
		}

		handler.sendMessage(message);
		return true;
	}


	/**
	 * Queues removal of the row with this key and returns false when it is not shown; the index is
	 * found now but used later, which is why code 20004 checks its range.
	 */
	private Boolean sendRemoveMessage(String docKey) {

		if (TextUtils.isEmpty(docKey)) {
			return false;
		}

		int index = indexOfDoc(docKey); // 在列表中的位置(-1即是不存在)
		if (index < 0) {
			return false;
		}
		message = new Message();
		message.what = 20004;
		message.arg1 = index;
		handler.sendMessage(message);
		return true;
	}

	/**
	 * Applies an outside document event while a user is signed in: INSERT and UPDATE show or
	 * refresh the row, MOVE, DEL and ABAN remove it, and any other action does nothing. Returns
	 * whether a message was posted.
	 */
	public Boolean handleCloudEvent(DocEvent event) {
		if (event == null || UserSession.user == null) {
			return false;
		}

		/**
		 * 自定义事件分发
		 */
		if (event.getAction() == DocAction.INSERT || event.getAction() == DocAction.UPDATE) {
			return sendUpsertMessage(event.getKey());
		} else if (event.getAction() == DocAction.MOVE || event.getAction() == DocAction.DEL || event.getAction() == DocAction.ABAN) {
			return sendRemoveMessage(event.getKey());
		}

		return false;
	}
}

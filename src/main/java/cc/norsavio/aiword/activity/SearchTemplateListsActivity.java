/*
 * Shows a paged, pull-to-refresh list of templates, filtered by category, sub-item, keyword, edit
 * type and sort order, with three drop-down filter bars above it. Intent extras seed the filters
 * in open(). initData() loads categories on a worker thread and asks for page one. Every query
 * goes through requestTemplateLists; its reply comes back in onResponse and reaches the
 * main-thread handler as message 20001, which fills the shared templates list. Filter picks arrive
 * in onFitterSelected, which reads dropDownTarget to know which popup was open, then restarts at
 * page one through scheduleReload. When an outline id is passed, tapping a template creates a new
 * slide document instead of opening the template's details.
 */
package cc.norsavio.aiword.activity;

import app.util.ConfigUtils;
import app.util.DensityUtils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.adapter.TemplateListsAdapter;
import cc.norsavio.aiword.view.HeaderSearchTitleView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.DropDownFitterView;
import cc.norsavio.viewlib.view.EmptyView;

import app.db.NorsavioDoc;

import app.image2.ApiCallHelper;
import app.image2.AppPrefs;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.PartShadowPopupView;

import com.lxj.xpopup.interfaces.SimpleCallback;

import common.UserSession;

import app.sync.DocEvent;

import org.greenrobot.eventbus.EventBus;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Template browsing with search and category filters
 */
public class SearchTemplateListsActivity extends BaseActivity implements HeaderSearchTitleView.OnHeaderSearchTitleListener, ActivityCallbacks, DropDownFitterView.OnFitterSelectedListener {

    public HeaderSearchTitleView headerSearchTitleView;

    //筛选项
    public RelativeLayout sortLayout, categoryLayout, itemLayout;
    public TextView sortText, categoryText, itemText;

    /**
     * anchorView 锚定视图
     */
    public View anchorView;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public TemplateListsAdapter adapter;
    public Message message;

    /**
     * Sort and category popups are built in initViews. The item popup stays null until
     * setupItemDropDown builds it for a category with an item list, and it is rebuilt on every
     * category change.
     */
    public DropDownFitterView sortDropDown, categoryDropDown, itemDropDown;

    //当前弹出的筛选框
    public int dropDownTarget = 0;

    //分类和节点
    public List<Map<String, String>> sortOptions, categoryOptions;
    public CategoryBean category;
    public CategoryItemBean categoryItem;

    /**
     * Defaults to 1 when the intent lacks it and is only passed on to the details and search
     * screens.
     */
    public long folderId;
    public int categoryId;  //分类
    /**
     * 0 means no sub-item filter: the request omits categoryItemId and the item bar shows its
     * placeholder.
     */
    public int categoryItemId; //节点
    public String keyWord;  //搜索词汇
    public int editType; //搜索类型
    /**
     * Must equal one of the val entries from setupSortDropDown. refreshFilterLabels finds the sort
     * label by matching it, and the sort popup preselects index 0, which is recTime.
     */
    public String order = "recTime";  //默认综合排序
    /**
     * Sent only when editType is zero or less; a positive editType is sent on its own instead.
     */
    public String editTypes = "0,1,2"; //搜索类型（综合搜索）

    //大纲ID
    public long outlineId;

    public List<TemplateBean> templates;
    public TemplateListsBean templateListsBean;

    /**
     * Pages are 1-based, and a reply that arrives while page is 1 clears the list before
     * appending.
     */
    public int page = 1;
    /**
     * A reply with fewer rows than this marks the last page, so it must match the num sent with
     * each request.
     */
    public int pageSize = 40;
    /**
     * Counts adapter rows, not templates: it is the template count halved and rounded up, as the
     * handler computes it.
     */
    public int rowOffset = 0;  //重绘的起始位置
    /**
     * Guards load-more. It is set in onLoadMore and cleared by message 20002, either 150 ms after
     * a reply or after 5 s if none arrives.
     */
    public boolean loading = false;

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * handleMessage can touch views. what 20001 carries a TemplateListsBean; what 20002 only
     * clears loading.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:   // 加载模板
                    // A first-page reply replaces the list, so old rows are dropped and the view
                    // is scrolled to the top before anything is appended.
                    if (page == 1) {
                        rowOffset = 0; //重绘的起始位置
                        templates.clear();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }
                    //返回数据
                    templateListsBean = (TemplateListsBean) msg.obj;
                    if (templateListsBean != null && templateListsBean.getStateCode() == 0) {
                        if (templateListsBean.getData() != null) {
                            // Example: with 41 templates already held, rowOffset is 21. After 40
                            // more arrive (81 in all), end is 41, so the redraw starts at row 20
                            // and covers 22 rows. Starting one row early also redraws the
                            // half-filled last row.
                            rowOffset = templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0);
                            templates.addAll(templateListsBean.getData());
                            //刷新当前页面
                            if (rowOffset == 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                int end = templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0);
                                adapter.notifyItemRangeChanged(rowOffset - 1, end - rowOffset + 2);
                            }
                        }
                        //没有更多数据
                        if (templateListsBean.getData() == null || templateListsBean.getData().size() < pageSize) {
                            adapter.setReachedBottom(true);
                        }
                    }
                    //空数据提示
                    if (templates.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    //刷新控件状态
                    if (page == 1) {
                        refreshLayout.setRefreshing(false);
                    }
                    //延时解除加载状态
                    sendEmptyMessageDelayed(20002, 150);
                    break;
                case 20002:  //结束加载
                    loading = false;
                    break;
            }
        }
    };

    /**
     * Reads the filters from the intent and wires up the list. It touches recyclerView and
     * refreshLayout, so initViews must already have found them. folderId and categoryId default to
     * 1, the other ids and editType to 0, and keyWord may be null.
     */
    @Override
    public void open() {
        ///////////////////////////////////////////////////////////////////////////
        // 获取传入参数
        ///////////////////////////////////////////////////////////////////////////
        folderId = getIntent().getLongExtra("folderId", 1);
        categoryId = getIntent().getIntExtra("categoryId", 1);
        categoryItemId = getIntent().getIntExtra("categoryItemId", 0);
        keyWord = getIntent().getStringExtra("keyWord");
        editType = getIntent().getIntExtra("editType", 0);
        //大纲ID
        outlineId = getIntent().getLongExtra("outlineId", 0);

        ///////////////////////////////////////////////////////////////////////////
        // 基础布局
        ///////////////////////////////////////////////////////////////////////////
        //布局管理器
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //刷新控件
        refreshLayout.setProgressViewOffset(false, 0, (int) DensityUtils.dp2px(this, 42) + 120);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press), ContextCompat.getColor(this, R.color.theme_blue_pressed));

        // 初始化模板列表适配器
        templates = new ArrayList<>();
        // The adapter shares the templates list, so the handler's clear and addAll change what it
        // shows; only the notify calls make it redraw.
        adapter = new TemplateListsAdapter(this, templates,this);
        recyclerView.setAdapter(adapter);

        //初始化搜索排序
        setupSortDropDown();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search_template_lists);
    }

    @Override
    public void initViews() {
        //头部搜索
        headerSearchTitleView = (HeaderSearchTitleView) findViewById(R.id.headerSearchTitleView);

        //筛选项
        sortLayout = (RelativeLayout) findViewById(R.id.rlOrder);
        sortText = (TextView) findViewById(R.id.tvOrder);

        //分类节点
        categoryLayout = (RelativeLayout) findViewById(R.id.rlCategory);
        categoryText = (TextView) findViewById(R.id.tvCategory);
        itemLayout = (RelativeLayout) findViewById(R.id.rlCategoryItem);
        itemText = (TextView) findViewById(R.id.tvCategoryItem);

        //刷新控件
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerTemplates);

        //空数据
        emptyView = (EmptyView) findViewById(R.id.emptyView);

        //锚点视图
        anchorView = (View) findViewById(R.id.viewFitterLine);

        //创建筛选框架对象
        sortDropDown = new DropDownFitterView(this);
        //创建筛选框架对象
        categoryDropDown = new DropDownFitterView(this);
    }

    /**
     * Shows a passed keyword in the header, starts the category load in the background, and
     * requests page 1 with state 2 at the same time. The category work and the first reply can
     * finish in either order.
     */
    @Override
    public void initData() {
        if (!TextUtils.isEmpty(keyWord)) {
            setSearchText(keyWord);
        }

        //分类类目
        loadCategories();

        ///////////////////////////////////////////////////////////////////////////
        // 开始加载模板数据
        ///////////////////////////////////////////////////////////////////////////
        this.requestTemplateLists(2);
    }
    /**
     * Ignores empty text and posts the update to the UI thread, because loadCategories calls this
     * from a worker thread.
     */
    public final void setSearchText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                headerSearchTitleView.setSearch(text);
            }
        });
    }

    public void initEvents() {

    }


    ///////////////////////////////////////////////////////////////////////////
    // OnRecyclerViewClick & on RecyclerView Scroll & OnSwipeRefreshListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onRefresh() {
        // Reloads with state 2 but keeps the current page number and reachedBottom, unlike the
        // swipe listener set in bindListeners.
        this.requestTemplateLists(2);
    }
    @Override
    public void onItemClick(View view,final int position) {
        // Drops positions outside the list, such as a tap that lands after a page-one reply has
        // cleared it.
        if (position < 0 || position >= templates.size()) return;

        // With an outline id, a tap builds a slide document from that outline and the chosen
        // template. If the outline record is not in the local database, nothing happens.
        if (outlineId > 0) {
            NorsavioDoc docRecord = DocDbManager.getInstance(this).findDocById(outlineId);
            if (docRecord != null) {
                String newPath = ConfigUtils.generateId("SLIDE");
                //先创建本地文档记录
                long docId = DocDbManager.getInstance(this).insertDoc(newPath, ConfigUtils.getDefaultName("演示"), 3, docRecord.getFileSize(), docRecord.getPageCount(), templates.get(position).getId(), docRecord.getId());
                intent = new Intent(this, SlideEditorActivity.class);
                intent.putExtra("docId", docId);
                intent.putExtra("templateId", templates.get(position).getId());
                intent.putExtra("outlineId", outlineId);
                startIntent(intent);
                // Posts an INSERT event keyed by the generated path and marked as cloud storage on
                // the default EventBus.
                DocEvent event = new DocEvent();
                event.setKey(newPath);
                event.setStorage(DocEvent.DocSource.CLOUD);
                event.setAction(DocEvent.DocAction.INSERT);
                EventBus.getDefault().post(event);

                //延时关闭
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        }else{
            // Without an outline, a tap opens the template's details page.
            intent = new Intent(this, TemplateDetailsActivity.class);
            intent.putExtra("id", templates.get(position).getId());
            intent.putExtra("folderId", folderId);
            startIntent(intent);
        }
    }

    @Override
    public void onItemLongClick(View view,final int position) {

    }

    @Override
    public void bindListeners() {
        //搜索框架
        headerSearchTitleView.setOnHeaderSearchTitleListener(this);
        //刷新样式
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh waits 500 ms, then restarts at page 1 with reachedBottom cleared
                // and requests with state 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        adapter.setReachedBottom(false);
                        requestTemplateLists(0);
                    }
                }, 500);
            }
        });
        //排序类目
        sortLayout.setOnClickListener(this);
        //模板分类类目
        categoryLayout.setOnClickListener(this);
        //模板分类节点
        itemLayout.setOnClickListener(this);
        //事件监听
        sortDropDown.setOnDropDownFitterListener(this);
        categoryDropDown.setOnDropDownFitterListener(this);
        //加载更多
        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int totalItemCount, int lastItem) {
                // Fetches the next page unless a request is pending or the last page was short.
                // The 5 s message 20002 replaces any pending one and clears loading if no reply
                // ever arrives.
                if (!loading && !adapter.getReachedBottom()) {
                    loading = true;
                    page = page + 1;
                    requestTemplateLists(0);
                    handler.removeMessages(20002);
                    handler.sendEmptyMessageDelayed(20002, 5000);
                }
            }
        });
    }

    @Override
    public void onSearchMoreClick() {

    }

    @Override
    public void onTitleClick() {
        // Opens the search screen with the current category, folder, edit type and outline; the
        // keyword is not passed.
        intent = new Intent(this, SearchTemplateActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("editType", editType);
        intent.putExtra("outlineId", outlineId);
        startIntent(intent);
    }

    /**
     * APP 封装网络访问
     * @param response
     * @param requestCode
     * @param data
     */
    @Override
    public void onResponse(Response response, int requestCode, Object data) {
        // Routes network replies to the handler. Only a successful, non-null TemplateListsBean
        // body gets what 20001; any other body is sent with what 0, which handleMessage ignores. A
        // failed first-page request still stops the refresh spinner.
        super.onResponse(response, requestCode, data);

        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            //模板列表
            if (response.body() instanceof TemplateListsBean) {
                message.what = 20001;
            }
            handler.sendMessage(message);
        } else if (page == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 获取模板列表
     */
    public final void requestTemplateLists(int state) {
        // 调用接口，使用Map传递参数
        headers = new HashMap<>();
        // Builds the query from the current filter fields, so callers set page and filters first;
        // state is passed unchanged to request. Example: editType 0, no item and no keyword on
        // page 1 send categoryId, editTypes 0,1,2, order, page 1, num 40 and project.
        headers.put("categoryId",categoryId+"");   //模板分类
        if (editType <= 0) {
            headers.put("editTypes",editTypes);   // 编辑类型
        } else {
            headers.put("editType", editType+"");
        }
        if (categoryItemId > 0) {
            headers.put("categoryItemId", categoryItemId+"");
        }
        if (!TextUtils.isEmpty(keyWord)) {
            headers.put("search", keyWord);   //搜索
        }
        headers.put("order",order);   //排序:recTime=综合，useNum=热门，createTime=最新，broNum=浏览
        headers.put("page",page+"");   //页码
        headers.put("num",pageSize+"");   //条数
        headers.put("project", getPackageName());   //项目
        Call<TemplateListsBean> call = ((ApiAskService) apiService).getTemplateLists(headers);
        request(call, state);
    }

    @Override
    public void onClick(View v) {
        // Records which popup is opening in dropDownTarget (1 sort, 2 category, 3 item), which
        // onFitterSelected reads to interpret the position. The category popup opens only with two
        // or more options, and the item popup only once setupItemDropDown has built it.
        switch (v.getId()) {
            case R.id.rlOrder:
                dropDownTarget = 1;
                showPopup(sortText, sortDropDown);
                break;
            case R.id.rlCategory:
                if (categoryOptions != null && categoryOptions.size()>1) {
                    dropDownTarget = 2;
                    showPopup(categoryText, categoryDropDown);
                }
                break;
            case R.id.rlCategoryItem:
                if (category != null && category.getItems() != null && itemDropDown != null) {
                    dropDownTarget = 3;
                    showPopup(itemText, itemDropDown);
                }
                break;
        }
    }

    /**
     * 查找当前分类
     * @return
     */
    public final CategoryBean findCategoryById() {
        // Linear search of the shared category list for categoryId. Returns the first match, or
        // null if the list is not loaded or holds no match.
        if (UserSession.categories == null) return null;
        for(CategoryBean categoryBean:UserSession.categories) {
            if (categoryBean!=null && categoryBean.getId() == categoryId) {
                return categoryBean;
            }
        }
        return null;
    }
    public final CategoryItemBean findCategoryItem() {
        // Searches only the current category's items, so category must be set first; null when
        // nothing matches categoryItemId.
        if (category != null && category.getItems()!= null && category.getItems().size() != 0) {
            for(CategoryItemBean categoryItemBean : category.getItems()) {
                if (categoryItemBean!=null && categoryItemBean.getId() == categoryItemId) {
                    return categoryItemBean;
                }
            }
        }
        return null;
    }

    /**
     * 加载分类目录
     */
    public final void loadCategories() {
        // 从配置文件中加载本地文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 先从内存中拿，避免重复加载
                if (UserSession.categories == null) {
                    // 从本地文件中重新加载
                    UserSession.categories = AppPrefs.getCategorys(SearchTemplateListsActivity.this);
                }

                //从服务器获取分类列表
                if (UserSession.categories == null) {
                    // Asks the server only when neither memory nor saved prefs had categories. The
                    // rest runs only if UserSession.categories is filled by the next check.
                    Call<CategoryListsBean> call = ((ApiAskService) apiService).getCategoryLists(0);
                    ApiCallHelper.execute(SearchTemplateListsActivity.this, call);
                }
                if (UserSession.categories != null) {
                    //当前分类
                    category = findCategoryById();
                    if (category != null) {
                        if (categoryItemId > 0) {
                            categoryItem = findCategoryItem();
                            if (categoryItem != null) {
                                // A category or item name becomes the header text only when no
                                // keyword was passed, so a passed keyword is kept.
                                if (!TextUtils.isEmpty(categoryItem.getName()) && TextUtils.isEmpty(keyWord)) {
                                    setSearchText(categoryItem.getName());
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(category.getName()) && TextUtils.isEmpty(keyWord)) {
                                setSearchText(category.getName());
                            }
                        }
                    }

                    //模板分类筛选
                    setupCategoryDropDown();
                    //模板自分类筛选
                    setupItemDropDown();
                    //刷新类目
                    refreshFilterLabels();
                }
            }
        }).start();
    }

    @Override
    public void onFitterSelected(int position) {
        // Sort: reloads only when the chosen val differs from order. The labels are refreshed
        // either way.
        if (dropDownTarget == 1) {  //排序
            if (sortOptions != null && position >=0 && position < sortOptions.size()) {
                if (!sortOptions.get(position).get("val").equals(order)) {
                    order = sortOptions.get(position).get("val");

                    scheduleReload();
                }
                //刷新类目
                refreshFilterLabels();
            }
        } else if (dropDownTarget == 2) { //分类
            if (categoryOptions != null && position >=0 && position < categoryOptions.size()) {
                // A different category resets the sub-item filter to none and rebuilds the item
                // popup for the new category before reloading.
                if (Integer.valueOf(categoryOptions.get(position).get("val")) != categoryId) {
                    categoryId = Integer.valueOf(categoryOptions.get(position).get("val"));

                    //刷新相关字段
                    category = findCategoryById();
                    categoryItemId = 0;
                    categoryItem = null;
                    //初始化模板自分类筛选
                    setupItemDropDown();

                    scheduleReload();
                }
                //刷新类目
                refreshFilterLabels();
            }
        } else if (dropDownTarget == 3) { //自分类
            // A negative position is taken as clearing the item selection, which drops the
            // sub-item filter.
            if (position < 0) { //全部
                categoryItemId = 0;
                categoryItem = null;

                scheduleReload();
            } else {
                // Picks the item at that position and reloads; without a category the pick is
                // ignored.
                if (category != null && position < category.getItems().size()) {
                    categoryItemId = category.getItems().get(position).getId();
                    categoryItem = findCategoryItem();

                    scheduleReload();
                }
            }
            //刷新类目
            refreshFilterLabels();
        }
    }
    /**
     * Waits 80 ms, then restarts from page 1 with reachedBottom cleared and requests with state 2.
     * The handler's page-one branch then clears the old rows.
     */
    public final void scheduleReload() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                adapter.setReachedBottom(false);
                requestTemplateLists(2);
            }
        }, 80);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 下拉弹窗
    ///////////////////////////////////////////////////////////////////////////
    public final void showPopup(TextView target, PartShadowPopupView dropDownFitterView) {
        // While a popup is open, its label shows an up arrow and black text. The dismiss callback
        // calls refreshFilterLabels to restore the selected or placeholder look. The popup is
        // placed at anchorView in view mode.
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_screen_arrow_up);
        target.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        target.setTextColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.titleBlack));

        // 弹窗关闭后刷新类目
        XPopup.Builder popupBuilder = new XPopup.Builder(this);
        BasePopupView popupView = popupBuilder.setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                refreshFilterLabels();
            }
        })
                .atView(anchorView)
                .isViewMode(true)
                .asCustom(dropDownFitterView);
        //显示
        popupView.show();
    }

    /**
     * Each option maps a label (key) to the order value sent to the server (val). Index 0,
     * recTime, is preselected to match the default order.
     */
    public final void setupSortDropDown() {
        sortOptions = new ArrayList<>();

        Map item = new HashMap<String, String>();
        item.put("key", "综合");
        item.put("val", "recTime");
        sortOptions.add(item);

        item = new HashMap<String, String>();
        item.put("key", "热门");
        item.put("val", "useNum");
        sortOptions.add(item);

        item = new HashMap<String, Object>();
        item.put("key", "最新");
        item.put("val", "createTime");
        sortOptions.add(item);

        item = new HashMap<String, Object>();
        item.put("key", "浏览");
        item.put("val", "broNum");
        sortOptions.add(item);

        //初始化下拉框
        sortDropDown.setData(sortOptions, 0, DropDownFitterView.LayoutMode.LIST);
        sortDropDown.setThemeColor(ContextCompat.getColor(this, R.color.tab_press));
    }

    /**
     * Lists only categories with id 3 or less. With an outline id, only the current category is
     * kept, so unless ids repeat there is at most one option and onClick will not open this popup.
     */
    public final void setupCategoryDropDown() {
        if (UserSession.categories == null) {
            return;
        }
        categoryOptions = new ArrayList<>();

        int size = UserSession.categories.size();
        int pos = -1;
        for(int i = 0; i<size;i++) {
            CategoryBean categoryBean = UserSession.categories.get(i);
            if (categoryBean!=null && categoryBean.getId()<=3) {
                if (outlineId != 0 && categoryBean.getId() != categoryId ) {
                    continue;
                }

                Map item = new HashMap<String, String>();
                item.put("key", categoryBean.getName());
                item.put("val", categoryBean.getId()+"");
                categoryOptions.add(item);

                if (categoryBean.getId() == categoryId) {
                    // pos is the index in categoryOptions. -1 means no preselection.
                    pos = categoryOptions.size() - 1;
                }
            }
        }

        //初始化下拉框类目
        int finalPos = pos;

        // Options are built on the calling worker thread and handed to the popup on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryDropDown.setThemeColor(ContextCompat.getColor(SearchTemplateListsActivity.this, R.color.tab_press));
                categoryDropDown.setDefalutSize(13);
                categoryDropDown.setData(categoryOptions, finalPos, DropDownFitterView.LayoutMode.LIST);
            }
        });
    }

    /**
     * Builds a fresh item popup for the current category, skipping null items. pos stays -1 when
     * no item matches categoryItemId, for example 0, so nothing is preselected. The listener is
     * attached here because the popup is recreated on each category change.
     */
    public final void setupItemDropDown() {
        if (category == null) {
            return;
        }
        if (category.getItems() == null) {
            return;
        }

        List<Map<String, String>> options = new ArrayList<>();

        int pos = -1;

        int size = category.getItems().size();
        for(int i = 0; i < size; i++) {
            CategoryItemBean categoryItem = category.getItems().get(i);
            if (categoryItem!=null) {
                Map item = new HashMap<String, String>();
                item.put("key", categoryItem.getName());
                item.put("val", categoryItem.getId()+"");
                options.add(item);

                // As above, pos is an index into the options list.
                if (categoryItem.getId() == categoryItemId) {
                    pos = options.size() - 1;
                }
            }
        }

        int finalPos = pos;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemDropDown = new DropDownFitterView(SearchTemplateListsActivity.this);
                itemDropDown.setOnDropDownFitterListener(SearchTemplateListsActivity.this);
                itemDropDown.setThemeColor(ContextCompat.getColor(SearchTemplateListsActivity.this, R.color.tab_press));
                itemDropDown.setDefalutSize(13);
                itemDropDown.setData(options, finalPos, DropDownFitterView.LayoutMode.FLOW);
            }
        });
    }

    /**
     * 刷新类目
     */
    public final void refreshFilterLabels() {
        // Restyles all three bars on the UI thread. Sort and category always show as selected:
        // blue, bold, with the selected arrow. The item bar looks that way only when an item is
        // chosen; otherwise it shows the placeholder in black with the down arrow. The category
        // label keeps its old text when the category has no name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //排序按钮
                if (!TextUtils.isEmpty(order)) {
                    // Relies on sortOptions from setupSortDropDown and on each option having a
                    // val.
                    for(Map<String,String> sortOption: sortOptions) {
                        if (sortOption.get("val").equals(order)) {
                            sortText.setText(sortOption.get("key"));
                        }
                    }
                }
                sortText.setTextColor(ContextCompat.getColor(SearchTemplateListsActivity.this, R.color.theme_blue));
                Drawable drawableUp = ContextCompat.getDrawable(SearchTemplateListsActivity.this, R.mipmap.icon_screened_arrow);
                Drawable drawableDown = ContextCompat.getDrawable(SearchTemplateListsActivity.this, R.mipmap.icon_screen_arrow);
                sortText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
                TextPaint tp = sortText.getPaint();
                tp.setFakeBoldText(true);

                //分类
                if (category != null && !TextUtils.isEmpty(category.getName())) {
                    categoryText.setText(category.getName());
                }
                categoryText.setTextColor(ContextCompat.getColor(SearchTemplateListsActivity.this, R.color.theme_blue));
                categoryText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
                TextPaint tp2 = categoryText.getPaint();
                tp2.setFakeBoldText(true);

                //分类节点
                if (categoryItem != null) {
                    if (!TextUtils.isEmpty(categoryItem.getName())) {
                        itemText.setText(categoryItem.getName());
                    }
                    itemText.setTextColor(ContextCompat.getColor(SearchTemplateListsActivity.this, R.color.theme_blue));
                    itemText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
                    TextPaint tp3 = itemText.getPaint();
                    tp3.setFakeBoldText(true);
                } else {
                    itemText.setText("所选类目");
                    itemText.setTextColor(ContextCompat.getColor(SearchTemplateListsActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
                    itemText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                    TextPaint tp4 = itemText.getPaint();
                    tp4.setFakeBoldText(false);
                }
            }
        });
    }
}

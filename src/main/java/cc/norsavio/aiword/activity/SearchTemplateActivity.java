/*
 * Runs the template search screen: a header search box, chips for past keywords stored under
 * search type 2, and a list of template categories, each followed by a flow of item chips.
 * Categories come from UserSession.categories, which a background thread fills from prefs or a
 * network call, and they become views on the UI thread. Every path ends in
 * SearchTemplateListsActivity. A typed keyword or a history chip sends the keyword with the
 * activity's categoryId, while a category item chip sends its own category and item ids. folderId,
 * editType and outlineId come from the launching intent in open() and go along with every launch.
 */
package cc.norsavio.aiword.activity;

import app.util.DensityUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.view.HeaderSearchView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.viewlib.view.FlowLayout;

import common.CategoryFilter;
import common.UserSession;

import app.image2.ApiCallHelper;
import app.image2.AppPrefs;

import java.util.List;

import app.db.NorsavioSearch;

import retrofit2.Call;

public class SearchTemplateActivity extends BaseActivity implements HeaderSearchView.OnHeaderSearchListener {
    public HeaderSearchView searchView;
    public LinearLayout historyContainer;//记录容器
    public ImageButton clearButton;//删除按钮
    public FlowLayout historyFlowLayout;//流式布局
    public LinearLayout categoryContainer;//分类容器

    /**
     * open() fills these from the intent, with defaults 1, 1, 0 and 0 when an extra is absent.
     * categoryId is used only for keyword searches, since item chips supply their own.
     */
    public int categoryId;
    public long folderId;
    public int editType;
    public long outlineId;

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_search_template);
    }

    @Override
    public void bindViews() {
        searchView = findViewById(R.id.headerSearchView);
        historyContainer = findViewById(R.id.llHistory);
        clearButton = findViewById(R.id.ibtnClearHistory);
        historyFlowLayout = findViewById(R.id.flHistorys);
        categoryContainer = findViewById(R.id.llCategorys);
    }

    /**
     * Loads categories off the main thread, trying three sources in order: the value already in
     * UserSession, then AppPrefs, then a category-list request run through ApiCallHelper. Each
     * step runs only while the shared field is still null, and the field is read again afterwards.
     * Views are built only if some source produced a value; otherwise the category area stays
     * empty and nothing here retries.
     */
    public final void loadCategoriesInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserSession.categories == null) {
                    UserSession.categories = AppPrefs.getCategorys(SearchTemplateActivity.this);
                }

                if (UserSession.categories == null) {
                    // The request is built with argument 0 and passed to ApiCallHelper.execute on
                    // this worker thread. The next check reads UserSession.categories, not a
                    // return value.
                    Call<CategoryListsBean> categoryCall = ((ApiAskService) apiService).getCategoryLists(0);
                    ApiCallHelper.execute(SearchTemplateActivity.this, categoryCall);
                }

                if (UserSession.categories != null) {
                    buildCategoryViews();
                }
            }
        }).start();
    }

    /**
     * Does the same rebuild as the document screen but with search type 2, matching saveSearch in
     * onSearch and deleteSearchesByType in onDialogConfirm. An empty list only hides the history
     * block, since no empty-hint view is bound here.
     */
    public final void refreshHistoryViews(){
        historyFlowLayout.removeAllViews();

        List<NorsavioSearch> dataLists = DocDbManager.getInstance(this).listSearches(2);
        if(dataLists!=null && dataLists.size()>0){
            historyContainer.setVisibility(View.VISIBLE);

            // With a base of 45, each chip gets 15 side margins, 18 vertical margins and 15 top
            // and bottom padding. One LayoutParams object is shared by every chip.
            int textPaddingV = (int) DensityUtils.dp2px(this, 15);
            LinearLayout.LayoutParams textParams_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams_1.setMargins(textPaddingV*5/15, textPaddingV*6/15, textPaddingV*5/15, textPaddingV*6/15);

            for(NorsavioSearch item : dataLists){
                if(item!=null){
                    TextView tempTextView = new TextView(this);

                    if(!TextUtils.isEmpty(item.getKeyword())){
                        tempTextView.setText(item.getKeyword());
                    }
                    tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tempTextView.setTextColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.titleBlack));
                    tempTextView.setPadding(textPaddingV, textPaddingV*5/15, textPaddingV, textPaddingV*5/15);
                    tempTextView.setGravity(Gravity.CENTER);
                    tempTextView.setBackgroundResource(R.drawable.gray_border);
                    tempTextView.setLayoutParams(textParams_1);

                    // onClick tests for this NorsavioSearch tag to launch a keyword search;
                    // category chips carry a CategoryItemBean instead.
                    tempTextView.setTag(item);
                    tempTextView.setOnClickListener(this);

                    historyFlowLayout.addView(tempTextView);
                }
            }

        }else{
            historyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the category section. The worker thread can call it, because all view work is posted
     * with runOnUiThread, and Android allows views to be touched only on the UI thread.
     */
    public final void buildCategoryViews() {
        if (UserSession.categories == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three layouts come from one base. With 45, category titles get margins 54, 24,
                // 54, 6 (left, top, right, bottom), item flows get 36, 15, 45, 36, and item chips
                // get 15, 18, 15, 18.
                int textPaddingV = (int) DensityUtils.dp2px(SearchTemplateActivity.this, 15);
                LinearLayout.LayoutParams categoryParams_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                categoryParams_1.setMargins(textPaddingV * 18 / 15, textPaddingV * 8 / 15, textPaddingV * 18 / 15, textPaddingV * 2 / 15);

                LinearLayout.LayoutParams categoryParams_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                categoryParams_2.setMargins(textPaddingV * 12 / 15, textPaddingV * 5 / 15, textPaddingV, textPaddingV * 12 / 15);

                LinearLayout.LayoutParams categoryParams_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                categoryParams_3.setMargins(textPaddingV * 5 / 15, textPaddingV * 6 / 15, textPaddingV * 5 / 15, textPaddingV * 6 / 15);

                for (CategoryBean category : UserSession.categories) {
                    if (category != null) {
                        // Only categories whose id is in CategoryFilter.allowedIds get a title and
                        // a chip flow; all others are skipped entirely.
                        if (!CategoryFilter.allowedIds.contains(category.getId())) {
                            continue;
                        }
                        TextView categoryTextView = new TextView(SearchTemplateActivity.this);

                        // The title view is always added, but its text, size, color, bold style
                        // and margins are set only when the name is non-empty. A nameless category
                        // therefore gets a bare, blank title view.
                        if (!TextUtils.isEmpty(category.getName())) {
                            categoryTextView.setText(category.getName());
                            categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            categoryTextView.setTextColor(ContextCompat.getColor(SearchTemplateActivity.this, R.color.tab_normal));
                            categoryTextView.setTypeface(null, Typeface.BOLD);
                            categoryTextView.setLayoutParams(categoryParams_1);
                        }

                        categoryContainer.addView(categoryTextView);

                        FlowLayout categoryItemFlowLayout = new FlowLayout(SearchTemplateActivity.this);
                        categoryItemFlowLayout.setLayoutParams(categoryParams_2);

                        if (category.getItems() != null && category.getItems().size() > 0) {
                            for (CategoryItemBean item : category.getItems()) {
                                if (item != null) {
                                    // Writes the parent category id into the item bean, because
                                    // the click handler has only the tag and reads categoryId from
                                    // the item.
                                    item.setCategoryId(category.getId());
                                    TextView tempTextView = new TextView(SearchTemplateActivity.this);

                                    if (!TextUtils.isEmpty(item.getName())) {
                                        tempTextView.setText(item.getName());
                                    }
                                    tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    tempTextView.setTextColor(ContextCompat.getColor(SearchTemplateActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
                                    tempTextView.setPadding(textPaddingV, textPaddingV * 5 / 15, textPaddingV, textPaddingV * 5 / 15);
                                    tempTextView.setGravity(Gravity.CENTER);
                                    tempTextView.setBackgroundResource(R.drawable.gray_border);
                                    tempTextView.setLayoutParams(categoryParams_3);

                                    tempTextView.setTag(item);
                                    tempTextView.setOnClickListener(SearchTemplateActivity.this);

                                    categoryItemFlowLayout.addView(tempTextView);
                                }
                            }
                        }

                        categoryContainer.addView(categoryItemFlowLayout);
                    }
                }
            }
        });
    }

    @Override
    public void start2() {
        searchView.requestFocus();
        // Category loading starts on its own thread and returns at once. History is drawn without
        // waiting, and the categories appear whenever the worker finishes.
        loadCategoriesInBackground();
        refreshHistoryViews();
    }

    @Override
    public void onSearch(String keyword) {
        if(TextUtils.isEmpty(keyword)){
            return;
        }

        // Saves under type 2 and redraws history before leaving, then starts the list screen with
        // the keyword and the four values from the intent.
        DocDbManager.getInstance(this).saveSearch(keyword, 2);
        refreshHistoryViews();
        Intent it = new Intent(this, SearchTemplateListsActivity.class);
        it.putExtra("categoryId", categoryId);
        it.putExtra("folderId", folderId);
        it.putExtra("editType", editType);
        it.putExtra("keyWord", keyword);
        it.putExtra("outlineId", outlineId);
        startIntent(it);
    }

    @Override
    public void open() {
        categoryId = getIntent().getIntExtra("categoryId", 1);
        folderId = getIntent().getLongExtra("folderId", 1);
        editType = getIntent().getIntExtra("editType", 0);
        outlineId = getIntent().getLongExtra("outlineId", 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtnClearHistory:
                showConfirmDialog("操作提醒", "确定要删除所有搜索记录？", "取消", "确定", Color.parseColor("#fd3456"), 20001);
                break;
            default:
                // Views with no tag stop here. The shared extras below are set before the tag type
                // is known, and a tag of any other type builds the intent but never starts it.
                if(view.getTag()==null)break;
                Intent it = new Intent(this, SearchTemplateListsActivity.class);
                it.putExtra("folderId", folderId);
                it.putExtra("editType", editType);
                it.putExtra("outlineId", outlineId);
                // Item chips send their own category id, set during buildCategoryViews, plus the
                // item id; the activity's categoryId is not used on this path.
                if(view.getTag() instanceof CategoryItemBean){
                    CategoryItemBean dataItem = (CategoryItemBean) view.getTag();
                    if(dataItem!=null){
                        it.putExtra("categoryId", dataItem.getCategoryId());
                        it.putExtra("categoryItemId", dataItem.getId());
                        startIntent(it);
                    }
                }else if(view.getTag() instanceof NorsavioSearch){
                    NorsavioSearch dataItem = (NorsavioSearch) view.getTag();
                    // History chips send the activity's categoryId with the stored keyword, the
                    // same pair onSearch sends for a typed keyword.
                    if(dataItem!=null){
                        it.putExtra("categoryId", categoryId);
                        it.putExtra("keyWord", dataItem.getKeyword());
                        startIntent(it);
                    }
                }
                break;
        }
    }

    @Override
    public void setupListeners() {
        clearButton.setOnClickListener(this);
        searchView.setOnHeaderSearchListener(this);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        // Deletes only type-2 records, so the history SearchDocActivity keeps under type 1 is
        // untouched.
        if(requestCode==20001){
            DocDbManager.getInstance(this).deleteSearchesByType(2);
            refreshHistoryViews();
        }
    }
}

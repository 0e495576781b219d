/*
 * Runs the document search screen: a header search box plus a flow of chips for past keywords
 * stored under search type 1 in DocDbManager. A submitted keyword is saved, the chips are rebuilt
 * from the database, and SearchDocListsActivity starts with the keyword plus the isCloud and
 * folderId values that open() read from the launching intent. Tapping a chip opens that keyword's
 * results again. The clear button deletes every type-1 record after a confirm dialog whose request
 * code 20001 comes back through onDialogConfirm.
 */
package cc.norsavio.aiword.activity;

import app.util.DensityUtils;

import android.content.Intent;
import android.graphics.Color;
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
import cc.norsavio.viewlib.view.FlowLayout;

import java.util.List;

import app.db.NorsavioSearch;

public class SearchDocActivity extends BaseActivity implements HeaderSearchView.OnHeaderSearchListener {
    public HeaderSearchView searchView;
    public TextView emptyHintView;//提示视图
    public LinearLayout historyContainer;//记录容器
    public ImageButton clearButton;//删除按钮
    public FlowLayout historyFlowLayout;//流式布局

    /**
     * These are the defaults until open() reads the launching intent, which falls back to the same
     * values when an extra is absent. openSearchResults forwards both.
     */
    public Boolean isCloud = true;
    public long folderId = 1;

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_search_doc);
    }

    @Override
    public void bindViews() {
        searchView = findViewById(R.id.headerSearchView);
        emptyHintView = findViewById(R.id.tvHistoryEmpty);
        historyContainer = findViewById(R.id.llHistory);
        clearButton = findViewById(R.id.ibtnClearHistory);
        historyFlowLayout = findViewById(R.id.flHistorys);
    }

    /**
     * Rebuilds the chips from scratch; removing the old children first keeps repeated calls after
     * a save or clear from stacking duplicates. A null or empty list hides the history block and
     * shows the empty hint. Type 1 here must match saveSearch in onSearch and deleteSearchesByType
     * in onDialogConfirm, or the screen would show a different set than it writes and clears.
     */
    public final void refreshHistoryViews(){
        historyFlowLayout.removeAllViews();

        List<NorsavioSearch> dataLists = DocDbManager.getInstance(this).listSearches(1);
        if(dataLists!=null && dataLists.size()>0){
            historyContainer.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);

            // Margins and padding are fractions of one base value. If the 15 dp conversion gives
            // 45, side margins are 45*5/15 = 15 and vertical margins 45*6/15 = 18. Multiplying
            // before dividing matters, since 5/15 alone is 0 in integer math.
            int textPaddingV = (int) DensityUtils.dp2px(this, 15);
            LinearLayout.LayoutParams textParams_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams_1.setMargins(textPaddingV*5/15, textPaddingV*6/15, textPaddingV*5/15, textPaddingV*6/15);

            for(NorsavioSearch item : dataLists){
                // Null rows are skipped. A row with an empty keyword still gets a blank chip, and
                // onClick ignores clicks on it.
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

                    // The tag carries the NorsavioSearch row. onClick relies on it to tell chips
                    // apart from the clear button.
                    tempTextView.setTag(item);
                    tempTextView.setOnClickListener(this);

                    historyFlowLayout.addView(tempTextView);
                }
            }

        }else{
            historyContainer.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start2() {
        searchView.requestFocus();
        refreshHistoryViews();
    }

    @Override
    public void onSearch(String keyword) {
        if(TextUtils.isEmpty(keyword)){
            return;
        }

        // The keyword is stored before the refresh, so the new chip is already in place when the
        // user comes back from the results screen.
        DocDbManager.getInstance(this).saveSearch(keyword, 1);
        refreshHistoryViews();
        openSearchResults(keyword);
    }

    @Override
    public void open() {
        isCloud = getIntent().getBooleanExtra("isCloud", true);
        folderId = getIntent().getLongExtra("folderId", 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtnClearHistory:
                // Request code 20001 must equal the value onDialogConfirm checks, because deletion
                // happens only there.
                showConfirmDialog("操作提醒", "确定要删除所有搜索记录？", "取消", "确定", Color.parseColor("#fd3456"), 20001);
                break;
            default:
                // Every view other than the clear button comes here. Only views tagged with a
                // NorsavioSearch open a search.
                if(view.getTag()!=null && view.getTag() instanceof NorsavioSearch){
                    NorsavioSearch dataItem = (NorsavioSearch) view.getTag();
                    if(dataItem!=null && !TextUtils.isEmpty(dataItem.getKeyword())){
                        openSearchResults(dataItem.getKeyword());
                    }
                }
                break;
        }
    }

    @Override
    public void setupListeners() {
        // The listeners are wired here, not in bindViews(), so they are attached once this lifecycle
        // hook runs.
        searchView.setOnHeaderSearchListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Both onSearch and chip taps end here. The empty check keeps a blank keyword from starting
     * the list activity.
     */
    public final void openSearchResults(String keyword){
        if(TextUtils.isEmpty(keyword)){
            return;
        }

        Intent it = new Intent(this, SearchDocListsActivity.class);
        it.putExtra("keyWord", keyword);
        it.putExtra("isCloud", isCloud);
        it.putExtra("folderId", folderId);
        startIntent(it);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        // Once the rows are gone, the redraw hides the history block and shows the empty hint.
        if(requestCode==20001){
            DocDbManager.getInstance(this).deleteSearchesByType(1);
            refreshHistoryViews();
        }
    }
}

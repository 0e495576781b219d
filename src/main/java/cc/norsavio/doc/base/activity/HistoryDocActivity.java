/*
 * Shows a paged list of stored history entries for one document and opens a chosen entry in an
 * editor class named by the launching intent. onCreate builds the views, reads the intent extras
 * and the document record, then requests the first page through DataSync.loadHistory with the
 * current offset and pageSize. Results come back through onSuccess, which posts message 10001 to
 * the handler; the handler merges the page into items, advances offset and updates the adapter,
 * the empty view and the refresh spinner. Pull-to-refresh resets offset to 0 so the next page
 * replaces the list, and the scroll listener asks for further pages while the loading flag and the
 * adapter's end marker allow it.
 */
package cc.norsavio.doc.base.activity;

import cc.norsavio.doc.base.R;
import app.db.NorsavioDoc;
import app.db.NorsavioHistoryDoc;
import app.util.ThemeUtils;
import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.doc.base.adapter.HistoryDocAdapter;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.EmptyView;
import cc.norsavio.viewlib.view.LoadingView;
import cc.norsavio.viewlib.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

import sync.DataSync;

import sync.callback.ResultCallback;

import callback.ActivityCallbacks;

public class HistoryDocActivity extends AppCompatActivity implements TopTitleView.TopTitleListener, ResultCallback, ActivityCallbacks, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Record of the document whose history is listed; when the lookup returns null the activity
     * finishes instead of loading.
     */
    public NorsavioDoc docInfo;
    public long docId;
    public String editClass;

    public int iconRes;
    public int loadingRes;
    public List<String> schemeColors;
    public String themeColor;

    /**
     * Count of rows already received; it is the start position sent with the next request, and 0
     * means the next page replaces the list.
     */
    public int offset = 0;
    public int pageSize = 25;

    public List<NorsavioHistoryDoc> items;
    public HistoryDocAdapter adapter;

    public TopTitleView titleView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public LoadingView loadingView;
    public LinearLayoutManager layoutManager;

    /**
     * Keeps only the latest result message; each onSuccess call replaces it.
     */
    public Message pendingMessage;
    /**
     * Set while a load-more request is pending so the scroll listener does not ask for the same
     * offset twice; only message 10002 clears it.
     */
    public boolean loading = false;
    // 10001: a page of history loaded, 10002: allow the next load-more
    public Handler handler = new Handler(Looper.myLooper())
                              {
                                  // The handler is bound to the looper of the thread that created
                                  // the activity, so the view and adapter updates below run there
                                  // even when onSuccess is called from another thread.
                                  @Override public void handleMessage(@NonNull Message msg)
                                  {
                                      switch (msg.what)
                                      {
                                          case 10001:
                                              // offset still holds its value from before this page
                                              // is counted, so 0 here means a first load or a
                                              // refresh, and the old rows are dropped first.
                                              if (offset == 0)
                                              {
                                                  items.clear();
                                                  adapter.notifyDataSetChanged();
                                              }

                                              List<NorsavioHistoryDoc> list = (List<NorsavioHistoryDoc>) msg.obj;
                                              // A null or empty result counts as zero rows:
                                              // nothing is appended and offset stays the same, but
                                              // the check below then marks the list as finished.
                                              int size = list != null && list.size() > 0 ? list.size() : 0;
                                              if (size > 0)
                                              {
                                                  int count = items.size();
                                                  items.addAll(list);
                                                  if (offset > 0)
                                                  {
                                                      // Appended rows are reported as a range starting at
                                                      // the old count; for example 25 existing rows and 10
                                                      // new ones give notifyItemRangeInserted(25, 10).
                                                      adapter.notifyItemRangeInserted(count, size);
                                                  }
                                                  else
                                                  {
                                                      adapter.notifyDataSetChanged();
                                                  }
                                              }

                                              // With pageSize 25, pages of 25 and then 10 rows
                                              // leave offset at 35 and set the end marker after
                                              // the second page; a page of exactly 25 keeps
                                              // loading enabled.
                                              offset = offset + size;
                                              // a short page means there is nothing more to load
                                              if (pageSize > size)
                                              {
                                                  adapter.setEndReached(true);
                                              }

                                              hideLoadingView();
                                              if (items.size() == 0)
                                              {
                                                  emptyView.setVisibility(View.VISIBLE);
                                              }
                                              else
                                              {
                                                  emptyView.setVisibility(View.GONE);
                                              }

                                              refreshLayout.setRefreshing(false);
                                              sendEmptyMessageDelayed(10002, 150);

                                              break;
                                          case 10002: loading = false; break;
                                      }
                                  }
                              };

    /**
     * initViews must run first because initData writes to refreshLayout and recyclerView; initData
     * creates the adapter that the scroll listener added in setListeners reads.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_doc);

        initViews();
        initData();
        setListeners();
    }
    public final void initViews()
    {
        titleView = findViewById(R.id.topTitleView);
        refreshLayout = findViewById(R.id.swipeHistoryRefresh);
        recyclerView = findViewById(R.id.recyclerHistorys);

        emptyView = findViewById(R.id.emptyView);
        loadingView = findViewById(R.id.loadingView);

        refreshLayout.setProgressViewOffset(false, 0, 120);
        // These two colors are the default for the spinner; initData replaces them when the intent
        // carries schemeColors.
        refreshLayout.setColorSchemeColors(Color.parseColor("#282828"),
                                           Color.parseColor("#484848"));

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView.setVisibility(View.GONE);

        titleView.setAppTitleBackground(ThemeUtils.getAttrColor(this, android.R.attr.statusBarColor));
        // dark status bar: use white title and icons
        if (ThemeUtils.getAttrValue(this, android.R.attr.windowLightStatusBar) == 0)
        {
            titleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            titleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
    }
    public final void initData()
    {
        // A missing docId becomes 0, and a missing loadingRes falls back to the bundled footer
        // drawable.
        docId = getIntent().getLongExtra("docId", 0L);
        editClass = getIntent().getStringExtra("editClass");
        loadingRes = getIntent().getIntExtra("loadingRes", R.drawable.norsavio_footer_loading);

        schemeColors = getIntent().getStringArrayListExtra("schemeColors");
        themeColor = getIntent().getStringExtra("themeColor");

        // On a null result the error toast is shown and the activity finishes shortly after; no
        // adapter is created and no page is requested.
        docInfo = DocDbManager.getInstance(this).findDocById(docId);
        if (docInfo == null)
        {
            handleLoadError();

            return;
        }

        // default icon by document type
        int iconInt = docInfo.getState() == 1 || docInfo.getState() == 2 ? R.mipmap.icon_norsavio_docx
                                                                     : docInfo.getState() == 3 ? R.mipmap.icon_norsavio_pptx
                                                                                               : docInfo.getState() == 4 ? R.mipmap.icon_norsavio_xlsx
                                                                                                                         : docInfo.getState() == 5 ? R.mipmap.icon_norsavio_pdf
                                                                                                                                                   : docInfo.getState() == 6 ? R.mipmap.icon_norsavio_pic
                                                                                                                                                                             : docInfo.getState() == 7 || docInfo.getState() == 8 ? R.mipmap.icon_norsavio_markdown : R.mipmap.icon_norsavio_unknown;

        // An iconRes extra overrides the type-based default; for example state 3 without the extra
        // gives the pptx icon.
        iconRes = getIntent().getIntExtra("iconRes", iconInt);

        if (schemeColors != null && schemeColors.size() > 0)
        {
            int[] schemes = new int[schemeColors.size()];
            for (int i = 0; i < schemeColors.size(); i++)
            {
                // Each entry must be a color string that Color.parseColor accepts, otherwise it
                // throws IllegalArgumentException.
                schemes[i] = Color.parseColor(schemeColors.get(i));
            }
            refreshLayout.setColorSchemeColors(schemes);
        }

        items = new ArrayList<>();
        // The adapter shares items with the handler, which mutates that list and then sends the
        // matching notify calls.
        adapter = new HistoryDocAdapter(this, iconRes, loadingRes, items, this);
        recyclerView.setAdapter(adapter);

        // Type 2 also shows the loading view; the refresh and load-more calls pass 0.
        loadPage(2);
    }
    public final void setListeners()
    {
        titleView.setOnTopTitleListener(this);

        refreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener()
        {
            @Override public void onLoadMore(int currentPage, int pageCount)
            {
                // Both guards must pass: loading blocks overlapping requests, and the end marker
                // stops requests after a short page.
                if (!loading && !adapter.isEndReached())
                {
                    loading = true;

                    loadPage(0);

                    // This second 10002 clears the flag after 5000 ms even if no page ever
                    // arrives, for example when the request ends in onError.
                    handler.sendEmptyMessageDelayed(10002, 5000);
                }
            }
        });
    }

    @Override public void onRefresh()
    {
        // After 500 ms offset returns to 0 and the end marker is cleared, so the next 10001
        // message empties items before it adds the new first page; the loading view is not shown
        // for this request.
        handler.postDelayed(new Runnable()
                            {
                                @Override public void run()
                                {
                                    offset = 0;
                                    adapter.setEndReached(false);
                                    loadPage(0);
                                }
                            }, 500);
    }
    @Override public void onItemClick(View view, int position)
    {
        if (!TextUtils.isEmpty(editClass))
        {
            // Positions at or beyond the size of items are ignored.
            if (position < items.size())
            {
                try
                {
                    // editClass is resolved by name at click time; if no such class exists, the
                    // exception is caught and nothing opens.
                    Intent intent = new Intent(this, Class.forName(editClass));
                    intent.putExtra("docId", docId);
                    intent.putExtra("historyDocId", items.get(position).getId());
                    // themeColor is passed on only for a document in state 4, and only when it is
                    // non-empty.
                    if (docInfo.getState() == 4)
                    {
                        if (!TextUtils.isEmpty(themeColor))
                        {
                            intent.putExtra("themeColor", themeColor);
                        }
                    }
                    startActivity(intent);
                }
                catch (ClassNotFoundException e) { }
            }
        }
    }
    @Override public void onItemLongClick(View view, int position) { }
    @Override public void onBackClick() { finish(); }
    @Override public void onMoreClick() { }
    @Override public void onSuccess(Object obj)
    {
        pendingMessage = new Message();
        pendingMessage.what = 10001;
        pendingMessage.obj = obj;
        // The message waits 350 ms when rows are being appended and 100 ms on a first load or a
        // refresh; the handler then does the list work.
        handler.sendMessageDelayed(pendingMessage, offset > 0 ? 350 : 100);
    }
    /**
     * Shows the failure toast, hides the loading view and stops the refresh spinner but does not
     * reset the loading flag.
     */
    @Override public void onError(int state, Exception e)
    {
        runOnUiThread(new Runnable()
                      {
                          @Override public void run()
                          {
                              ToastUtils.show(HistoryDocActivity.this, getString(R.string.data_load_fail));
                              hideLoadingView();
                              refreshLayout.setRefreshing(false);
                          }
                      });
    }

    public final void showLoadingView()
    {
        // Only a GONE view is switched on; a view that is VISIBLE or INVISIBLE is left as it is.
        if (loadingView != null && loadingView.getVisibility() == View.GONE)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    public final void hideLoadingView()
    {
        // The view is hidden 200 ms later through the handler, and only if it is VISIBLE when this
        // method runs.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
        {
            handler.postDelayed(new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }, 200);
        }
    }
    public final void handleLoadError()
    {
        ToastUtils.show(this, getString(R.string.data_load_err));

        // finish runs 100 ms after the toast is shown, on the handler's looper.
        handler.postDelayed(new Runnable()
                            {
                                @Override public void run() { finish(); }
                            }, 100);
    }

    // type 2 shows the loading view before the first load
    public final void loadPage(int type)
    {
        if (type == 2)
        {
            showLoadingView();
        }

        // Results come back to this activity as the ResultCallback, in onSuccess or onError;
        // offset and pageSize are read as they stand at this call.
        DataSync.loadHistory(this, docId, offset, pageSize, this);
    }
}

/*
 * Reports when a RecyclerView is being dragged or flung and its last item has become fully
 * visible, so a subclass can load more data through onLoadMore. onScrollStateChanged keeps
 * isScrolling current. onScrolled reads the item count and the last fully visible position from
 * the layout manager, then checks the trigger. Only LinearLayoutManager (grid managers included,
 * as they extend it) and StaggeredGridLayoutManager are read; with any other manager the fields
 * keep their old values.
 */
package cc.norsavio.viewlib.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public boolean isScrolling = false;

    public int lastVisiblePosition;

    public int totalItemCount;

    public RecyclerView.LayoutManager layoutManager;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Dragging and settling both count as scrolling, and idle clears the flag, so layout
        // passes after scrolling stops never trigger a load.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            isScrolling = true;
        } else {
            isScrolling = false;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = recyclerView.getLayoutManager();
            totalItemCount = layoutManager.getItemCount();
            lastVisiblePosition = ((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            layoutManager = recyclerView.getLayoutManager();
            totalItemCount = layoutManager.getItemCount();
            // Passing null lets the manager allocate one slot per span; if the result is empty,
            // lastVisiblePosition keeps its previous value.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);
            if (lastPositions != null && lastPositions.length > 0 ) {
                // For staggered grids the maximum across spans is used.
                int maxPosition = lastPositions[0];
                for (int position : lastPositions) {
                    if (position > maxPosition) {
                        maxPosition = position;
                    }
                }
                lastVisiblePosition = maxPosition;
            }
        }
        // Fires when the last adapter item is fully visible during a scroll: 20 items with index
        // 19 fully visible calls onLoadMore(20, 19). It can fire again on each later scroll event
        // while that stays true.
        if (isScrolling && totalItemCount != lastVisiblePosition && lastVisiblePosition == totalItemCount - 1) {
            onLoadMore(totalItemCount, lastVisiblePosition);
        }
    }

    public abstract void onLoadMore(int totalItemCount, int lastVisiblePosition);

}

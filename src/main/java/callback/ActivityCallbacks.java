package callback;

import android.view.View;

/**
 * Item click callbacks of the list adapters: a tap or a long press on the item at {@code position}.
 */
public interface ActivityCallbacks {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}

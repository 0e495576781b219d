/*
 * Title bar view with a back button, a tappable title text and a "more" button. The constructor
 * inflates the layout into this view, binds the three views and registers this view as their click
 * listener. onClick then sends each click to the matching OnHeaderSearchTitleListener method.
 */
package cc.norsavio.aiword.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.aiword.R;

public class HeaderSearchTitleView extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout backButton;
    public TextView titleText;
    public RelativeLayout moreButton;

    public OnHeaderSearchTitleListener listener;

    public HeaderSearchTitleView(Context context) {
        this(context, null);
    }

    public HeaderSearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.headersearchtitleview, this);

        // Must follow the inflate call, since findViewById searches the children it just added.
        initViews();

        bindClicks();
    }

    public final void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.rlAppBack);
        titleText = (TextView) findViewById(R.id.tvSearch);
        moreButton = (RelativeLayout) findViewById(R.id.rlSearchMore);
    }

    public final void bindClicks() {
        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Only makes the button visible; nothing in this view hides it again.
     */
    public void showMoreButton() {
        if(moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored until a listener is set.
        if(listener == null) {
            return;
        }

        if(view.getId() == R.id.rlAppBack) {
            listener.onBackClick();
        } else if(view.getId() == R.id.tvSearch) {
            listener.onTitleClick();
        } else if(view.getId() == R.id.rlSearchMore) {
            listener.onSearchMoreClick();
        }
    }

    public void setOnHeaderSearchTitleListener(OnHeaderSearchTitleListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty text is ignored, so the current title stays; for example, setSearch("") leaves
     * the previous text.
     */
    public void setSearch(String text) {
        if(!TextUtils.isEmpty(text) && titleText != null) {
            titleText.setText(text);
        }
    }

    public interface OnHeaderSearchTitleListener {
        void onBackClick();
        void onTitleClick();
        void onSearchMoreClick();
    }
}

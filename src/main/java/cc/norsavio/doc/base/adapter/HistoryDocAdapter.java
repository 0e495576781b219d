/*
 * Binds history documents to a RecyclerView, followed by one extra footer row that shows either a
 * loading animation or an end-of-list text. The footer is view type 1, and DocViewholder reads
 * that type back from the view tag to decide which child views to look up. At construction the
 * adapter computes local-midnight boundaries in epoch seconds. onBindViewHolder uses them to sort
 * each row into today, yesterday, week, month or earlier, and shows a group header only where a
 * new group starts. Row clicks are passed with their position to the ActivityCallbacks listener.
 */
package cc.norsavio.doc.base.adapter;

import cc.norsavio.doc.base.R;
import app.util.DateUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;


import java.text.SimpleDateFormat;
import java.util.List;

import app.db.NorsavioHistoryDoc;

public class HistoryDocAdapter extends RecyclerView.Adapter<HistoryDocAdapter.DocViewholder>  implements View.OnClickListener {

    /**
     * The pattern holds only the date, so formatting a time and parsing it back through it drops
     * the time of day.
     */
    public static final SimpleDateFormat DATE_FORMAT= new SimpleDateFormat("yyyy-MM-dd");;

    public Context context;
    public List<NorsavioHistoryDoc> items;

    public int defaultIconRes;
    public int loadingIconRes;

    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    /**
     * While true, the footer shows its text instead of the animation.
     */
    public Boolean endReached = false;
    public ActivityCallbacks itemClickListener;

    public HistoryDocAdapter(Context mContext,  int defaultIconRes, int loadingIconRes, List<NorsavioHistoryDoc> items, ActivityCallbacks itemClickListener) {
        this.context = mContext;
        this.defaultIconRes = defaultIconRes;
        this.loadingIconRes = loadingIconRes;
        this.items = items;

        this.itemClickListener = itemClickListener;

        this.initDateBoundaries();
    }

    // History times (getReadPage) are epoch seconds, so the boundaries are kept in seconds too
    public final void initDateBoundaries() {
        long currentTimeMillis = System.currentTimeMillis();
        // Formatting now and parsing the date back gives local midnight in milliseconds, so a call
        // at 15:30 yields 00:00 of the same day; dividing by 1000 turns it into seconds.
        this.todayStart = DateUtils.parseMillis(DateUtils.formatDate(currentTimeMillis, DATE_FORMAT), DATE_FORMAT) / 1000;
        // The offsets are 1, 7 and 31 days in milliseconds, each snapped to midnight; the values
        // stay fixed until this method runs again.
        this.yesterdayStart = DateUtils.parseMillis(DateUtils.formatDate(currentTimeMillis - 86400000, DATE_FORMAT), DATE_FORMAT) / 1000;
        this.weekStart = DateUtils.parseMillis(DateUtils.formatDate(currentTimeMillis - 604800000, DATE_FORMAT), DATE_FORMAT) / 1000;
        this.monthStart = DateUtils.parseMillis(DateUtils.formatDate(currentTimeMillis - 2678400000L, DATE_FORMAT), DATE_FORMAT) / 1000;
    }

    public Boolean isEndReached() {
        return this.endReached;
    }

    /************************* list *************************/

    @Override
    public void onBindViewHolder(@NonNull DocViewholder viewHolder, int position) {
        // true最后一项是否显示  false 非最后一项
        if (position == items.size()) {

            // The footer is 52 dp tall only when more than 12 documents are listed; otherwise its
            // height is 0 and it takes no space.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, items.size() > 12 ? (int) DensityUtils.dp2px(context,52f) : 0);
            params.setMargins(0 , 0 , 0 , 0);

            viewHolder.loadingContainer.setLayoutParams(params);
            viewHolder.loadingText.setText("已到底部");

            // The loading animation is started whenever this footer's icon is not already running it.
            if (!(viewHolder.loadingIcon.getDrawable() instanceof AnimationDrawable)
                    || !((AnimationDrawable) viewHolder.loadingIcon.getDrawable()).isRunning()) {
                // loadingIconRes must resolve to an AnimationDrawable, or the cast on the next
                // line throws.
                viewHolder.loadingIcon.setImageResource(this.loadingIconRes);
                ((AnimationDrawable)viewHolder.loadingIcon.getDrawable()).start();
            }

            // endReached decides whether the text or the icon is visible; the animation is started
            // even when the icon is then hidden.
            if (this.endReached) {
                viewHolder.loadingText.setVisibility(View.VISIBLE);
                viewHolder.loadingIcon.setVisibility(View.GONE);
            } else {
                viewHolder.loadingText.setVisibility(View.GONE);
                viewHolder.loadingIcon.setVisibility(View.VISIBLE);
            }

            return;
        }

        NorsavioHistoryDoc device = items.get(position);
        // Holders are recycled, so every row first resets to no header and a visible divider; the
        // code below turns the header on only for the first row of a group.
        viewHolder.cycleTime.setVisibility(View.GONE);
        viewHolder.divider.setVisibility(View.VISIBLE);

        // min is the read time at which the previous row counts as part of a newer group; for
        // today rows it is 1000 seconds after now, so their header shows only at position 0.
        long min = (System.currentTimeMillis() / 1000) + 1000L;

        if (device != null) {
            viewHolder.icon.setImageResource(this.defaultIconRes);

        // Boundaries are tested newest first; for example, a row read yesterday at 10:00 fails the
        // today test, matches yesterday, and gets min = todayStart.
        if(device.getReadPage()>=this.todayStart){
            viewHolder.cycleTime.setText("今天");
        }else if(device.getReadPage()>=this.yesterdayStart){
            viewHolder.cycleTime.setText("昨天");
            min = this.todayStart;
        }else if(device.getReadPage()>=this.weekStart){
            viewHolder.cycleTime.setText("一周内");
            min = this.yesterdayStart;
        }else if(device.getReadPage()>=this.monthStart){
            viewHolder.cycleTime.setText("一月内");
            min = this.weekStart;
        }else{
            viewHolder.cycleTime.setText("更早");
            min = this.monthStart;
        }

            if (!TextUtils.isEmpty(device.getName())) {
                viewHolder.docName.setText(device.getName());
            } else {
                viewHolder.docName.setText("");
            }

            // Any exception while placing the header or formatting the time is swallowed, and the
            // row stays as bound so far.
            try {
                if (position == 0) {
                    viewHolder.cycleTime.setVisibility(View.VISIBLE);
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    NorsavioHistoryDoc parent = items.get(position - 1);
                    // For example, if the previous row was read today at 08:00, this yesterday row
                    // starts a new group and shows its header without the divider.
                    if (parent.getReadPage() >= min) {
                        viewHolder.cycleTime.setVisibility(View.VISIBLE);
                        viewHolder.divider.setVisibility(View.GONE);
                    }
                }

                // Read times are in seconds and are scaled to milliseconds for formatting.
                String mDateText = DateUtils.formatTime(device.getReadPage() * 1000);
                viewHolder.docInfo.setText(mDateText);
            } catch (Exception e) {

            }
        }

        // The position stored here is read back by onClick.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(this);

    }

    @Override
    public DocViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.norsavio_footer_loading, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_doc_item, parent, false);
        }

        // The view type is stored in the tag because DocViewholder needs it to choose which child
        // views to find.
        itemView.setTag(viewType);

        return new DocViewholder(itemView);
    }

    /**
     * The footer at index items.size() is rebound only when the value changes.
     */
    public void setEndReached(Boolean endReached) {
        if (this.endReached != endReached) {
            this.endReached = endReached;
            this.notifyItemChanged(items.size());
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the footer, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        if (i == items.size()) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onClick(View v) {

        if (itemClickListener == null) return;

        try {
            if (v.getTag() != null) {
                int position = (int) v.getTag();
                // Only the row layout is forwarded; an exception, such as a non-integer tag, is
                // swallowed.
                if (v.getId() == R.id.rlDocItem) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * One holder class serves both layouts, and the fields for the layout that was not inflated
     * stay null.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {
        public View root;
        // footer
        public LinearLayout loadingLayout;
        public RelativeLayout loadingContainer;
        public ImageView loadingIcon;
        public TextView loadingText;

        // doc item
        public View divider;
        public ImageView icon;
        public TextView cycleTime;
        public TextView docName;
        public TextView docInfo;
        public RelativeLayout itemLayout;

        public DocViewholder(View itemView) {
            super(itemView);
            this.root = itemView;
            int viewType = (int) itemView.getTag();

            if (viewType == 1) {
                this.loadingLayout = itemView.findViewById(R.id.llLoading);
                this.loadingContainer = itemView.findViewById(R.id.rlLoading);
                this.loadingIcon = itemView.findViewById(R.id.ivLoading);
                this.loadingText = itemView.findViewById(R.id.tvLoading);
                return;
            }

            this.divider = itemView.findViewById(R.id.viewLine);
            this.icon = itemView.findViewById(R.id.ivIcon);
            this.cycleTime = itemView.findViewById(R.id.tvCycleTime);
            this.docName = itemView.findViewById(R.id.tvDocName);
            this.docInfo = itemView.findViewById(R.id.tvDocInfo);
            this.itemLayout = itemView.findViewById(R.id.rlDocItem);
        }
    }

}

/*
 * Shows the template list as rows of two covers, with one extra footer row after the last pair
 * that shows either a spinning image or an end-of-list text. The row count is recomputed from the
 * item list in getItemCount, getItemViewType, onBindViewHolder and setReachedBottom, and every one
 * of them puts the footer at position == row count. onCreateViewHolder tags each view with its
 * type before building the holder, and the holder reads that tag to decide which child views to
 * look up. A click on a cover passes the item's index in the list, not the row position, to the
 * callback.
 */
package cc.norsavio.aiword.adapter;

import app.util.DensityUtils;
import app.util.FontUtils;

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

import cc.norsavio.aiword.R;
import cc.norsavio.lib.bean.TemplateBean;

import app.image2.ImageLoader;

import java.util.List;

/**
 * 模板列表适配器
 */
public class TemplateListsAdapter extends RecyclerView.Adapter<TemplateListsAdapter.TemplateViewholder> implements View.OnClickListener {

    public Context context;
    /**
     * Read afresh on every call, so row positions always follow its current size. A caller that
     * changes this list has to notify the adapter as well.
     */
    public List<TemplateBean> items;

    public ActivityCallbacks clickListener;
    /**
     * Decides what the footer shows: true shows the text, false shows the animated image. It
     * should be changed through setReachedBottom, which also rebinds the footer.
     */
    public Boolean reachedBottom = false;

    public TemplateListsAdapter(Context context, List<TemplateBean> items, ActivityCallbacks callbacks) {
        this.items = items;
        this.context = context;
        this.clickListener = callbacks;
    }

    public Boolean getReachedBottom() {
        return reachedBottom;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewholder holder, int position) {
        // Rows needed for the items, rounding up: 7 items give 3 + 1 = 4 rows, so positions 0 to 3
        // are covers and position 4 is the footer.
        int itemCount = items.size() / 2 + (items.size() % 2 > 0 ? 1 : 0);
        if (position == itemCount) {
            // The footer is 52dp tall only when there are at least 5 rows. With fewer rows it
            // collapses to height 0, so a short list shows no footer at all.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemCount >= 5 ? (int) DensityUtils.dp2px(context, 52) : 0);
            TemplateViewholder.getFooterContainer(holder).setLayoutParams(layoutParams);
            TemplateViewholder.getFooterText(holder).setText("已到底部");

            // The loading animation is started whenever it is not already running, so a new or
            // recycled footer animates too. This cast needs the footer image's drawable to be an
            // AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) TemplateViewholder.getFooterImage(holder).getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }

            if (reachedBottom) {
                TemplateViewholder.getFooterText(holder).setVisibility(View.VISIBLE);
                TemplateViewholder.getFooterImage(holder).setVisibility(View.GONE);
            } else {
                TemplateViewholder.getFooterText(holder).setVisibility(View.GONE);
                TemplateViewholder.getFooterImage(holder).setVisibility(View.VISIBLE);
            }

            return;
        }

        // 默认隐藏
        TemplateViewholder.getLoadingView(holder).setVisibility(View.GONE);

        // 第一排需要设置间距
        if (position == 0) {
            // Only row 0 gets a 43dp spacer above it. Every other row keeps the GONE set just
            // before, which matters when a holder last bound to row 0 is reused elsewhere.
            LinearLayout.LayoutParams layoutParamsBanner = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 43));
            TemplateViewholder.getLoadingView(holder).setLayoutParams(layoutParamsBanner);
            TemplateViewholder.getLoadingView(holder).setVisibility(View.VISIBLE);
        }

        // Two covers share the screen width minus 44dp. The height is width * 540 / 450 (1.2 times
        // the width). For example, a 1080px screen at density 3: (1080 - 132) / 2 = 474 wide, 474
        // * 540 / 450 = 568 tall.
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - (int) DensityUtils.dp2px(context, 44)) / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                itemWidth, itemWidth * 540 / 450);
        TemplateViewholder.getLeftImage(holder).setLayoutParams(layoutParams);
        TemplateViewholder.getRightImage(holder).setLayoutParams(layoutParams);
        // Both slots start INVISIBLE and are shown only when they have an item. INVISIBLE, unlike
        // GONE, keeps the slot's space, so a lone last item stays at half width. A null entry
        // leaves its slot blank.
        TemplateViewholder.getLeftItem(holder).setVisibility(View.INVISIBLE);
        TemplateViewholder.getRightItem(holder).setVisibility(View.INVISIBLE);
        TemplateBean item;

        // 左图
        int first = position * 2;
        // Row r holds items 2r and 2r+1. For example, row 3 holds items 6 and 7.
        if (first < items.size()) {
            item = items.get(first);

            if (item != null) {
                TemplateViewholder.getLeftItem(holder).setVisibility(View.VISIBLE);
                // An empty title clears the old text on a recycled view.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TemplateViewholder.getLeftTitle(holder).setText(item.getTitle());
                    FontUtils.applyFakeBold(TemplateViewholder.getLeftTitle(holder));
                } else {
                    TemplateViewholder.getLeftTitle(holder).setText("");
                }
                // 加载模板图片
                ImageLoader.loadTemplateImage(context, item, TemplateViewholder.getLeftImage(holder), 3);
            }
        }

        // 右图
        int second = first + 1;
        // With an odd count the last row has no right item. For example, with 7 items row 3 has
        // second = 7, so its right slot stays invisible.
        if (second < items.size()) {
            item = items.get(second);
            if (item != null) {
                TemplateViewholder.getRightItem(holder).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TemplateViewholder.getRightTitle(holder).setText(item.getTitle());
                    FontUtils.applyFakeBold(TemplateViewholder.getRightTitle(holder));
                } else {
                    TemplateViewholder.getRightTitle(holder).setText("");
                }
                // 加载模板图片
                ImageLoader.loadTemplateImage(context, item, TemplateViewholder.getRightImage(holder), 3);
            }
        }

        // The tags hold list indexes, not row positions; onClick reads them back. The right tag
        // can equal items.size() on an odd last row, and onClick's bound check rejects that index.
        TemplateViewholder.getLeftItem(holder).setTag(first);
        TemplateViewholder.getRightItem(holder).setTag(second);

        TemplateViewholder.getLeftItem(holder).setOnClickListener(this);
        TemplateViewholder.getRightItem(holder).setOnClickListener(this);
    }

    @NonNull
    @Override
    public TemplateViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 2 comes from getItemViewType for the footer position. Every other position gets the
        // two-cover row layout.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    cc.norsavio.doc.base.R.layout.norsavio_footer_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.template_lists_item, parent, false);
        }
        // This must come before the holder is built, because the TemplateViewholder constructor
        // casts this tag to int to pick footer or row views.
        view.setTag(viewType);

        return new TemplateViewholder(view);
    }

    /**
     * When the stored flag differs, it is replaced and only the footer row is rebound. The footer
     * position is worked out the same way as in getItemCount.
     */
    public void setReachedBottom(Boolean reachedBottom) {
        if (this.reachedBottom != reachedBottom) {
            this.reachedBottom = reachedBottom;
            notifyItemChanged(items.size() / 2 + (items.size() % 2 > 0 ? 1 : 0));
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = items.size() / 2 + (items.size() % 2 > 0 ? 1 : 0);
        // The extra 1 is the footer row. So an empty list still has one item: the footer at
        // position 0, which has height 0 there because there are fewer than 5 rows.
        return itemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = items.size() / 2 + (items.size() % 2 > 0 ? 1 : 0);
        // Must match the footer check in onBindViewHolder. Otherwise a row holder, whose footer
        // fields are null, would be bound as a footer.
        if (position == itemCount) {
            return 2;
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the two cover containers are handled. The tag holds the list index set during
        // binding, and the callback gets it only when it lies inside the current list.
        if (v.getId() == R.id.llLeftTemplate
                || v.getId() == R.id.llRightTemplate) {
            try {
                int position = (int) v.getTag();
                if (clickListener != null && position < items.size()) {
                    clickListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds one of two view sets, depending on the tag on the view. For a footer the cover fields
     * stay null, and for a row the footer fields stay null.
     */
    public class TemplateViewholder extends RecyclerView.ViewHolder {

        public View rootView;
        public LinearLayout footerRow;
        public RelativeLayout footerContainer;
        public ImageView footerImage;
        public TextView footerText;
        public View loadingView;

        public LinearLayout leftItem;
        public ImageView leftImage;
        public TextView leftTitle;
        public LinearLayout rightItem;
        public ImageView rightImage;
        public TextView rightTitle;

        public TemplateViewholder(View view) {
            super(view);
            this.rootView = view;

            // Reads the type set in onCreateViewHolder, so the holder must not be built from a
            // view without that integer tag.
            if ((int) view.getTag() == 2) { // Footer Item
                this.footerRow = view.findViewById(cc.norsavio.doc.base.R.id.llLoading);
                this.footerContainer = view.findViewById(cc.norsavio.doc.base.R.id.rlLoading);
                this.footerImage = view.findViewById(cc.norsavio.doc.base.R.id.ivLoading);
                this.footerText = view.findViewById(cc.norsavio.doc.base.R.id.tvLoading);
            } else {
                this.loadingView = view.findViewById(R.id.viewTop);
                this.leftItem = view.findViewById(R.id.llLeftTemplate);
                this.leftImage = view.findViewById(R.id.ivLeftCover);
                this.leftTitle = view.findViewById(R.id.tvLeftName);

                this.rightItem = view.findViewById(R.id.llRightTemplate);
                this.rightImage = view.findViewById(R.id.ivRightCover);
                this.rightTitle = view.findViewById(R.id.tvRightName);
            }
        }

        public static View getLoadingView(TemplateViewholder holder) {
            return holder.loadingView;
        }

        public static TextView getFooterText(TemplateViewholder holder) {
            return holder.footerText;
        }

        public static RelativeLayout getFooterContainer(TemplateViewholder holder) {
            return holder.footerContainer;
        }

        public static ImageView getFooterImage(TemplateViewholder holder) {
            return holder.footerImage;
        }

        public static ImageView getLeftImage(TemplateViewholder holder) {
            return holder.leftImage;
        }

        public static LinearLayout getLeftItem(TemplateViewholder holder) {
            return holder.leftItem;
        }

        public static LinearLayout getRightItem(TemplateViewholder holder) {
            return holder.rightItem;
        }

        public static ImageView getRightImage(TemplateViewholder holder) {
            return holder.rightImage;
        }

        public static TextView getLeftTitle(TemplateViewholder holder) {
            return holder.leftTitle;
        }

        public static TextView getRightTitle(TemplateViewholder holder) {
            return holder.rightTitle;
        }
    }
}

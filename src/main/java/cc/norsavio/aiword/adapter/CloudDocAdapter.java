/*
 * Builds the cloud document list, which can have an optional banner row at position 0, then one
 * row per document and always one footer row at the end. Whether the banner exists decides an
 * offset of 0 or 1 that getItemCount, getItemViewType, onBindViewHolder and setFooterLoading all
 * apply in the same way. Document rows are grouped by update time against day boundaries worked
 * out once in the constructor. A group header is shown on the first document and wherever the
 * previous document is newer than the current group's lower bound. Clicks on rows, their more
 * buttons and banner pages all go to one ActivityCallbacks listener.
 */
package cc.norsavio.aiword.adapter;

import callback.ActivityCallbacks;
import common.DateFormats;
import app.image2.KeywordHighlighter;
import app.util.DateUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.DocBean;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class CloudDocAdapter extends RecyclerView.Adapter<CloudDocAdapter.DocViewholder> implements View.OnClickListener {
    public Context context;
    public List<DocBean> docs;
    public List<BannerItemBean> bannerItems;
    public ActivityCallbacks listener;
    /**
     * Toggled through setFooterLoading, which rebinds only the footer row.
     */
    public boolean footerLoading = false;
    public boolean readOnly;
    public String keyword;
    /**
     * Holds 15dp in pixels and serves as the layout unit; multiples like padding * 52 / 15 scale
     * it to other dp sizes.
     */
    public int padding;
    public int screenWidth;

    /**
     * These boundaries are worked out once by initTimeBoundaries and are not refreshed while the
     * adapter lives unless that method is called again.
     */
    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    public CloudDocAdapter(Context context, List<DocBean> docs, ActivityCallbacks listener, boolean readOnly, String keyword) {
        this.context = context;
        this.docs = docs;
        this.listener = listener;
        this.readOnly = readOnly;
        this.keyword = keyword;
        padding = (int) DensityUtils.dp2px(context, 15.0F);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        initTimeBoundaries();
    }

    // 预先计算时间边界
    public final void initTimeBoundaries() {
        // Each boundary is found by formatting an instant with the shared format and parsing it
        // back, which rounds it down to what the format keeps.
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = DateFormats.format;

        // 计算今天零点的时间戳
        todayStart = DateUtils.parseMillis(DateUtils.formatDate(currentTime, format), format);

        // 计算昨天零点的时间戳
        long yesterdayMs = currentTime - (24 * 60 * 60 * 1000);
        yesterdayStart = DateUtils.parseMillis(DateUtils.formatDate(yesterdayMs, format), format);

        // 计算一周前零点的时间戳
        long weekMs = currentTime - (7 * 24 * 60 * 60 * 1000);
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an int.
        weekStart = DateUtils.parseMillis(DateUtils.formatDate(weekMs, format), format);

        // 计算一个月前零点的时间戳
        long monthMs = currentTime - (31L * 24 * 60 * 60 * 1000);
        // The 31L makes this long arithmetic, because 31 days is 2,678,400,000 ms, which is above
        // the int maximum of 2,147,483,647 and would overflow.
        monthStart = DateUtils.parseMillis(DateUtils.formatDate(monthMs, format), format);
    }


    public Boolean isFooterLoading() {
        return footerLoading;
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_header, parent, false);
        else if (viewType == 2)
            view = LayoutInflater.from(parent.getContext()).inflate(cc.norsavio.doc.base.R.layout.norsavio_footer_loading, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item, parent, false);
        // DocViewholder reads this tag to decide which views to look up, so it has to be set
        // before the holder is built.
        view.setTag(viewType);
        return new DocViewholder(view);
    }

    /**
     * Handles three row kinds in turn: the banner row returns early, the footer row sets its
     * height and indicator, and a document row resets the views it may have kept from recycling
     * before filling icon, name, time and group header.
     */
    @Override
    public void onBindViewHolder(DocViewholder holder, int position) {
        // The banner is configured while it has no adapter or was built from another item list,
        // so a rebind after setBannerItems shows the new list.
        if (bannerItems != null && bannerItems.size() > 0 && position == 0) {
            // The tag holds the list that the banner was built from and is compared by reference,
            // so only a different list object, not a change inside the same list, rebuilds it.
            if (holder.getBanner().getAdapter() == null || holder.getBanner().getTag() != bannerItems) {
                int bannerSpace = screenWidth - 2 * padding;
                int bannerWidth = bannerSpace;
                // The height keeps a 1023:264 ratio; for example, a 1080 px screen with 45 px
                // padding gives 990 px of width and 990 * 264 / 1023 = 255 px of height.
                int bannerHeight = bannerSpace * 264 / 1023;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
                // The bottom margin is padding * 5 / 15, which is 5dp, against 15dp on the other
                // sides.
                layoutParams.setMargins(padding, padding, padding, padding * 5 / 15);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.getBanner().setLayoutParams(layoutParams);
                holder.getBanner().setTag(bannerItems);
                DocExerciseBannerAdapter bannerAdapter = new DocExerciseBannerAdapter(bannerItems, context);
                holder.getBanner().setAdapter(bannerAdapter)
                        .setLoopTime(30000)
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(Object o, int p) {
                                // The listener gets the Banner view and the page index here, while
                                // document rows pass their own view and the document index.
                                if (listener != null && p < bannerItems.size())
                                    listener.onItemClick(holder.getBanner(), p);
                            }
                        });
            }
            // The banner row has none of the document views, so binding stops here.
            return;
        }
        int offset = bannerItems != null && bannerItems.size() > 0 ? 1 : 0;
        // With the offset, the footer sits right after the last document; for example, with 10
        // documents and a banner it is at position 11.
        if (position == docs.size() + offset) {
            //已到底部
            int width = -1;
            //根据文档数量设置底部高度
            if (docs.size() < 12)
                width = 0;
            else
                width = padding * 52 / 15;
            // The row width is -1, which is MATCH_PARENT; the height is 0 for fewer than 12
            // documents, which hides the footer, and otherwise 52dp (156 px when padding is 45
            // px).
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, width);
            holder.getFooterRoot().setLayoutParams(layoutParams);
            holder.getFooterText().setText("已到底部");
            // The loading animation is started whenever it is not already running.
            if (!((AnimationDrawable) holder.getFooterIcon().getDrawable()).isRunning()) {
                ((AnimationDrawable) holder.getFooterIcon().getDrawable()).start();
            }
            // When footerLoading is true the text is shown and the animated icon is hidden, and
            // when it is false the reverse is shown.
            if (footerLoading) {
                holder.getFooterText().setVisibility(View.VISIBLE);
                holder.getFooterIcon().setVisibility(View.GONE);
            } else {
                holder.getFooterText().setVisibility(View.GONE);
                holder.getFooterIcon().setVisibility(View.VISIBLE);
            }
        } else {
            // Past this point, position is an index into docs and not an adapter position, and it
            // is the value placed in the click tags.
            if (bannerItems != null && bannerItems.size() > 0)
                position = position - 1;
            DocBean doc = docs.get(position);
            // Recycled holders may still show a header from an earlier row, so the header is
            // hidden and the divider shown before the grouping decides otherwise.
            holder.getDateLabel().setVisibility(View.GONE);
            holder.getDateRow().setVisibility(View.VISIBLE);
            // For the today group the threshold lies in the future (milliseconds, like the parsed
            // update times), so no earlier document is above it and no new header is shown.
            long thresholdTime = System.currentTimeMillis() + 1000;

            holder.getMoreButton().setVisibility(View.VISIBLE);

            if (readOnly)
                holder.getMoreButton().setVisibility(View.GONE);

            // 设置图标
            if (doc != null) {
                // Types 1 and 2 share the docx icon, and any type outside 1 to 7 gets the unknown
                // icon.
                if (doc.getType() == 4) {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_excel);
                } else if (doc.getType() == 1 || doc.getType() == 2) {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_docx);
                } else if (doc.getType() == 3) {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_pptx);
                } else if (doc.getType() == 7) {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_md);
                } else if (doc.getType() == 5) {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_pdf);
                } else if (doc.getType() == 6) {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_png);
                } else {
                    holder.getTypeIcon().setImageResource(R.mipmap.icon_unknown);
                }

                // 按更新时间分组

                if (!TextUtils.isEmpty(doc.getUpdateTime())) {
                    long updateTimeMs = DateUtils.parseTime(doc.getUpdateTime());

                    // The first boundary the time reaches gives the label, and thresholdTime
                    // becomes the lower bound of the next newer group; for example, a document
                    // updated 3 days ago fails todayStart and yesterdayStart, reaches weekStart,
                    // gets the within-a-week label and a threshold of yesterdayStart.
                    if (updateTimeMs >= todayStart) {
                        holder.getDateLabel().setText("今天");
                    } else if (updateTimeMs >= yesterdayStart) {
                        holder.getDateLabel().setText("昨天");
                        thresholdTime = this.todayStart;
                    } else if (updateTimeMs >= weekStart) {
                        holder.getDateLabel().setText("一周内");
                        thresholdTime = this.yesterdayStart;
                    } else if (updateTimeMs >= monthStart) {
                        holder.getDateLabel().setText("一月内");
                        thresholdTime = this.weekStart;
                    } else {
                        holder.getDateLabel().setText("更早");
                        thresholdTime = this.monthStart;
                    }

                    holder.getUpdateTimeText().setText(doc.getUpdateTime());
                } else {
                    // With no update time the threshold stays in the future, so only the first
                    // document can show the empty header.
                    holder.getDateLabel().setText("");
                    holder.getUpdateTimeText().setText("");
                }

                if (!TextUtils.isEmpty(doc.getName())) {
                    if (!TextUtils.isEmpty(keyword)) {
                        holder.getNameText().setText(KeywordHighlighter.highlightKeyword(doc.getName(), keyword));
                    } else {
                        holder.getNameText().setText(doc.getName());
                    }
                } else {
                    holder.getNameText().setText("");
                }
                // 只在需要设置图标时才设置，否则清除
                holder.getNameText().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The sync icon appears only for a document that is not synced, in an editable
                // list, and with a non-zero folder id.
                if (!doc.isSync() && !readOnly && doc.getFolderId() != 0) {
                    holder.getNameText().setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.mipmap.icon_sync), null);
                }

                // Any exception from looking up or parsing the previous document leaves the header
                // hidden and the divider shown.
                try {
                    // 判断是否显示日期标签
                    if (position == 0) {
                        // 第一个文档总是显示日期标签
                        holder.getDateLabel().setVisibility(View.VISIBLE);
                        holder.getDateRow().setVisibility(View.GONE);
                    } else {
                        // For example, if the previous document was updated yesterday and this one
                        // 3 days ago, the previous time is at or above yesterdayStart, so this row
                        // opens the within-a-week group.
                        DocBean preDoc = docs.get(position - 1);
                        // 上一个文档属于更新的分组时显示日期标签（表示分组的开始）
                        if (DateUtils.parseTime(preDoc.getUpdateTime()) >= thresholdTime) {
                            holder.getDateLabel().setVisibility(View.VISIBLE);
                            holder.getDateRow().setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Both tags hold the document index that onClick passes to the listener.
            holder.getMoreButton().setTag(position);
            holder.getItemLayout().setTag(position);
            holder.getMoreButton().setOnClickListener(this);
            holder.getItemLayout().setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer; for example, 10 documents with a banner give 12 rows.
        int offset = bannerItems != null && bannerItems.size() > 0 ? 1 : 0;
        return docs.size() + 1 + offset;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the banner, 2 is the footer and 0 is a document, and onCreateViewHolder
        // inflates a different layout for each.
        if (position == 0 && bannerItems != null && bannerItems.size() > 0)
            return 1;
        int offset = bannerItems != null && bannerItems.size() > 0 ? 1 : 0;
        if (position == docs.size() + offset)
            return 2;
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        try {
            // Only views with an int tag reach the listener; a missing or non-int tag throws, and
            // the exception is ignored.
            int tag = (int) v.getTag();
            listener.onItemClick(v, tag);
        } catch (Exception ignored) {

        }
    }

    public void setBannerItems(List<BannerItemBean> bannerItems) {
        // A null or empty list is ignored, so this method cannot remove a banner that is already
        // set.
        if (bannerItems != null && bannerItems.size() > 0) {
            this.bannerItems = bannerItems;
            notifyDataSetChanged();
        }
    }

    public List<BannerItemBean> getBannerItems() {
        return bannerItems;
    }

    public void setFooterLoading(Boolean loading) {
        // Only a real change rebinds the footer, using the same offset as getItemViewType to find
        // its position.
        if (footerLoading != loading) {
            footerLoading = loading;
            int offset = bannerItems != null && bannerItems.size() > 0 ? 1 : 0;
            notifyItemChanged(docs.size() + offset);
        }
    }

    /**
     * Only the fields of the row's own type are looked up: the banner for type 1, the four footer
     * views for type 2 and the document views otherwise, and all other fields stay null.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView dateLabel;
        public View dateRow;
        public TextView nameText;
        public ImageView typeIcon;
        public ImageButton moreButton;
        public RelativeLayout itemLayout;
        public TextView updateTimeText;
        public Banner banner;
        public LinearLayout footerLayout;
        public RelativeLayout footerRoot;
        public ImageView footerIcon;
        public TextView footerText;

        public DocViewholder(View view) {
            super(view);
            this.rootView = view;
            if ((Integer) view.getTag() == 1) {
                banner = view.findViewById(R.id.bannerExercises);
            } else if ((Integer) view.getTag() == 2) {
                footerLayout = view.findViewById(cc.norsavio.doc.base.R.id.llLoading);
                footerRoot = view.findViewById(cc.norsavio.doc.base.R.id.rlLoading);
                footerIcon = view.findViewById(cc.norsavio.doc.base.R.id.ivLoading);
                footerText = view.findViewById(cc.norsavio.doc.base.R.id.tvLoading);
            } else {
                dateRow = view.findViewById(R.id.viewLine);
                typeIcon = view.findViewById(R.id.ivDocIcon);
                moreButton = view.findViewById(R.id.ibtnMore);
                dateLabel = view.findViewById(R.id.tvCycleTime);
                nameText = view.findViewById(R.id.tvDocName);
                updateTimeText = view.findViewById(R.id.tvDocInfo);
                itemLayout = view.findViewById(R.id.rlDocItem);
            }

        }

        public Banner getBanner() {
            return banner;
        }

        public ImageButton getMoreButton() {
            return moreButton;
        }

        public ImageView getTypeIcon() {
            return typeIcon;
        }

        public ImageView getFooterIcon() {
            return footerIcon;
        }

        public RelativeLayout getItemLayout() {
            return itemLayout;
        }

        public RelativeLayout getFooterRoot() {
            return footerRoot;
        }

        public TextView getDateLabel() {
            return dateLabel;
        }

        public TextView getUpdateTimeText() {
            return updateTimeText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getFooterText() {
            return footerText;
        }

        public View getDateRow() {
            return dateRow;
        }
    }
}

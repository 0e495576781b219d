/*
 * Shows local documents in a RecyclerView, with an optional banner row on top and a loading footer
 * at the end. When banners is non-empty, position 0 is the banner (type 1), positions 1 to n are
 * documents and n+1 is the footer (type 2). Without banners, documents start at 0, so every
 * position calculation adds the same banner offset. Rows are grouped by age: the day thresholds
 * computed at construction sort each document's getCloudId value into today, yesterday, within a
 * week, within a month or earlier, and a label appears above the first row of each group. Row and
 * more-button clicks report the index into documents; banner clicks report the banner index.
 */
package cc.norsavio.aiword.adapter;

import app.util.DensityUtils;
import app.util.DateUtils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.bean.BannerItemBean;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import common.DateFormats;

import app.image2.KeywordHighlighter;

import java.util.List;

import app.db.NorsavioLocalDoc;

public class LocalDocAdapter extends RecyclerView.Adapter<LocalDocAdapter.DocViewholder> implements View.OnClickListener {

    public List<NorsavioLocalDoc> documents;
    public Context context;
    public ActivityCallbacks listener;
    public List<BannerItemBean> banners;
    /**
     * Chooses what the footer shows: the end text when true, the animated image when false. It
     * changes only through setEndReached.
     */
    public boolean endReached = false;

    public int spacing;
    public int screenWidth;
    /**
     * When non-empty, document names are shown with this keyword highlighted.
     */
    public String keyword;
    /**
     * When true, every row hides its more button and its cloud icon.
     */
    public boolean hideStatus;

    /**
     * Thresholds in milliseconds for today, yesterday, a week back and 31 days back.
     * onBindViewHolder tests them in that order.
     */
    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    /**
     * Only one field set is filled, for the banner, the footer or a row, chosen by the view tag
     * set in onCreateViewHolder.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {

        public View root;
        public RelativeLayout rowContainer;
        public ImageView typeIcon;
        public TextView nameText;
        public TextView timeText;
        public ImageButton moreButton;
        public TextView groupLabel;
        public View groupDivider;
        public TextView endText;
        public LinearLayout footerLayout;
        public RelativeLayout footerContainer;
        public ImageView loadingImage;
        public Banner banner;


        public DocViewholder(View root) {
            super(root);

            this.root = root;
            Integer viewTag = (Integer) root.getTag();
            if (viewTag == 1) {
                this.banner = (Banner) root.findViewById(R.id.bannerExercises);
            } else if (viewTag == 2) {
                this.footerLayout = (LinearLayout) root.findViewById(cc.norsavio.doc.base.R.id.llLoading);
                this.footerContainer = (RelativeLayout) root.findViewById(cc.norsavio.doc.base.R.id.rlLoading);
                this.loadingImage = (ImageView) root.findViewById(cc.norsavio.doc.base.R.id.ivLoading);
                this.endText = (TextView) root.findViewById(cc.norsavio.doc.base.R.id.tvLoading);
            } else {
                this.groupDivider = root.findViewById(R.id.viewLine);
                this.typeIcon = (ImageView) root.findViewById(R.id.ivDocIcon);
                this.moreButton = (ImageButton) root.findViewById(R.id.ibtnMore);
                this.groupLabel = (TextView) root.findViewById(R.id.tvCycleTime);
                this.nameText = (TextView) root.findViewById(R.id.tvDocName);
                this.timeText = (TextView) root.findViewById(R.id.tvDocInfo);

                this.rowContainer = (RelativeLayout) root.findViewById(R.id.rlDocItem);
            }

        }
    }

    public LocalDocAdapter(Context context, List<NorsavioLocalDoc> documents, ActivityCallbacks listener, boolean hideStatus, String keyword) {
        super();
        this.context = context;
        this.documents = documents;
        this.listener = listener;
        this.hideStatus = hideStatus;
        this.keyword = keyword;

        this.spacing = (int) DensityUtils.dp2px(context, 15);
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        this.screenWidth = metric.widthPixels;

        initDayBoundaries();
    }

    /**
     * Each threshold formats a moment with DateFormats.format and parses it back, which drops
     * whatever that pattern leaves out. The constructor runs this once, so the thresholds stay
     * fixed until it is called again.
     */
    public final void initDayBoundaries() {
        long now = System.currentTimeMillis();
        // 各时间分组的起始阈值
        this.todayStart = DateUtils.parseMillis(DateUtils.formatDate(now, DateFormats.format), DateFormats.format);
        this.yesterdayStart = DateUtils.parseMillis(DateUtils.formatDate(now - 24L * 60 * 60 * 1000, DateFormats.format), DateFormats.format);
        this.weekStart = DateUtils.parseMillis(DateUtils.formatDate(now - 7L * 24 * 60 * 60 * 1000, DateFormats.format), DateFormats.format);
        this.monthStart = DateUtils.parseMillis(DateUtils.formatDate(now - 31L * 24 * 60 * 60 * 1000, DateFormats.format), DateFormats.format);
    }

    @Override
    public void onBindViewHolder(DocViewholder holder, int position) {
        // Uses the same non-empty check as getItemViewType, so only a holder built from the banner
        // layout enters this branch.
        if (this.banners != null && this.banners.size() > 0 && position == 0) {
            // The banner is configured while it has no adapter or was built from another list, so
            // a rebind after setBanners shows the new list.
            if (holder.banner.getAdapter() == null || holder.banner.getTag() != this.banners) {
                // Full width less 15dp margins on each side, at a 1023:264 ratio. At 1080px and 3x
                // density that is 990 by 255.
                int width = this.screenWidth - this.spacing * 2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width * 264 / 1023);

                // The bottom margin is spacing*5/15, which is 5dp.
                layoutParams.setMargins(this.spacing, this.spacing, this.spacing, this.spacing * 5 / 15);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.banner.setLayoutParams(layoutParams);
                holder.banner.setTag(this.banners);

                DocExerciseBannerAdapter bannerAdapter = new DocExerciseBannerAdapter(this.banners, this.context);
                // Slides loop every 30000ms. The click check reads the banners field at click
                // time, so an index past a newer, shorter list is dropped.
                holder.banner.setAdapter(bannerAdapter).setLoopTime(30000).setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int index) {
                        if (listener != null && index < banners.size()) {

                            listener.onItemClick(holder.banner, index);
                        }
                    }
                });
            }
        } else {

            // The footer sits right after the last document, shifted by one when a banner is
            // shown; for example, three documents with a banner put it at position 4.
            int listStartPosition = this.documents.size();
            if (position == listStartPosition + (this.banners != null && this.banners.size() > 0 ? 1 : 0)) {// 底部提示信息

                // With fewer than 12 documents the footer gets zero height; otherwise it gets 52dp
                // (spacing*52/15).
                LinearLayout.LayoutParams tipLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listStartPosition < 12 ? 0 : this.spacing * 52 / 15);
                holder.footerContainer.setLayoutParams(tipLayout);

                holder.endText.setText("已到底部");

                // The loading animation is started whenever it is not already running.
                if (!((AnimationDrawable) holder.loadingImage.getDrawable()).isRunning()) {
                    ((AnimationDrawable) holder.loadingImage.getDrawable()).start();
                }

                // The animation has already been started above even when the image is hidden here.
                if (this.endReached) {
                    holder.endText.setVisibility(View.VISIBLE);
                    holder.loadingImage.setVisibility(View.GONE);
                } else {
                    holder.endText.setVisibility(View.GONE);
                    holder.loadingImage.setVisibility(View.VISIBLE);
                }
            } else {// 列表信息


                // The index into documents, after removing the banner slot.
                int listPosition = position - (this.banners != null && this.banners.size() > 0 ? 1 : 0);
                NorsavioLocalDoc documentData = this.documents.get(listPosition);

                // Label hidden and divider shown by default, so a recycled holder loses the group
                // header of its previous binding.
                holder.groupLabel.setVisibility(View.GONE);
                holder.groupDivider.setVisibility(View.VISIBLE);

                // 分组标题的显示阈值
                long monthTime = System.currentTimeMillis() + 1000;
                holder.moreButton.setVisibility(View.VISIBLE);
                if (this.hideStatus) {
                    holder.moreButton.setVisibility(View.GONE);
                }


                // A null document keeps the holder's previous icon, name and time, but still gets
                // click tags below.
                if (documentData != null) {
                    if (documentData.getState() == 4) {// 表格
                        holder.typeIcon.setImageResource(R.mipmap.icon_excel);
                    } else if (documentData.getState() == 1 || documentData.getState() == 2) {// 文档
                        holder.typeIcon.setImageResource(R.mipmap.icon_docx);
                    } else if (documentData.getState() == 3) {// 演示
                        holder.typeIcon.setImageResource(R.mipmap.icon_pptx);
                    } else if (documentData.getState() == 7) {// 演示大纲
                        holder.typeIcon.setImageResource(R.mipmap.icon_md);
                    } else if (documentData.getState() == 5) {// PDF
                        holder.typeIcon.setImageResource(R.mipmap.icon_pdf);
                    } else if (documentData.getState() == 6) {// 图片
                        holder.typeIcon.setImageResource(R.mipmap.icon_png);
                    } else {// 其他
                        holder.typeIcon.setImageResource(R.mipmap.icon_unknown);
                    }

                    // getCloudId is compared with the thresholds as a millisecond time, newest
                    // group first. monthTime becomes the start of the next newer group; for today
                    // it stays one second past the bind time. For example, a document from
                    // yesterday gets monthTime = todayStart.
                    long cloudId = documentData.getCloudId();
                    if (cloudId >= this.todayStart) {// 今天
                        holder.groupLabel.setText("今天");
                    } else if (cloudId >= this.yesterdayStart) {// 昨天
                        holder.groupLabel.setText("昨天");
                        monthTime = this.todayStart;
                    } else if (cloudId >= this.weekStart) {// 一周内
                        holder.groupLabel.setText("一周内");
                        monthTime = this.yesterdayStart;
                    } else if (cloudId >= this.monthStart) {// 一月内
                        holder.groupLabel.setText("一月内");
                        monthTime = this.weekStart;
                    } else {// 更早
                        holder.groupLabel.setText("更早");
                        monthTime = this.monthStart;
                    }

                    // Both branches set a text, so an empty name clears the previous binding's
                    // name.
                    if (!TextUtils.isEmpty(documentData.getName())) {
                        if (!TextUtils.isEmpty(this.keyword)) {
                            holder.nameText.setText(KeywordHighlighter.highlightKeyword(documentData.getName(), this.keyword));
                        } else {
                            holder.nameText.setText(documentData.getName());
                        }
                    } else {
                        holder.nameText.setText("");
                    }
                    // Clears any cloud icon left from the previous binding before deciding whether
                    // to add it.
                    holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    /**
                     * 脏数据和，标记删除的云文档
                     */
                    if (!(documentData.getDeleted() && documentData.getDirty()) && !hideStatus && documentData.getSize() != 0) {
                        // Shown unless the document is both deleted and dirty, status is hidden or
                        // its size is 0.
                        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.mipmap.icon_cloud_doc), null);
                    }

                    try {
                        String displayTime = DateUtils.formatTime(documentData.getCloudId());

                        holder.timeText.setText(displayTime);

                        // The first document always opens a group. A later row opens a new group
                        // when the document before it is at or after monthTime, that is, in a
                        // newer group; this relies on documents being ordered newest first. In the
                        // today group monthTime is past now, so later rows keep their divider.
                        if (listPosition == 0) {// 第一个列表
                            holder.groupLabel.setVisibility(View.VISIBLE);
                            holder.groupDivider.setVisibility(View.GONE);
                        } else {
                            if(this.documents.get(listPosition - 1).getCloudId() >= monthTime){
                                holder.groupLabel.setVisibility(View.VISIBLE);
                                holder.groupDivider.setVisibility(View.GONE);
                            }

                        }

                    } catch (Exception e) {
                    }
                }

                // Tags hold the document index, not the adapter position, so onClick needs no
                // banner offset.
                holder.moreButton.setTag(listPosition);
                holder.rowContainer.setTag(listPosition);
                holder.moreButton.setOnClickListener(this);
                holder.rowContainer.setOnClickListener(this);

            }
        }
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.doc_header, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(cc.norsavio.doc.base.R.layout.norsavio_footer_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.doc_item, parent, false);
        }

        view.setTag(viewType);

        return new DocViewholder(view);
    }

    /**
     * Null or empty input is ignored, so this method cannot remove the banner row once set. A full
     * refresh is needed because the count and every position shift by one.
     */
    public void setBanners(List<BannerItemBean> banners) {
        if (banners != null && banners.size() > 0) {
            this.banners = banners;
            this.notifyDataSetChanged();
        }
    }

    public List<BannerItemBean> getBanners() {
        return this.banners;
    }

    @Override
    public int getItemCount() {
        // Documents plus the footer, plus one for a banner; with no documents and no banners only
        // the footer remains.
        return this.documents.size() + 1 + (this.banners != null && this.banners.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the banner, 2 the footer and 0 a document row, using the same offset as
        // onBindViewHolder.
        if (position == 0 && this.banners != null && this.banners.size() > 0)
            return 1;

        int listStartPosition = this.documents.size();
        if (position == listStartPosition + (this.banners != null && this.banners.size() > 0 ? 1 : 0)) {
            return 2;
        } else {
            return 0;
        }

    }

    public void setEndReached(Boolean value) {
        // Rebinds only the footer, and only when the value changes; the position matches the
        // footer position in getItemViewType.
        if (this.endReached != value) {
            this.endReached = value;
            int position = this.documents.size() + (this.banners != null && this.banners.size() > 0 ? 1 : 0);
            this.notifyItemChanged(position);
        }

    }

    @Override
    public void onClick(View v) {
        if (this.listener == null)
            return;

        try {
            // The tag holds a document index. A missing or non-Integer tag is caught below, and
            // the click is dropped.
            int position = (int) v.getTag();
            this.listener.onItemClick(v, position);
        } catch (Exception e) {
        }

    }

}

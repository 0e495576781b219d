/*
 * Shows a template picker in a RecyclerView. Position 0 is a header with two action cards and two
 * text actions, and every later position is a row that holds two templates side by side.
 * getItemViewType marks the header as type 1, and onCreateViewHolder inflates the matching layout
 * and stores that type as the view's tag. The view holder reads the tag to decide which child
 * views to look up. Clicks on a row cell go to itemClickListener with the template's index in the
 * list, while each header control calls its own actionListener callback.
 */
package cc.norsavio.aiword.adapter;

import app.util.DensityUtils;
import app.util.FontUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;

import app.listener.LifecycleListener;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.bean.TemplateBean;

import app.image2.ImageLoader;
import app.image2.AppPrefs;

import java.util.List;

public class DocTemplateListsAdapter extends RecyclerView.Adapter<DocTemplateListsAdapter.TemplateViewholder> implements View.OnClickListener {

    /**
     * Templates are shown two per row. The list is kept by reference, so the owner must call a
     * notify method after changing it.
     */
    public List<TemplateBean> templates;
    public Context context;
    public ActivityCallbacks itemClickListener;
    public LifecycleListener actionListener;
    /**
     * Only the value 3 changes anything: it makes the header load a stored image URL into its
     * card.
     */
    public int displayMode;
    /**
     * 15dp converted to pixels; the sizes in onBindViewHolder are written as fractions of it.
     */
    public int spacing;
    public int screenWidth;

    /**
     * Holds either the header views or the two row cells; the other set of fields stays null.
     */
    public class TemplateViewholder extends RecyclerView.ViewHolder {

        public View root;

        public LinearLayout leftItem;
        public ImageView leftImage;
        public TextView leftTitle;

        public LinearLayout rightItem;
        public ImageView rightImage;
        public TextView rightTitle;

        public ImageView cardImage;
        public RelativeLayout topActionLayout;
        public RelativeLayout bottomActionLayout;
        public TextView bottomActionText;
        public TextView topActionText;


        public TemplateViewholder(View root) {
            super(root);

            this.root = root;
            // The tag is the view type set in onCreateViewHolder, so views must come from there
            // before reaching this constructor.
            Integer viewTag = (Integer) root.getTag();
            if (viewTag == 1) {
                this.topActionText = (TextView) root.findViewById(R.id.tvTemplateSearch);
                this.topActionLayout = (RelativeLayout) root.findViewById(R.id.rlNewDoc);
                this.bottomActionLayout = (RelativeLayout) root.findViewById(R.id.rlFastCreate);
                this.cardImage = (ImageView) root.findViewById(R.id.ivFastCreateBg);
                this.bottomActionText = (TextView) root.findViewById(R.id.tvTemplateMore);

            }else{
                this.leftItem = (LinearLayout) root.findViewById(R.id.llLeftTemplate);
                this.leftImage = (ImageView) root.findViewById(R.id.ivLeftCover);
                this.leftTitle = (TextView) root.findViewById(R.id.tvLeftName);

                this.rightItem = (LinearLayout) root.findViewById(R.id.llRightTemplate);
                this.rightImage = (ImageView) root.findViewById(R.id.ivRightCover);
                this.rightTitle = (TextView) root.findViewById(R.id.tvRightName);
            }

        }
    }

    public DocTemplateListsAdapter(Context context, List<TemplateBean> templates, int displayMode, ActivityCallbacks itemClickListener, LifecycleListener actionListener) {
        super();
        this.templates = templates;
        this.displayMode = displayMode;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.actionListener = actionListener;
        this.spacing = (int) DensityUtils.dp2px(context, 15);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        this.screenWidth = metric.widthPixels;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every template lives at position 1 or later.
        if (position == 0)
            return 1;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(TemplateViewholder holder, int position) {
        if (position == 0) {
            // The two header cards share the screen width minus 43dp of gaps (spacing*43/15 is
            // 43dp). For example, 1080px at 3x density gives spacing 45 and gap 129, for a width
            // of 475 and a 16:9 height of 267.
            int width = (this.screenWidth - this.spacing * 43 / 15) / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 9 / 16);

            holder.topActionLayout.setLayoutParams(layoutParams);
            holder.bottomActionLayout.setLayoutParams(layoutParams);

            // Other modes keep whatever image the header layout already holds.
            if (this.displayMode == 3) {
                ImageLoader.loadImage(context, AppPrefs.getAipptGenerateImgUrl(context), holder.cardImage, 4);
            }

            holder.topActionLayout.setOnClickListener(this);
            holder.bottomActionLayout.setOnClickListener(this);
            holder.bottomActionText.setOnClickListener(this);
            holder.topActionText.setOnClickListener(this);
        } else {
            // Each cell takes half of the screen width minus 44dp, with a 450:540 image ratio. For
            // example, 1080px at 3x gives 948, cells of 474 and an image height of 568.
            int containerWidth = this.context.getResources().getDisplayMetrics().widthPixels - (int) DensityUtils.dp2px(this.context, 44);
            int cellWidth = containerWidth / 2;
            LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(cellWidth, cellWidth * 540 / 450);
            holder.leftImage.setLayoutParams(containerLayout);
            holder.rightImage.setLayoutParams(containerLayout);

            // Both cells start hidden so a recycled holder never shows a stale template; each is
            // shown again only when its index holds a non-null item.
            holder.leftItem.setVisibility(View.INVISIBLE);
            holder.rightItem.setVisibility(View.INVISIBLE);

            // Row n holds templates 2(n-1) and 2(n-1)+1. With five templates, row 3 shows index 4
            // and leaves its right cell hidden, because index 5 is past the end.
            int leftIndex = (position - 1) * 2;
            if (leftIndex < this.templates.size()) {// 左图
                TemplateBean leftData = this.templates.get(leftIndex);
                if (leftData != null) {
                    holder.leftItem.setVisibility(View.VISIBLE);
                    // An empty title clears the text from the holder's previous binding.
                    if (!TextUtils.isEmpty(leftData.getTitle())) {
                        holder.leftTitle.setText(leftData.getTitle());
                        FontUtils.applyFakeBold(holder.leftTitle);
                    } else {
                        holder.leftTitle.setText("");
                    }
                    ImageLoader.loadTemplateImage(context, leftData, holder.leftImage, 3);
                }
            }

            int rightIndex = leftIndex + 1;
            if (rightIndex < this.templates.size()) {// 右图
                TemplateBean rightData = this.templates.get(rightIndex);
                if (rightData != null) {
                    holder.rightItem.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(rightData.getTitle())) {
                        holder.rightTitle.setText(rightData.getTitle());
                        FontUtils.applyFakeBold(holder.rightTitle);
                    } else {
                        holder.rightTitle.setText("");
                    }

                    ImageLoader.loadTemplateImage(context, rightData, holder.rightImage, 3);
                }
            }

            // The tags carry the template indexes for onClick, and they are set even on a hidden
            // cell.
            holder.leftItem.setTag(leftIndex);
            holder.rightItem.setTag(rightIndex);
            holder.leftItem.setOnClickListener(this);
            holder.rightItem.setOnClickListener(this);

        }
    }

    @Override
    public TemplateViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 1)
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_doc_header, parent, false);

        else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.doc_template_lists_item, parent, false);

        view.setTag(viewType);

        return new TemplateViewholder(view);
    }

    @Override
    public int getItemCount() {
        // One row per pair of templates, rounded up, plus the header. Five templates give 3 rows
        // and a count of 4; an empty list gives only the header.
        return templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0) + 1;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so one adapter instance serves both cells and all four header
        // controls.
        if (view.getId() == R.id.llLeftTemplate || view.getId() == R.id.llRightTemplate) {
            try {
                int position = (int) view.getTag();
                // The bound check drops an index past the end. A tag that is not an Integer is
                // caught below, and the click is dropped.
                if (itemClickListener != null && position < templates.size()) {
                    itemClickListener.onItemClick(view, position);
                }
            } catch (Exception e) {
            }
        } else if (view.getId() == R.id.tvTemplateMore) {
            // Each header control has its own actionListener callback; with a null actionListener,
            // header clicks do nothing.
            if (this.actionListener != null) {
                this.actionListener.onFinish();
            }
        } else if (view.getId() == R.id.tvTemplateSearch) {
            if (this.actionListener != null) {
                this.actionListener.onClose();
            }
        } else if (view.getId() == R.id.rlNewDoc) {
            if (this.actionListener != null) {
                this.actionListener.onError();
            }
        } else if (view.getId() == R.id.rlFastCreate) {
            if (this.actionListener != null) {
                this.actionListener.onOpen();
            }
        }
    }

}

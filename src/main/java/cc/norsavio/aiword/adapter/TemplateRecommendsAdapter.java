/*
 * Shows recommended templates as columns that each stack two covers, named left and right here but
 * bound to the top and bottom views of the layout. Column p shows items 2p and 2p+1, and the
 * column count rounds up so an odd last item gets a column of its own. Width and spacing come from
 * the screen width and a 15dp margin measured in the constructor. A click passes the item's list
 * index to the callback.
 */
package cc.norsavio.aiword.adapter;

import app.util.DensityUtils;
import app.util.FontUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.bean.TemplateBean;

import app.image2.ImageLoader;

import java.util.List;

/**
 * 模板推荐列表适配器
 */
public class TemplateRecommendsAdapter extends RecyclerView.Adapter<TemplateRecommendsAdapter.TemplateViewholder> implements View.OnClickListener {

    public Context context;
    public List<TemplateBean> items;

    public ActivityCallbacks clickListener;
    public int screenWidth;
    public int margin;

    public TemplateRecommendsAdapter(Context context, List<TemplateBean> items, ActivityCallbacks callbacks) {
        this.items = items;
        this.context = context;
        this.clickListener = callbacks;
        margin = (int) DensityUtils.dp2px(context, 15);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewholder holder, int position) {
        // Fits about 2.39 columns across the screen after 55.2dp of spacing. For example, a 1080px
        // screen at density 3 with a margin of 45: (1080 - 165.6) / 2.39 = 382 wide.
        int width = (int) ((screenWidth - margin * 55.2f / 15) / 2.39f);

        // 间距
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 首个item需要左侧空间
        params.setMargins(position == 0 ? margin : 0, 0,
                position >= getItemCount() - 1 ? margin : (int) (margin * 12.6f / 15), 0);
        // The first column gets a 15dp left gap. The last column gets a 15dp right gap, and the
        // others get 12.6dp. Both stacked items share the same params, so they get the same width
        // and gaps.
        TemplateViewholder.getLeftItem(holder).setLayoutParams(params);
        TemplateViewholder.getRightItem(holder).setLayoutParams(params);

        // The cover height is 1.2 times its width, for example 382 * 540 / 450 = 458.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                width, width * 540 / 450);
        TemplateViewholder.getLeftImage(holder).setLayoutParams(imageParams);
        TemplateViewholder.getRightImage(holder).setLayoutParams(imageParams);

        // 左图
        TemplateViewholder.getLeftItem(holder).setVisibility(View.VISIBLE);
        TemplateBean item;

        // Column p starts at item 2p. Both slots are first set VISIBLE to undo a GONE left from a
        // previous bind of this view.
        int first = position * 2;
        if (items.size() > first) {
            item = items.get(first);
            if (item != null) {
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
        } else {
            // GONE, unlike INVISIBLE, removes the slot's space. This only happens when the list
            // shrinks under a column that is still bound, since the column count keeps first in
            // range.
            TemplateViewholder.getLeftItem(holder).setVisibility(View.GONE);
        }

        // 右图
        TemplateViewholder.getRightItem(holder).setVisibility(View.VISIBLE);

        // On an odd count the last column has no second item. For example, with 5 items column 2
        // has second = 5, so its bottom slot goes GONE.
        int second = first + 1;
        if (items.size() > second) {
            item = items.get(second);
            if (item != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TemplateViewholder.getRightTitle(holder).setText(item.getTitle());
                    FontUtils.applyFakeBold(TemplateViewholder.getRightTitle(holder));
                } else {
                    TemplateViewholder.getRightTitle(holder).setText("");
                }

                // 加载模板图片
                ImageLoader.loadTemplateImage(context, item, TemplateViewholder.getRightImage(holder), 3);
            }
        } else {
            TemplateViewholder.getRightItem(holder).setVisibility(View.GONE);
        }

        // Tags hold list indexes for onClick. A GONE slot's tag may equal items.size(), and the
        // bound check in onClick rejects that.
        TemplateViewholder.getLeftItem(holder).setTag(first);
        TemplateViewholder.getRightItem(holder).setTag(second);

        TemplateViewholder.getLeftItem(holder).setOnClickListener(this);
        TemplateViewholder.getRightItem(holder).setOnClickListener(this);
    }

    @NonNull
    @Override
    public TemplateViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.template_recommend_item, parent, false);

        return new TemplateViewholder(view);
    }

    @Override
    public int getItemCount() {
        // Rounding up keeps an odd last item in its own row; the GONE branches hide the empty
        // slot of that row.
        return (items.size() + 1) / 2;
    }

    @Override
    public void onClick(View v) {
        // Handles only the top and bottom containers. The tag from binding is used as the list
        // index, and it is forwarded only when it is below the list size.
        if (v.getId() == R.id.llTopTemplate
                || v.getId() == R.id.llBottomTemplate) {
            try {
                int position = (int) v.getTag();
                if (clickListener != null && position < items.size()) {
                    clickListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public class TemplateViewholder extends RecyclerView.ViewHolder {

        public View rootView;
        public LinearLayout leftItem;
        public LinearLayout rightItem;
        public ImageView leftImage;
        public ImageView rightImage;
        public TextView leftTitle;
        public TextView rightTitle;

        public TemplateViewholder(View view) {
            super(view);
            this.rootView = view;

            // Binds the top and bottom views of the layout to the left and right fields. The rest
            // of the adapter uses only the left and right names.
            this.leftItem = view.findViewById(R.id.llTopTemplate);
            this.rightItem = view.findViewById(R.id.llBottomTemplate);
            this.leftImage = view.findViewById(R.id.ivTopCover);
            this.rightImage = view.findViewById(R.id.ivBottomCover);
            this.leftTitle = view.findViewById(R.id.tvTopName);
            this.rightTitle = view.findViewById(R.id.tvBottomName);
        }

        public static ImageView getLeftImage(TemplateViewholder holder) {
            return holder.leftImage;
        }

        public static ImageView getRightImage(TemplateViewholder holder) {
            return holder.rightImage;
        }

        public static LinearLayout getLeftItem(TemplateViewholder holder) {
            return holder.leftItem;
        }

        public static LinearLayout getRightItem(TemplateViewholder holder) {
            return holder.rightItem;
        }

        public static TextView getRightTitle(TemplateViewholder holder) {
            return holder.rightTitle;
        }

        public static TextView getLeftTitle(TemplateViewholder holder) {
            return holder.leftTitle;
        }
    }
}

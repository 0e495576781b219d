/*
 * Shows a horizontal strip of page thumbnails in which one position, selectedPosition, is drawn
 * with a highlight border. Sizes come from the screen width and a 15dp margin, both measured once
 * in the constructor. A click only passes the tapped position to the callback. The highlight moves
 * only when setSelectedPosition is called, and that call rebinds the old and the new positions.
 */
package cc.norsavio.aiword.adapter;

import app.util.DensityUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;

import app.image2.ImageLoader;

import java.util.List;

/**
 * 模板页面列表适配器
 */
public class TemplatePageAdapter extends RecyclerView.Adapter<TemplatePageAdapter.PageViewholder> implements View.OnClickListener {

    public Context context;
    public List<String> pages;
    /**
     * Index in pages of the highlighted thumbnail. Nothing here checks that it is in range.
     */
    public int selectedPosition = 0;

    public ActivityCallbacks clickListener;
    public int screenWidth;
    public int margin;

    public TemplatePageAdapter(Context context, List<String> pages, ActivityCallbacks callbacks) {
        this.pages = pages;
        this.context = context;
        // A 15dp base unit in pixels; the other spacings are worked out as fractions of it.
        margin = (int) DensityUtils.dp2px(context, 15);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.clickListener = callbacks;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewholder holder, int position) {
        // margin * 48 / 15 is about 48dp, so the width divides the rest of the screen by 3.67. For
        // example, on a 1080px screen at density 3: margin 45, (1080 - 144) / 3.67 = 255 wide.
        int width = (int) ((screenWidth - margin * 48 / 15) / 3.67);

        // 间距
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 首个item需要左侧空间
        params.setMargins(position == 0 ? margin : 0, 0,
                position == pages.size() - 1 ? margin : (int) (margin * 12.6f / 15), 0);
        // Only the first item gets a 15dp left gap. The last item gets a 15dp right gap, and the
        // others get margin * 12.6 / 15 (12.6dp; 37px at density 3).
        PageViewholder.getContainer(holder).setLayoutParams(params);

        // A 16:9 thumbnail; a 255px width gives 255 * 9 / 16 = 143px of height.
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                width, width * 9 / 16);
        pageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        PageViewholder.getPageImage(holder).setLayoutParams(pageParams);

        String page = pages.get(position);

        // 是否选中
        if (selectedPosition == position) {
            PageViewholder.getContainer(holder).setBackgroundResource(R.drawable.template_cover_select_border_bg);
        } else {
            PageViewholder.getContainer(holder).setBackgroundResource(R.drawable.template_cover_border_bg);
        }

        // 加载页面图片
        if (!TextUtils.isEmpty(page)) {
            ImageLoader.loadBannerCoverAlt(context, page, PageViewholder.getPageImage(holder), 2, 1);
        } else {
            // Clears any image left from the view's previous position when the page string is
            // empty.
            PageViewholder.getPageImage(holder).setImageDrawable(null);
        }

        // view 容器
        PageViewholder.getContainer(holder).setTag(position);
        PageViewholder.getContainer(holder).setOnClickListener(this);
    }

    @NonNull
    @Override
    public PageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.template_page_item, parent, false);

        return new PageViewholder(view);
    }

    /**
     * Rebinds both the old and the new positions so both borders are redrawn. Passing the current
     * value does nothing.
     */
    public void setSelectedPosition(int selectedPosition) {
        int preSelectedPosition = this.selectedPosition;
        if (preSelectedPosition != selectedPosition) {
            notifyItemChanged(preSelectedPosition);
            this.selectedPosition = selectedPosition;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped position without changing the selection. The caller has to call
        // setSelectedPosition for the highlight to move.
        if (v.getId() == R.id.rlPageItem) {
            try {
                int position = (int) v.getTag();
                if (clickListener != null && position < pages.size()) {
                    clickListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public class PageViewholder extends RecyclerView.ViewHolder {

        public View rootView;

        public RelativeLayout container;
        public ImageView pageImage;

        public PageViewholder(View view) {
            super(view);
            this.rootView = view;

            this.container = view.findViewById(R.id.rlPageItem);
            this.pageImage = view.findViewById(R.id.ivPageCover);
        }

        public static ImageView getPageImage(PageViewholder holder) {
            return holder.pageImage;
        }

        public static RelativeLayout getContainer(PageViewholder holder) {
            return holder.container;
        }
    }
}

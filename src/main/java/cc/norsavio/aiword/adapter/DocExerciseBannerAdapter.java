/*
 * Feeds the banner on the document list, giving each BannerItemBean a full-size, center-cropped
 * ImageView built in code without any layout file. Each page's image is loaded from the item's
 * image URL, or cleared when that URL is empty.
 */
package cc.norsavio.aiword.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image2.ImageLoader;

import cc.norsavio.lib.bean.BannerItemBean;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class DocExerciseBannerAdapter extends BannerAdapter<BannerItemBean, DocExerciseBannerAdapter.BannerImageViewHolder> {
    public Context context;

    public DocExerciseBannerAdapter(List<BannerItemBean> data, Context context) {
        super(data);
        this.context = context;
    }

    @Override
    public DocExerciseBannerAdapter.BannerImageViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view is created directly, and the holder depends on it being an ImageView.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerImageViewHolder(imageView);
    }

    /**
     * data must not be null, because getImgUrl is called on it without a check.
     */
    @Override
    public void onBindView(BannerImageViewHolder holder, BannerItemBean data, int position, int size) {
        // Items with an empty image URL clear the recycled view's previous image.
        if (!TextUtils.isEmpty(data.getImgUrl()))
            ImageLoader.loadImage(context, data.getImgUrl(), holder.imageView, 8);
        else
            holder.imageView.setImageDrawable(null);
    }

    public class BannerImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerImageViewHolder(@NonNull View view) {
            super(view);
            // The cast holds because onCreateHolder always passes an ImageView.
            this.imageView = (ImageView) view;
        }
    }
}

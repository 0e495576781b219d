/*
 * Feeds banner items to the banner library as full-size ImageViews that are built in code, not
 * inflated. Each page loads its item's image, or shows nothing when the item or its URL is
 * missing.
 */
package cc.norsavio.aiword.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.BannerItemBean;

import com.youth.banner.adapter.BannerAdapter;

import app.image2.ImageLoader;

import java.util.List;

public class TopBannerAdapter extends BannerAdapter<BannerItemBean, TopBannerAdapter.BannerViewHolder> {

    public Context context;

    public TopBannerAdapter(List<BannerItemBean> mDatas, Context context) {
        super(mDatas);
        this.context = context;
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerItemBean data, int position, int size) {
        //图片加载自己实现
        if (data != null && !TextUtils.isEmpty(data.getImgUrl())) {
            ImageLoader.loadBannerImage(context, data, holder.imageView, 10);
        } else {
            // Clears the drawable so a reused page shows no image left from an earlier item.
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page, cropping any image whose aspect ratio differs from the
        // banner's.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }
}

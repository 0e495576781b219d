/*
 * Implements the image loading engine with Glide, offering plain, size-bounded, album-cover and
 * grid-thumbnail loads, plus pausing and resuming requests. Every method first asks ContextChecker
 * whether the context is usable and returns without doing anything when it is not. A nested holder
 * class keeps the shared instance.
 */
package app.image3;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.R;

public class GlideImageLoader implements engine.ImageLoaderEngine {
    // 单例模式：静态内部类
    public static final class Holder {
        public static final GlideImageLoader INSTANCE = new GlideImageLoader();
    }

    public GlideImageLoader() {
    }

    public static GlideImageLoader getInstance() {
        return GlideImageLoader.Holder.INSTANCE;
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       图片的url地址或图片路径
     * @param imageView 加载图片的imageview
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!check.ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!check.ContextChecker.isValid(context)) {
            return;
        }
        // Pauses every request tracked by the request manager for this context until
        // resumeRequests is called for it.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!check.ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    /**
     * 加载相册目录图片
     *
     * @param context   上下文
     * @param url       图片的url地址或图片路径
     * @param imageView 加载图片的imageview
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!check.ContextChecker.isValid(context)) {
            return;
        }
        // Decodes as a bitmap, so an animated source shows as a still frame. The 180 by 180 target
        // is scaled by 0.5, which gives about 90 by 90 pixels. The image is center-cropped to fill
        // that size, and its corners are then rounded with an 8 pixel radius, so the rounding
        // applies to the cropped square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!check.ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param context   上下文
     * @param url       图片的url地址或图片路径
     * @param imageView 加载图片的imageview
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!check.ContextChecker.isValid(context)) {
            return;
        }
        // Grid cells get a 200 by 200 center-cropped image, with the placeholder shown until the
        // load finishes.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);

    }
}

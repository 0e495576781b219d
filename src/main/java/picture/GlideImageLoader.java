/*
 * Supplies the picture library's image loading through Glide, with one shared instance reachable
 * through getInstance. Each call checks the Context first, then starts, pauses or resumes Glide
 * work tied to that Context. The loading overloads differ only in target size, transforms and
 * placeholder.
 */
package picture;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

public class GlideImageLoader implements ImageEngine {

    // 避免多个实例，使用单例模式
    public static final class Holder {
        /**
         * Created on first access to Holder, which the JVM's class initialization makes happen
         * once.
         */
        public static final GlideImageLoader INSTANCE = new GlideImageLoader();
    }

    public static GlideImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    public GlideImageLoader() {
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Every method here does nothing unless ActivityCompatHelper.assertValidRequest(context) returns true.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pausing and resuming act on every request Glide tracks for this Context, not just one
        // view.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Album covers are decoded as bitmaps at 180 by 180, then scaled by 0.5 to 90 by 90 before
        // the center crop and 8-pixel rounded corners are applied.
        Glide.with(context)
                .asBitmap().load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(),new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int w, int h) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // w and h go straight to override, so they set the decoded size.
        Glide.with(context).load(url).override(w, h).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView);
    }

}

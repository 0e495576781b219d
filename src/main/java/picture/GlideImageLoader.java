package picture;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.R;

public class GlideImageLoader implements j5.c_2 {

    // 避免多个实例，使用单例模式
    public static final class Holder {
        public static final GlideImageLoader INSTANCE = new GlideImageLoader();
    }

    public static GlideImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    public GlideImageLoader() {
    }

    @Override
    public void a(Context context, String url, ImageView imageView) {
        // Every method here does nothing unless w5.a_2.a(context) returns true.
        if (!w5.a_2.a(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void b(Context context) {
        if (!w5.a_2.a(context)) {
            return;
        }
        // Pausing and resuming act on the request manager tied to this context.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void c(Context context) {
        if (!w5.a_2.a(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void d(Context context, String url, ImageView imageView) {
        if (!w5.a_2.a(context)) {
            return;
        }
        // override 180x180 with sizeMultiplier 0.5 loads at 90x90. Center crop runs before the
        // 8-pixel corner rounding, so corners round the cropped square.
        Glide.with(context)
                .asBitmap().load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(),new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void e(Context context, ImageView imageView, String url, int w, int h) {
        if (!w5.a_2.a(context)) {
            return;
        }
        // The caller sets the load size; it is not clamped here.
        Glide.with(context).load(url).override(w, h).into(imageView);
    }

    @Override
    public void f(Context context, String url, ImageView imageView) {
        if (!w5.a_2.a(context)) {
            return;
        }
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView);
    }

}

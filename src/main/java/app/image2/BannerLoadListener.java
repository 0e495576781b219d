/*
 * Retry hook for loadBannerImage. When a URL outside the image base fails, it rewrites the banner
 * bean's image URL to the base plus banner/cover/ plus the file name, then posts a retry that
 * reloads from the bean.
 */
package app.image2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cc.norsavio.lib.bean.BannerItemBean;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BannerLoadListener implements RequestListener<Drawable> {

	public final BannerItemBean bean;
	public final Context context;
	public final ImageView view;
	public final int radius;

	public BannerLoadListener(BannerItemBean bean, Context context, ImageView view, int radius) {
		this.bean = bean;
		this.context = context;
		this.view = view;
		this.radius = radius;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		if (!bean.getImgUrl().startsWith(AppPrefs.getImgBaseUrl(context))) {
			String fileName = ImageLoader.getFileName(bean.getImgUrl());
			String bannerUrl = AppPrefs.getImgBaseUrl(context) + "banner/cover/" + fileName;
			// Changing the bean is how the retry learns the new URL, and any other holder of the
			// same bean sees the change too.
			bean.setImgUrl(bannerUrl);

			ImageLoader.getHandler().post(new BannerRetryTask(this));
		}
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
			boolean isFirstResource) {
		return false;
	}
}

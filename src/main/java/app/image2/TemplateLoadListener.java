/*
 * Retry hook for loadTemplateImage. If the template bean's URL is outside the image base, it
 * rewrites the bean to the base plus template/cover/ plus the file name and posts a retry that
 * reloads the bean.
 */
package app.image2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cc.norsavio.lib.bean.TemplateBean;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class TemplateLoadListener implements RequestListener<Drawable> {

	public final TemplateBean bean;
	public final Context context;
	public final ImageView view;
	public final int radius;

	public TemplateLoadListener(TemplateBean bean, Context context, ImageView view, int radius) {
		this.bean = bean;
		this.context = context;
		this.view = view;
		this.radius = radius;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		// The bean still holds the raw URL because the loader passed Glide a separately suffixed
		// string, so getFileName yields no query suffix.
		if (!bean.getImgUrl().startsWith(AppPrefs.getImgBaseUrl(context))) {
			String fileName = ImageLoader.getFileName(bean.getImgUrl());
			String bannerUrl = AppPrefs.getImgBaseUrl(context) + "template/cover/" + fileName;
			// This change is how TemplateRetryTask sees the new URL. A second failure finds the
			// URL under the base and stops.
			bean.setImgUrl(bannerUrl);

			ImageLoader.getHandler().post(new TemplateRetryTask(this));
		}
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
			boolean isFirstResource) {
		return false;
	}
}

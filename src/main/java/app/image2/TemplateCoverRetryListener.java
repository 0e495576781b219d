/*
 * Failure hook for loadTemplateCoverAlt, the half-cover variant. A raw URL outside the image base
 * is rebuilt under template/cover/ of that base, and the half-cover load is posted again to the
 * shared handler.
 */
package app.image2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class TemplateCoverRetryListener implements RequestListener<Drawable> {

	public final String url;
	public final Context context;
	public final ImageView view;
	public final int radius;

	public TemplateCoverRetryListener(String url, Context context, ImageView view, int radius) {
		this.url = url;
		this.context = context;
		this.view = view;
		this.radius = radius;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		// A rebased URL starts with the base, so the retried request's own failure ends the chain
		// without posting.
		if (!url.startsWith(AppPrefs.getImgBaseUrl(context))) {
			String rebasedUrl = AppPrefs.getImgBaseUrl(context) + "template/cover/" + ImageLoader.getFileName(url);

			ImageLoader.getHandler().post(new TemplateCoverRetryTask(this, rebasedUrl));
		}
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
			boolean isFirstResource) {
		// Success needs no extra work; returning false lets Glide set the drawable as usual.
		return false;
	}
}

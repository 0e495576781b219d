/*
 * Glide listener for the half-suffix cover load. When it fails for a URL outside the configured
 * image base, it rebuilds the URL under that base and posts one retry of the same loader through
 * the shared handler. Successful loads pass through untouched.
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

public class BannerCoverFallbackListener implements RequestListener<Drawable> {

	public final String url;
	public final Context context;
	public final int type;
	public final ImageView view;
	public final int radius;

	public BannerCoverFallbackListener(String url, Context context, int type, ImageView view, int radius) {
		this.url = url;
		this.context = context;
		this.type = type;
		this.view = view;
		this.radius = radius;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		// The retry's URL starts with the base, so a failure of that retry stops here instead of
		// looping.
		if (!url.startsWith(AppPrefs.getImgBaseUrl(context))) {
			String rebasedUrl = AppPrefs.getImgBaseUrl(context) + (type == 2 ? "banner/cover/" : "template/cover/")
					+ ImageLoader.getFileName(url);

			ImageLoader.getHandler().post(new BannerCoverFallbackTask(this, rebasedUrl));
		}
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
			boolean isFirstResource) {
		return false;
	}
}

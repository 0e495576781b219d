/*
 * Listener for loadBannerCoverImage that retries failures under the image base and, on success,
 * fits the view's height to the loaded picture's aspect ratio while keeping the measured width.
 */
package app.image2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CoverSizeListener implements RequestListener<Drawable> {

	public final String url;
	public final Context context;
	public final int type;
	public final ImageView view;
	public final int radius;

	public CoverSizeListener(String url, Context context, int type, ImageView view, int radius) {
		this.url = url;
		this.context = context;
		this.type = type;
		this.view = view;
		this.radius = radius;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		if (!url.startsWith(AppPrefs.getImgBaseUrl(context))) {
			String rebasedUrl = AppPrefs.getImgBaseUrl(context) + (type == 2 ? "banner/cover/" : "template/cover/")
					+ ImageLoader.getFileName(url);

			// The retry builds a fresh listener on the rebased URL, which already starts with the
			// base, so that listener's own failure does not retry again.
			ImageLoader.getHandler().post(new CoverSizeRetryTask(this, rebasedUrl));
		}
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
			boolean isFirstResource) {
		if (resource == null) {
			return false;
		}

		int parentW = view.getWidth();
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Before layout the width is zero, so the height is left alone rather than computed from
		// it.
		if (parentW <= 0 || layoutParams == null) {
			return false;
		}

		// 按图片比例设置展示高度
		layoutParams.height = parentW * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
		view.setLayoutParams(layoutParams);

		return false;
	}
}

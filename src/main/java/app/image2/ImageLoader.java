/*
 * Builds image URLs and loads them into ImageViews with Glide. URL helpers pick a query suffix
 * from AppPrefs by host markers, and some first move a foreign URL under the configured image base
 * by its file name. Each loader applies rounded corners given in dp, skips the memory cache and
 * disk-caches the fetched data. The cover, banner and template loaders also attach a listener
 * that, when a URL outside the base fails, posts a retry of the same loader with a rebased URL
 * through the shared handler.
 */
package app.image2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.DensityUtils;
import cc.norsavio.lib.R;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.TemplateBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

	/**
	 * Every failure listener posts through this handler. Handler's no-argument constructor binds
	 * it to the looper of the thread that first initializes this class, so posted retries run on
	 * that thread after the failing callback returns.
	 */
	public static Handler handler = new Handler();

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * Returns an empty string for a null context or an empty URL. URLs containing .zd0. or
	 * .sousui. get the getImgQiniuFullCoverSuffix value, URLs containing .obj. or .zcool. get the
	 * getImgAliFullCoverSuffix value, and all others fall back to the first, each joined with '?'.
	 * The endsWith check stops a repeated call from appending the same suffix twice.
	 */
	public static String appendFullCoverSuffix(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		// indexOf > 0 matches a marker anywhere past the first character, and the first branch
		// wins when a URL holds markers from both groups.
		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuFullCoverSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuFullCoverSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliFullCoverSuffix(context))) {
				url += "?" + AppPrefs.getImgAliFullCoverSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuFullCoverSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuFullCoverSuffix(context);
		}

		return url;
	}

	/**
	 * Same routing as appendFullCoverSuffix, but with the full suffixes.
	 */
	public static String appendFullSuffix(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuFullSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuFullSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliFullSuffix(context))) {
				url += "?" + AppPrefs.getImgAliFullSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuFullSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuFullSuffix(context);
		}

		return url;
	}

	/**
	 * Same routing as appendFullCoverSuffix, but with the half-cover suffixes.
	 */
	public static String appendHalfCoverSuffix(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuHalfCoverSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuHalfCoverSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliHalfCoverSuffix(context))) {
				url += "?" + AppPrefs.getImgAliHalfCoverSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuHalfCoverSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuHalfCoverSuffix(context);
		}

		return url;
	}

	/**
	 * Same routing as appendFullCoverSuffix, but with the half suffixes.
	 */
	public static String appendHalfSuffix(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuHalfSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuHalfSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliHalfSuffix(context))) {
				url += "?" + AppPrefs.getImgAliHalfSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuHalfSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuHalfSuffix(context);
		}

		return url;
	}

	/**
	 * Takes everything after the last '/', or the whole string when there is none: .../cover/a.jpg
	 * gives a.jpg, and a trailing slash gives an empty name. Any query string stays attached,
	 * which is why listeners rebase the raw, unsuffixed URL.
	 */
	public static String getFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		int begin = url.lastIndexOf("/");
		return url.substring(begin + 1);
	}

	/**
	 * Moves a URL outside the image base to the base plus banner/cover/ for type 2, or
	 * template/cover/ for any other type, keeping only the file name. It then appends the MpShare
	 * suffix, routed as in appendFullCoverSuffix.
	 */
	public static String buildCoverUrl(Context context, String url, int type) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		// A URL already under the base keeps its path, including any deeper folders.
		if (!url.startsWith(AppPrefs.getImgBaseUrl(context))) {
			String fileName = getFileName(url);
			url = AppPrefs.getImgBaseUrl(context) + ((type == 2 ? "banner/cover/" : "template/cover/") + fileName);
		}

		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuMpShareSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuMpShareSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliMpShareSuffix(context))) {
				url += "?" + AppPrefs.getImgAliMpShareSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuMpShareSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuMpShareSuffix(context);
		}

		return url;
	}

	/**
	 * Same rebasing as buildCoverUrl, but the appended suffix comes from getImgQiniuShareSuffix or
	 * getImgAliShareSuffix.
	 */
	public static String buildShareCoverUrl(Context context, String url, int type) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		if (!url.startsWith(AppPrefs.getImgBaseUrl(context))) {
			String fileName = getFileName(url);
			url = AppPrefs.getImgBaseUrl(context) + ((type == 2 ? "banner/cover/" : "template/cover/") + fileName);
		}

		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuShareSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuShareSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliShareSuffix(context))) {
				url += "?" + AppPrefs.getImgAliShareSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuShareSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuShareSuffix(context);
		}

		return url;
	}

	/**
	 * Routes like appendFullCoverSuffix but appends the list suffix; loadTemplateImage uses it for
	 * template images.
	 */
	public static String appendTemplateParams(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return "";
		}

		if (url.indexOf(".zd0.") > 0 || url.indexOf(".sousui.") > 0) {
			if (!url.endsWith(AppPrefs.getImgQiniuListSuffix(context))) {
				url += "?" + AppPrefs.getImgQiniuListSuffix(context);
			}
		} else if (url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
			if (!url.endsWith(AppPrefs.getImgAliListSuffix(context))) {
				url += "?" + AppPrefs.getImgAliListSuffix(context);
			}
		} else if (!url.endsWith(AppPrefs.getImgQiniuListSuffix(context))) {
			url += "?" + AppPrefs.getImgQiniuListSuffix(context);
		}

		return url;
	}

	/**
	 * 加载带圆角头像
	 */
	public static void loadRoundedImage(Context context, String url, ImageView imageView, int radius) {
		if (context == null || TextUtils.isEmpty(url) || imageView == null) {
			return;
		}

		// The radius is given in dp and converted to pixels. The memory cache is skipped, so each
		// display decodes again from the disk-cached source data.
		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		// No listener is attached, so a failed load just shows the default avatar, with no
		// rebasing.
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.icon_detalut_avatar)
				.placeholder(R.mipmap.icon_detalut_avatar);
		Glide.with(context).load(url).apply(requestOptions).into(imageView);
	}

	/**
	 * 加载模板尺寸的封面
	 */
	public static void loadTemplateCoverImage(Context context, String url, ImageView imageView, int radius) {
		if (context == null || imageView == null || TextUtils.isEmpty(url)) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		// Requests decoding at a fixed 800 by 450 pixels, whatever the view's size.
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA).override(800, 450)
				.error(R.mipmap.defalut_template_cover_bg).placeholder(R.mipmap.defalut_template_cover_bg);

		String templateUrl = appendFullCoverSuffix(context, url);

		// The listener gets the raw URL, not templateUrl, so a rebuild after failure uses the bare
		// file name and the retry appends the suffix only once.
		Glide.with(context).load(templateUrl).apply(requestOptions)
				.listener(new TemplateCoverFallbackListener(url, context, imageView, radius)).into(imageView);
	}

	/**
	 * 加载轮播尺寸的封面
	 *
	 * @param type 1模板封面，2轮播封面
	 */
	public static void loadBannerCoverImage(Context context, String url, ImageView imageView, int radius, int type) {
		if (context == null || imageView == null || TextUtils.isEmpty(url)) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA).override(800, 450)
				.error(R.mipmap.defalut_template_cover_bg).placeholder(R.mipmap.defalut_template_cover_bg);

		// Uses the full suffix rather than the full-cover one. type matters only in the listener,
		// which picks banner/cover/ for 2 and template/cover/ otherwise when rebasing.
		String bannerUrl = appendFullSuffix(context, url);

		// On success CoverSizeListener also sets the view's height from the image's aspect ratio,
		// and it retries through this same method.
		Glide.with(context).load(bannerUrl).apply(requestOptions)
				.listener(new CoverSizeListener(url, context, type, imageView, radius)).into(imageView);
	}

	/**
	 * 图片加载失败时改变路径，重新渲染
	 */
	public static void loadTemplateCoverAlt(Context context, String url, ImageView imageView, int radius) {
		if (context == null || imageView == null || TextUtils.isEmpty(url)) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA).override(800, 450)
				.error(R.mipmap.defalut_template_cover_bg).placeholder(R.mipmap.defalut_template_cover_bg);

		String templateUrl = appendHalfCoverSuffix(context, url);

		// TemplateCoverRetryListener reposts this same half-cover load with a rebased URL. The
		// fallback of loadTemplateCoverImage instead keeps the full-cover suffix.
		Glide.with(context).load(templateUrl).apply(requestOptions)
				.listener(new TemplateCoverRetryListener(url, context, imageView, radius)).into(imageView);
	}

	/**
	 * 图片加载失败时改变路径，重新渲染
	 *
	 * @param type 1模板封面，2轮播封面
	 */
	public static void loadBannerCoverAlt(Context context, String url, ImageView imageView, int radius, int type) {
		if (context == null || imageView == null || TextUtils.isEmpty(url)) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA).override(800, 450)
				.error(R.mipmap.defalut_template_cover_bg).placeholder(R.mipmap.defalut_template_cover_bg);

		String bannerUrl = appendHalfSuffix(context, url);

		// BannerCoverFallbackListener retries through this method itself with the rebased URL, so
		// the half suffix is kept. Unlike loadBannerCoverImage, no height fitting happens.
		Glide.with(context).load(bannerUrl).apply(requestOptions)
				.listener(new BannerCoverFallbackListener(url, context, type, imageView, radius)).into(imageView);
	}

	/**
	 * 加载轮播图
	 */
	public static void loadBannerImage(Context context, BannerItemBean bean, ImageView imageView, int radius) {
		if (context == null || imageView == null || bean == null || TextUtils.isEmpty(bean.getImgUrl())) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		// No size override, suffix or placeholder is set: the bean's URL is loaded as stored.
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA);

		// The listener may overwrite the bean's image URL before retrying, so callers holding the
		// bean see the rebased value afterwards.
		Glide.with(context).load(bean.getImgUrl()).apply(requestOptions)
				.listener(new BannerLoadListener(bean, context, imageView, radius)).into(imageView);
	}

	/**
	 * 加载模板图片
	 */
	public static void loadTemplateImage(Context context, TemplateBean bean, ImageView imageView, int radius) {
		if (context == null || imageView == null || bean == null || TextUtils.isEmpty(bean.getImgUrl())) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		// Decodes template images at 450 by 540, with the default template background as both
		// placeholder and error image.
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA).override(450, 540).error(R.mipmap.defalut_template_bg)
				.placeholder(R.mipmap.defalut_template_bg);

		// Only the local string gets the suffix. The bean keeps its raw URL, which
		// TemplateLoadListener rebases by file name on failure.
		String templateUrl = appendTemplateParams(context, bean.getImgUrl());

		Glide.with(context).load(templateUrl).apply(requestOptions)
				.listener(new TemplateLoadListener(bean, context, imageView, radius)).into(imageView);
	}

	/**
	 * 加载普通带圆角的图片
	 */
	public static void loadImage(Context context, String url, ImageView imageView, int radius) {
		if (context == null || imageView == null || TextUtils.isEmpty(url)) {
			return;
		}

		RoundedCorners roundedCorners = new RoundedCorners((int) DensityUtils.dp2px(context, radius));
		RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.DATA);
		// Plain rounded load with no placeholder, suffix or retry listener.
		Glide.with(context).load(url).apply(requestOptions).into(imageView);
	}

}

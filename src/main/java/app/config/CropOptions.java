/*
 * Builds the crop screen settings for the image picker as a single uCrop options object, created
 * on the first call and cached in a static field. The first call fixes the crop behaviour, an
 * output directory in app-private storage, the GIF and WebP rules, and the bar colours, which come
 * either from the picker style or from grey and white defaults. Later calls return the same
 * object, so a different style passed later does not change those colours. Each call resets the
 * aspect ratio pair to -1, -1 before returning.
 */
package app.config;

import app.util.FileUtils2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.StyleUtils;
import com.yalantis.ucrop.UCrop;

public class CropOptions {
    /**
     * Once set it is never rebuilt, so the Context and style of the first call decide every
     * setting except the aspect ratio.
     */
    public static UCrop.Options cropOptions;

    // 选项只创建一次并复用
    public static UCrop.Options buildCropOptions(Context context, PictureSelectorStyle cropParams) {
        if (null == cropOptions) {
            cropOptions = new UCrop.Options();
            cropOptions.setHideBottomControls(false);
            cropOptions.setFreeStyleCropEnabled(true);
            cropOptions.setShowCropFrame(true);
            cropOptions.setShowCropGrid(true);
            cropOptions.setCircleDimmedLayer(false);
            // The output directory sits in the app's private files directory;
            // FileUtils2.prepareParentDir runs only when the path is not already an existing
            // directory.
            String cachePath = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils2.isExistingDirectory(cachePath)) {
                FileUtils2.prepareParentDir(cachePath);
            }
            cropOptions.setCropOutputPathDir(cachePath);
            cropOptions.isCropDragSmoothToCenter(false);
            // GIF and WebP are listed as skipped types and are also forbidden from cropping by the
            // next line.
            cropOptions.setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP());
            cropOptions.isForbidCropGifWebp(true);
            cropOptions.isForbidSkipMultipleCrop(true);
            cropOptions.setMaxScaleMultiplier(100f);
            // A null style or a status-bar colour of 0 means no custom colours, and grey bars with
            // white widgets are used; the || short-circuit keeps getSelectMainStyle from being
            // called on a null style.
            if (cropParams == null || cropParams.getSelectMainStyle().getStatusBarColor() == 0) {
                cropOptions.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white));
            } else {
                SelectMainStyle cropSettings = cropParams.getSelectMainStyle();
                boolean hideBottom = cropSettings.isDarkStatusBarBlack();
                int mToolbarColor = cropSettings.getStatusBarColor();

                // The dark-status-bar flag is only applied on this branch and is left untouched when
                // the defaults are used.
                cropOptions.isDarkStatusBarBlack(hideBottom);
                if (StyleUtils.checkStyleValidity(mToolbarColor)) {
                    cropOptions.setStatusBarColor(mToolbarColor);
                    cropOptions.setToolbarColor(mToolbarColor);
                } else {
                    cropOptions.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                }
                // This assumes getTitleBarStyle() is non-null whenever a nonzero toolbar color is set.
                TitleBarStyle colors = cropParams.getTitleBarStyle();
                if (StyleUtils.checkStyleValidity(colors.getTitleTextColor())) {
                    cropOptions.setToolbarWidgetColor(colors.getTitleTextColor());
                } else {
                    cropOptions.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white));
                }
            }
        }
        // Runs on every call, outside the one-time block, so the shared object is always handed
        // out with the aspect ratio pair reset to -1, -1.
        cropOptions.withAspectRatio(-1, -1);
        return cropOptions;
    }
}

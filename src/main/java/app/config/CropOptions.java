package app.config;

import app.color.ColorUtils;
import app.crop.ColorSettings;
import app.crop.CropParams;
import app.crop.CropSettings;
import app.storage.PathConfig;
import app.util.FileUtils2;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.R;
import com.yalantis.ucrop.UCrop;

public class CropOptions {
    public static UCrop.Options cropOptions;

    // 选项只创建一次并复用
    public static UCrop.Options buildCropOptions(Context context, CropParams cropParams) {
        // Everything inside is built once per process; later calls with different context or
        // params reuse the first settings unchanged.
        if (null == cropOptions) {
            cropOptions = new UCrop.Options();
            cropOptions.i(false);
            cropOptions.h(true);
            cropOptions.k(true);
            cropOptions.l(true);
            cropOptions.f(false);
            // This is an app-private directory that is created if it is missing before being
            // handed to the options.
            String cachePath = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils2.dirExists(cachePath)) {
                FileUtils2.mkdirs(cachePath);
            }
            cropOptions.g(cachePath);
            cropOptions.b(false);
            cropOptions.m(PathConfig.getRootDir());
            cropOptions.d(true);
            cropOptions.e(true);
            cropOptions.j(100f);
            // A toolbar color of 0 counts as unset, and then both the toolbar and the widget take
            // the default grey/white colors.
            if (cropParams == null || cropParams.getSettings().getToolbarColor() == 0) {
                cropOptions.n(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.o(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.p(ContextCompat.getColor(context, R.color.ps_color_white));
            } else {
                CropSettings cropSettings = cropParams.getSettings();
                boolean hideBottom = cropSettings.isHideBottom();
                int mToolbarColor = cropSettings.getToolbarColor();

                // The hide-bottom flag is only applied on this branch and is left untouched when
                // the defaults are used.
                cropOptions.c(hideBottom);
                if (ColorUtils.isValidColor(mToolbarColor)) {
                    cropOptions.n(mToolbarColor);
                    cropOptions.o(mToolbarColor);
                } else {
                    cropOptions.n(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.o(ContextCompat.getColor(context, R.color.ps_color_grey));
                }
                // This assumes getColors() is non-null whenever a nonzero toolbar color is set.
                ColorSettings colors = cropParams.getColors();
                if (ColorUtils.isValidColor(colors.getWidgetColor())) {
                    cropOptions.p(colors.getWidgetColor());
                } else {
                    cropOptions.p(ContextCompat.getColor(context, R.color.ps_color_white));
                }
            }
        }
        // This runs on every call, outside the one-time block, so it is reapplied even to the
        // cached options.
        cropOptions.q(-1, -1);
        return cropOptions;
    }
}

/*
 * Stand-in for uCrop's com.yalantis.ucrop.UCrop and UCrop.Options, as in PictureSelector's uCrop
 * build (not served by the Maven registry). Written from the app's callers and from the result
 * format PictureSelector (served) reads back, not from uCrop's code.
 *
 * There is no crop screen: start() crops at once. Each image is read (through the image engine
 * when it cannot be decoded directly), turned upright from its EXIF orientation, cut to the
 * largest centred area of the chosen aspect ratio (the whole image when none is set), and written
 * as JPEG (PNG / WEBP when the output name says so). Images whose MIME type is skipped (and GIF /
 * WEBP when forbidden) are copied unchanged. The result goes to fragment.onActivityResult on the
 * main thread, as a crop activity's result would: RESULT_OK with the output, or 96 with the error.
 * Options that only style the crop screen are kept but have nothing to act on.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UCrop {

    // Result format read by PictureSelector's crop result handling.
    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = "com.yalantis.ucrop.CropAspectRatio";
    private static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    private static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    private static final String EXTRA_OUTPUT_OFFSET_X = "com.yalantis.ucrop.OffsetX";
    private static final String EXTRA_OUTPUT_OFFSET_Y = "com.yalantis.ucrop.OffsetY";
    private static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    private static final int RESULT_ERROR = 96;

    /** Longest side an image is decoded at. */
    private static final int MAX_DECODE_SIDE = 4096;
    private static final int JPEG_QUALITY = 90;

    private final Uri source;
    private final Uri destination;
    private final ArrayList<String> dataSource;
    private Options options = new Options();
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.source = source;
        this.destination = destination;
        this.dataSource = dataSource == null ? new ArrayList<>() : dataSource;
    }

    /**
     * Crops source into destination; when dataSource holds more than one path, every one of them
     * is cropped into the options' output folder instead.
     */
    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public UCrop withOptions(Options options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    /** Crops now; the outcome reaches fragment.onActivityResult(requestCode, ...) on the main thread. */
    public void start(Context context, Fragment fragment, int requestCode) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (dataSource.size() > 1) {
            cropMany(appContext, 0, new JSONArray(), fragment, requestCode);
        } else {
            cropOne(appContext, source, destination, new ResultListener() {
                @Override
                public void onDone(CropResult result) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_OUTPUT_URI, destination);
                    data.putExtra(EXTRA_OUTPUT_IMAGE_WIDTH, result.width);
                    data.putExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, result.height);
                    data.putExtra(EXTRA_OUTPUT_OFFSET_X, result.offsetX);
                    data.putExtra(EXTRA_OUTPUT_OFFSET_Y, result.offsetY);
                    data.putExtra(EXTRA_OUTPUT_CROP_ASPECT_RATIO, result.aspectRatio());
                    deliver(fragment, requestCode, Activity.RESULT_OK, data);
                }

                @Override
                public void onError(Throwable error) {
                    deliverError(fragment, requestCode, error);
                }
            });
        }
    }

    private void cropMany(Context context, int index, JSONArray results, Fragment fragment, int requestCode) {
        if (index >= dataSource.size()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_OUTPUT_URI, results.toString());
            deliver(fragment, requestCode, Activity.RESULT_OK, data);
            return;
        }
        Uri in = toUri(dataSource.get(index));
        File out;
        try {
            out = new File(outputDir(), "CROP_" + System.currentTimeMillis() + "_" + index + "."
                    + outputExtension(context, in));
        } catch (RuntimeException e) {
            deliverError(fragment, requestCode, e);
            return;
        }
        cropOne(context, in, Uri.fromFile(out), new ResultListener() {
            @Override
            public void onDone(CropResult result) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("outPutPath", out.getAbsolutePath());
                    item.put("imageWidth", result.width);
                    item.put("imageHeight", result.height);
                    item.put("offsetX", result.offsetX);
                    item.put("offsetY", result.offsetY);
                    item.put("aspectRatio", (double) result.aspectRatio());
                    results.put(item);
                } catch (JSONException e) {
                    deliverError(fragment, requestCode, e);
                    return;
                }
                cropMany(context, index + 1, results, fragment, requestCode);
            }

            @Override
            public void onError(Throwable error) {
                deliverError(fragment, requestCode, error);
            }
        });
    }

    private void cropOne(Context context, Uri in, Uri out, ResultListener listener) {
        try {
            if (isSkipped(context, in)) {
                int[] size = readSize(context, in);
                copy(context, in, out);
                listener.onDone(new CropResult(size[0], size[1], 0, 0));
                return;
            }
            Bitmap bitmap = decode(context, in);
            if (bitmap != null) {
                listener.onDone(cropAndSave(context, bitmap, in, out));
                return;
            }
            if (imageEngine == null) {
                throw new IOException("cannot read image " + in);
            }
            imageEngine.loadImage(context, in, MAX_DECODE_SIDE, MAX_DECODE_SIDE, loaded -> {
                if (loaded == null) {
                    listener.onError(new IOException("cannot read image " + in));
                    return;
                }
                try {
                    // The engine may reuse its bitmap, so the crop works on a copy.
                    Bitmap copy = loaded.copy(Bitmap.Config.ARGB_8888, false);
                    listener.onDone(cropAndSave(context, copy, in, out));
                } catch (IOException | RuntimeException e) {
                    listener.onError(e);
                }
            });
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            listener.onError(e);
        }
    }

    private CropResult cropAndSave(Context context, Bitmap bitmap, Uri in, Uri out) throws IOException {
        Bitmap upright = rotateUpright(bitmap, readOrientation(context, in));
        int w = upright.getWidth();
        int h = upright.getHeight();
        int cropW = w;
        int cropH = h;
        if (options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            float ratio = options.aspectRatioX / options.aspectRatioY;
            if ((float) w / h > ratio) {
                cropW = Math.max(1, Math.round(h * ratio));
            } else {
                cropH = Math.max(1, Math.round(w / ratio));
            }
        }
        int offsetX = (w - cropW) / 2;
        int offsetY = (h - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(upright, offsetX, offsetY, cropW, cropH);
        try (OutputStream stream = openOutput(context, out)) {
            if (!cropped.compress(formatFor(out), JPEG_QUALITY, stream)) {
                throw new IOException("cannot encode " + out);
            }
        }
        return new CropResult(cropW, cropH, offsetX, offsetY);
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        try (InputStream in = openInput(context, uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    private static int[] readSize(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        return new int[]{Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0)};
    }

    private static int readOrientation(Context context, Uri uri) {
        try (InputStream in = openInput(context, uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static Bitmap rotateUpright(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.postScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.postRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.postRotate(270); matrix.postScale(-1, 1); break;
            default: return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private boolean isSkipped(Context context, Uri uri) {
        String mime = mimeType(context, uri);
        if (TextUtils.isEmpty(mime)) {
            return false;
        }
        if (options.forbidCropGifWebp && (mime.endsWith("/gif") || mime.endsWith("/webp"))) {
            return true;
        }
        return options.skipCropMimeTypes.contains(mime);
    }

    private static String mimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
    }

    private static String outputExtension(Context context, Uri in) {
        String mime = mimeType(context, in);
        if (mime != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (!TextUtils.isEmpty(ext)) {
                return ext;
            }
        }
        return "jpg";
    }

    private static Bitmap.CompressFormat formatFor(Uri out) {
        String name = String.valueOf(out.getLastPathSegment()).toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        }
        if (name.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    private File outputDir() {
        File dir;
        if (!TextUtils.isEmpty(options.cropOutputPathDir)) {
            dir = new File(options.cropOutputPathDir);
        } else if (destination != null && destination.getPath() != null
                && !ContentResolver.SCHEME_CONTENT.equals(destination.getScheme())) {
            dir = new File(destination.getPath()).getParentFile();
        } else {
            throw new IllegalStateException("no output folder for a multiple crop");
        }
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return dir;
    }

    private static Uri toUri(String path) {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    private static InputStream openInput(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            return new FileOutputStream(file);
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return out;
    }

    private static void copy(Context context, Uri in, Uri out) throws IOException {
        try (InputStream input = openInput(context, in); OutputStream output = openOutput(context, out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    private static void deliverError(Fragment fragment, int requestCode, Throwable error) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ERROR, error);
        deliver(fragment, requestCode, RESULT_ERROR, data);
    }

    @SuppressWarnings("deprecation")
    private static void deliver(Fragment fragment, int requestCode, int resultCode, Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    private interface ResultListener {
        void onDone(CropResult result);

        void onError(Throwable error);
    }

    private static final class CropResult {
        final int width;
        final int height;
        final int offsetX;
        final int offsetY;

        CropResult(int width, int height, int offsetX, int offsetY) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        float aspectRatio() {
            return height == 0 ? 0f : (float) width / height;
        }
    }

    /** Crop settings. Those marked "screen" style the crop screen, which the stand-in has not. */
    public static class Options {
        float aspectRatioX;
        float aspectRatioY;
        String cropOutputPathDir;
        final List<String> skipCropMimeTypes = new ArrayList<>();
        boolean forbidCropGifWebp;
        // Screen settings, kept as given.
        boolean hideBottomControls;
        boolean freeStyleCropEnabled;
        boolean showCropFrame = true;
        boolean showCropGrid = true;
        boolean circleDimmedLayer;
        boolean cropDragSmoothToCenter;
        boolean forbidSkipMultipleCrop;
        boolean darkStatusBarBlack;
        float maxScaleMultiplier;
        int statusBarColor;
        int toolbarColor;
        int toolbarWidgetColor;

        public Options() {
        }

        /** Output width : height; either value 0 or less means keep the image's own shape. */
        public void withAspectRatio(float x, float y) {
            aspectRatioX = x;
            aspectRatioY = y;
        }

        /** Folder for the outputs of a multiple crop. */
        public void setCropOutputPathDir(String dir) {
            cropOutputPathDir = dir;
        }

        /** MIME types that are passed through uncropped. */
        public void setSkipCropMimeType(String... mimeTypes) {
            skipCropMimeTypes.clear();
            if (mimeTypes != null) {
                for (String type : Arrays.asList(mimeTypes)) {
                    if (!TextUtils.isEmpty(type)) {
                        skipCropMimeTypes.add(type);
                    }
                }
            }
        }

        /** GIF and WEBP images are passed through uncropped. */
        public void isForbidCropGifWebp(boolean forbid) {
            forbidCropGifWebp = forbid;
        }

        /** Screen. */
        public void setHideBottomControls(boolean hide) {
            hideBottomControls = hide;
        }

        /** Screen. */
        public void setFreeStyleCropEnabled(boolean enabled) {
            freeStyleCropEnabled = enabled;
        }

        /** Screen. */
        public void setShowCropFrame(boolean show) {
            showCropFrame = show;
        }

        /** Screen. */
        public void setShowCropGrid(boolean show) {
            showCropGrid = show;
        }

        /** Screen. */
        public void setCircleDimmedLayer(boolean circle) {
            circleDimmedLayer = circle;
        }

        /** Screen. */
        public void isCropDragSmoothToCenter(boolean smooth) {
            cropDragSmoothToCenter = smooth;
        }

        /** Screen. */
        public void isForbidSkipMultipleCrop(boolean forbid) {
            forbidSkipMultipleCrop = forbid;
        }

        /** Screen. */
        public void isDarkStatusBarBlack(boolean dark) {
            darkStatusBarBlack = dark;
        }

        /** Screen. */
        public void setMaxScaleMultiplier(float multiplier) {
            maxScaleMultiplier = multiplier;
        }

        /** Screen. */
        public void setStatusBarColor(int color) {
            statusBarColor = color;
        }

        /** Screen. */
        public void setToolbarColor(int color) {
            toolbarColor = color;
        }

        /** Screen. */
        public void setToolbarWidgetColor(int color) {
            toolbarWidgetColor = color;
        }
    }
}

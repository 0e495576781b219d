/*
 * Compresses a list of image URIs into a fixed folder under the app's storage and reports each
 * source's outcome to the caller. The folder is created if it is missing before compression
 * starts. Every output gets a fresh name from ConfigUtils, and the caller tells success from
 * failure by whether the result path is null.
 */
package app.image3;

import app.util.ConfigUtils;
import app.util.FileUtils2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import compress.CompressListener;
import compress.CompressionPredicate;
import compress.Compressor;
import compress.RenameListener;

import java.io.File;
import java.util.ArrayList;

import callback.OnCompressResultListener;

public class ImageCompressor implements engine.CompressEngine {
    /**
     * Shared by all instances; when empty, the first compress call fills it with the app's files
     * directory and later calls reuse it.
     */
    public static String cachePath;

    @Override
    public void compress(Context context, ArrayList<Uri> list, OnCompressResultListener listener) {
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getFilesDir().getPath();
        }
        String mImageFolderPath = cachePath + "/assets/norsavio/images/compress/";
        if (!FileUtils2.exists(mImageFolderPath)) {
            FileUtils2.createDirs(mImageFolderPath);
        }
        Compressor.with(context)
                .load(list)
                .setTargetDir(mImageFolderPath)
                .ignoreBy(0)
                .setRenameListener(new RenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The original path is ignored, so each output name comes only from
                        // createFileName with "REPORT" and "WEBP".
                        return ConfigUtils.createFileName("REPORT", "WEBP");
                    }
                }).filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String source) {
                        // Non-GIF images always pass. Anything else passes unless isHttp reports
                        // it as http, so a local GIF passes while an http GIF is rejected.
                        if (mime.MimeTypes.isImage(source) && !mime.MimeTypes.isGif(source)) {
                            return true;
                        }
                        return !mime.MimeTypes.isHttp(source);
                    }
                }).setCompressListener(new CompressListener() {
                    @Override
                    public void onSuccess(String source, File compressFile) {
                        if (listener != null) {
                            listener.onResult(source, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        // A failure reports the source with a null path; a null listener discards
                        // results in both branches.
                        if (listener != null) {
                            listener.onResult(source, null);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                })
                .launch();
    }
}

/*
 * Compresses the picked images with Luban into a folder under the app's files directory and
 * reports each result back to the picture library, keyed by its source string. The static cacheDir
 * is shared by all instances and filled in on the first call if it is still empty.
 */
package picture;

import app.util.ConfigUtils;
import app.util.FileUtils2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

import java.io.File;
import java.util.ArrayList;

public class ImageCompressor implements CompressFileEngine {

    public static String cacheDir;

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener callback) {
        if (TextUtils.isEmpty(cacheDir)) {
           cacheDir = context.getFilesDir().getPath();
        }
        // Output goes to "<cacheDir>/assets/norsavio/images/compress/"; the directory is created only when
        // it does not exist yet.
        String compressDir = cacheDir + "/assets/norsavio/images/compress/";
        if (!FileUtils2.isExistingDirectory(compressDir)) {
            FileUtils2.prepareParentDir(compressDir);
        }
        // ignoreBy(0) sets Luban's size threshold to zero, so no file is skipped for being small.
        Luban.with(context)
                .load(source)
                .setTargetDir(compressDir)
                .ignoreBy(0)
                .setRenameListener(filePath -> ConfigUtils.createFileName("MARK",".WEBP"))
                .filter((filePath) -> {
                    // A path passes if it is an image URL and not an http one; any other path
                    // passes unless it is a gif URL.
                    if (PictureMimeType.isUrlHasImage(filePath) && !PictureMimeType.isHasHttp(filePath)) {
                        return true;
                    }
                    return !PictureMimeType.isUrlHasGif(filePath);

                })
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String s, File file) {
                        if (callback != null) {
                            callback.onCallback(s, file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (callback != null) {
                            // A failed source is still reported, with a null path, so a failure
                            // still produces a callback for that source.
                            callback.onCallback(source, null);
                        }
                    }
                })
                .launch();
    }
}

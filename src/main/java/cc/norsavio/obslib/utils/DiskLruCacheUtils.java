/*
 * Stores and reads strings through a static DiskLruCache built once by DiskLruCache.open in a directory under the
 * app cache dir, with a 50 MiB default limit. initDiskLruCache can change the directory and size
 * only before that object first exists, since later calls reuse the static instance. read, write
 * and flush all obtain it through getDiskLruCache, and keys are lowercased first, so "Foo" and
 * "foo" share one entry.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DiskLruCacheUtils {

    private static DiskLruCache diskLruCache;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private static long maxSize = 50 * 1024 * 1024;
    private final static String diskLruPath = "/disk/lru/";
    private static String directoryPath = "";

    public static void flush(Context context) {
        try {
            getDiskLruCache(context).flush();
        } catch (Exception ignored) {

        }
    }

    /**
     * If building the object throws, the field stays null. flush, read and write then hit a
     * NullPointerException that their own catch blocks turn into no-op, "" and false, and the next
     * call tries to build the object again.
     */
    private static DiskLruCache getDiskLruCache(Context context) {
        if (TextUtils.isEmpty(directoryPath)) {
            directoryPath = context.getCacheDir() + diskLruPath;
        }
        if (maxSize <= 0) {
            maxSize = 50 * 1024 * 1024;
        }
        if (null == diskLruCache) {
            try {
                File fileCache = new File(directoryPath);
                if (!fileCache.exists()) {
                    fileCache.mkdirs();
                }
                diskLruCache = DiskLruCache.open(fileCache, 1, 1, maxSize);
            } catch (Exception ignored) {

            }
        }
        return diskLruCache;
    }

    /**
     * An empty path or a non-positive size keeps the current value; neither change has any effect
     * once the object has been built.
     */
    public static void initDiskLruCache(Context context, String path, long size) {
        if (!TextUtils.isEmpty(path)) {
            directoryPath = path;
        }
        if (size > 0) {
            maxSize = size;
        }
        getDiskLruCache(context);
    }

    public static String read(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        key = key.toLowerCase();
        DiskLruCache lruDiskCache = getDiskLruCache(context);
        try {
            DiskLruCache.Value snapshot = lruDiskCache.get(key);
            if (null != snapshot) {
                InputStream in = new FileInputStream(snapshot.getFile(0));
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                // Copies stream index 0 fully in 1 KiB chunks and decodes it with the platform
                // default charset, matching the charset write uses.
                try {
                    while ((length = in.read(buffer)) != -1) {
                        result.write(buffer, 0, length);
                    }
                } finally {
                    in.close();
                }
                return result.toString(Charset.defaultCharset().name());
            }
        } catch (Exception ignored) {
        }
        // A missing key, an empty stored value and any failure all return "".
        return "";
    }

    public static boolean write(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        key = key.toLowerCase();
        // A null value is stored as an empty string.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        DiskLruCache lruDiskCache = getDiskLruCache(context);
        DiskLruCache.Editor editor = null;
        try {
            editor = lruDiskCache.edit(key);
            if (null != editor) {
                OutputStream os = new FileOutputStream(editor.getFile(0));
                try {
                    os.write(value.getBytes(Charset.defaultCharset()));
                } finally {
                    os.close();
                }
                editor.commit();
                return true;
            }
        } catch (Exception ignored) {
            // On failure, abort() is called on the editor if one was obtained, and its own IOException
            // is ignored; the method then returns false.
            try {
                if (null != editor) {
                    editor.abort();
                }
            } catch (IOException ignore) {
            }
        }
        return false;
    }

}

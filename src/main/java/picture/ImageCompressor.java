package picture;

import app.util.ConfigUtils;
import app.util.FileUtils2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import g9.f_2;
import g9.i_2;

import java.io.File;
import java.util.ArrayList;

public class ImageCompressor implements j5.a_2 {

    /**
     * Static, so one directory is shared by all instances; the first call with it empty falls back
     * to the app files directory.
     */
    public static String cacheDir;

    @Override
    public void a(Context context, ArrayList<Uri> source, m5.d_2 callback) {
        if (TextUtils.isEmpty(cacheDir)) {
           cacheDir = context.getFilesDir().getPath();
        }
        // Output goes to "<cacheDir>/assets/norsavio/images/compress/"; FileUtils2.i runs only when
        // FileUtils2.g returns false.
        String compressDir = cacheDir + "/assets/norsavio/images/compress/";
        if (!FileUtils2.g(compressDir)) {
            FileUtils2.i(compressDir);
        }
        f_2.k(context)
                .r(source)
                .u(compressDir)
                .m(0)
                .t(filePath -> ConfigUtils.b("MARK",".WEBP"))
                .l((filePath) -> {
                    if (h5.c_2.o(filePath) && !h5.c_2.i(filePath)) {
                        return true;
                    }
                    return !h5.c_2.n(filePath);

                })
                .s(new i_2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void a(String s, File file) {
                        // Without a callback the result is dropped. Success reports the output
                        // file's absolute path.
                        if (callback != null) {
                            callback.a(s, file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void b(String source, Throwable e) {
                        if (callback != null) {
                            // Failure reports the source with a null path, so null marks a failed
                            // item.
                            callback.a(source, null);
                        }
                    }
                })
                .n();
    }
}

package files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares app files with other apps through the app's FileProvider (authority
 * "<package>.fileprovider", paths in xml/file_paths).
 */
public class FileOpenUtils {

    /**
     * content:// Uri of file, readable by the app packageName.
     */
    public static Uri getUri(Context context, File file, String packageName) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        if (!TextUtils.isEmpty(packageName)) {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * Lets the user pick an app to open file with (system "open with" chooser).
     */
    public static void openFile(Context context, File file) {
        Uri uri = getUri(context, file, null);
        String name = file.getName();
        String ext = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "打开方式");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

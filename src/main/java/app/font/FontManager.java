package app.font;

import app.util.FileUtils2;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.slideextlib.bean.FileDownBean;

import java.util.ArrayList;
import java.util.List;

import download.ApiService;
import download.DownloadItem;
import download.DownloadListener;
import download.DownloadTask;
import download.Downloader;

/**
 * 字体文件管理器，完成字体的下载。
 * 下载完成后，将字体文件移动到对应的文件夹中
 *
 */
public class FontManager {
    public static void installFont(String fontPath) {
        moveFontFile(fontPath);
    }


    /**
     * Null entries are skipped, but the index i still counts them, so tags keep the position from
     * the input list, such as "FONT:2".
     */
    public static void downloadFonts(List<FileDownBean> beans, Context context, DownloadListener listener) {
        // The font directory is set lazily from the first context seen; later calls keep that
        // path.
        if (TextUtils.isEmpty(fontDir)) {
            fontDir = context.getFilesDir().getPath() + "/assets/acme/slide/fonts/";

        }
        Downloader.init(context);
        List list = new ArrayList<>();
        int size = beans.size();
        for (int i = 0;i<size;i++) {
            if (beans.get(i) != null) {
                // Identity encoding requests the file uncompressed.
                list.add(Downloader.getInstance().create(beans.get(i).getUrl()).addHeader("Accept-Encoding", "identity")
                        .setTag(beans.get(i).getType() + ":" + i)
                        .setPath(beans.get(i).getBasePath() + beans.get(i).getFileName()));
            }
        }
        // With no listener, fontCallback installs each finished font; a caller's listener replaces
        // that and must install fonts itself.
        DownloadTask task = new DownloadTask(listener == null ? fontCallback : listener);
        task.setRetryTimes(1);
        task.setTasks(list);
        task.start();
    }

    /**
     * Fonts already present in fontDir by file name are skipped; the rest download to the down
     * folder and are moved into fontDir when done.
     */
    public static void downloadMissingFonts(List<String> fonts, Context context, DownloadListener listener) {

        String fontDown = context.getFilesDir().getPath() + "/assets/acme/slide/fonts/down/";

        if (TextUtils.isEmpty(fontDir)) {
            fontDir = context.getFilesDir().getPath() + "/assets/acme/slide/fonts/";

        }
        if (fonts != null && fonts.size() > 0) {
            if (!FileUtils2.isDirExists(fontDown)) {
                FileUtils2.createDir(fontDown);
            }
            int size = fonts.size();
            List<FileDownBean> list = new ArrayList<>();
            for (int i = 0;i < size;i++) {
                if (!TextUtils.isEmpty(fonts.get(i))) {
                    int pos = fonts.get(i).lastIndexOf("/");
                    // A URL with no slash, or only a leading one, yields no file name and is
                    // skipped.
                    if (pos > 0) {
                        String fileName = fonts.get(i).substring(pos + 1);
                        if (!FileUtils2.isFileExists(fontDir + fileName)) {
                            FileDownBean bean = new FileDownBean();
                            bean.setType("FONT");
                            bean.setUrl(fonts.get(i));
                            bean.setBasePath(fontDown);
                            bean.setFileName(fileName);
                            list.add(bean);
                        }
                    }
                }
            }
            // Nothing is started when every font is already present.
            if (list.size() > 0) {
                downloadFonts(list, context, listener);
            }
            //把缺失的字体，下载到fontDown
        }
    }

    /**
     * Does nothing unless both the source and fontDir are set, so fontDir must be set by a
     * download call first.
     */
    public static void moveFontFile(String source) {
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(fontDir)) {
            if (!FileUtils2.isDirExists(fontDir)) {
                FileUtils2.createDir(fontDir);
            }
            int pos = source.lastIndexOf("/");
            if (pos > 0) {
                String fileName = source.substring(pos + 1);
                String dest = fontDir + fileName;
                // Any existing file is deleted first, so the new copy replaces it.
                if (FileUtils2.isFileExists(dest)) {
                    //先删除旧的文件
                    FileUtils2.deleteFile(dest);
                }
                // The source is removed only after a successful copy; on failure it stays where it
                // was.
                if (FileUtils2.copyFile(source, dest)) {
                    //复制成功，删除源文件
                    FileUtils2.deleteFile(source);
                }

            }

        }
    }
    public static String fontDir;

    public static ApiService fontCallback = new ApiService() {
        @Override
        public void onCompleted(DownloadItem item) {
            super.onCompleted(item);
            // Only tags starting with "FONT:" are installed; any exception is swallowed, so a
            // failed install does not reach the downloader.
            if (item != null && item.getTag() != null) {
                try {
                    String tag = item.getTag().toString();
                    if (!TextUtils.isEmpty(tag) && tag.startsWith("FONT:") && !TextUtils.isEmpty(item.getPath())) {
                        //下载完成，安装字体文件
                        installFont(item.getPath());
                    }
                } catch (Exception e) {

                }
            }
        }
    };
}

/*
 * Downloads font files and installs them by copying each into the shared font directory fontDir.
 * downloadMissingFonts keeps only URLs whose file name is absent from fontDir and hands them to
 * downloadFonts, which starts all tasks together with one automatic retry. With no listener given,
 * fontCallback gets each completion and passes FONT-tagged files to installFont, which copies into
 * fontDir and deletes the downloaded file. fontDir is set by the first download call, so
 * installing before that does nothing.
 */
package app.font;

import app.util.FileUtils2;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.slideextlib.bean.FileDownBean;

import java.util.ArrayList;
import java.util.List;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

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
     * Null beans are skipped; each tag is the bean type, a colon and its list index, e.g. FONT:2
     * for the third bean, which fontCallback tests.
     */
    public static void downloadFonts(List<FileDownBean> beans, Context context, FileDownloadListener listener) {
        if (TextUtils.isEmpty(fontDir)) {
            fontDir = context.getFilesDir().getPath() + "/assets/norsavio/slide/fonts/";

        }
        FileDownloader.setup(context);
        List<BaseDownloadTask> list = new ArrayList<>();
        int size = beans.size();
        for (int i = 0;i<size;i++) {
            if (beans.get(i) != null) {
                // Identity encoding asks for an uncompressed body; the target path is basePath
                // followed directly by fileName.
                list.add(FileDownloader.getImpl().create(beans.get(i).getUrl()).addHeader("Accept-Encoding", "identity")
                        .setTag(beans.get(i).getType() + ":" + i)
                        .setPath(beans.get(i).getBasePath() + beans.get(i).getFileName()));
            }
        }
        // A caller-supplied listener replaces fontCallback, so those downloads are not moved into
        // fontDir here.
        FileDownloadQueueSet task = new FileDownloadQueueSet(listener == null ? fontCallback : listener);
        task.setAutoRetryTimes(1);
        task.downloadTogether(list);
        task.start();
    }

    public static void downloadMissingFonts(List<String> fonts, Context context, FileDownloadListener listener) {

        // Missing fonts land in this down folder first and reach fontDir only through
        // moveFontFile.
        String fontDown = context.getFilesDir().getPath() + "/assets/norsavio/slide/fonts/down/";

        if (TextUtils.isEmpty(fontDir)) {
            fontDir = context.getFilesDir().getPath() + "/assets/norsavio/slide/fonts/";

        }
        if (fonts != null && fonts.size() > 0) {
            if (!FileUtils2.isExistingDirectory(fontDown)) {
                FileUtils2.prepareParentDir(fontDown);
            }
            int size = fonts.size();
            List<FileDownBean> list = new ArrayList<>();
            for (int i = 0;i < size;i++) {
                if (!TextUtils.isEmpty(fonts.get(i))) {
                    int pos = fonts.get(i).lastIndexOf("/");
                    // A slash after the first character is required; e.g. x/y/a.ttf yields a.ttf,
                    // while a bare a.ttf is skipped.
                    if (pos > 0) {
                        String fileName = fonts.get(i).substring(pos + 1);
                        if (!FileUtils2.isExistingFile(fontDir + fileName)) {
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
            // When nothing is missing no download starts and the listener is never called.
            if (list.size() > 0) {
                downloadFonts(list, context, listener);
            }
            //把缺失的字体，下载到fontDown
        }
    }

    /**
     * Does nothing while source or fontDir is empty; the source is deleted only after copyFile
     * reports success.
     */
    public static void moveFontFile(String source) {
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(fontDir)) {
            if (!FileUtils2.isExistingDirectory(fontDir)) {
                FileUtils2.prepareParentDir(fontDir);
            }
            int pos = source.lastIndexOf("/");
            if (pos > 0) {
                String fileName = source.substring(pos + 1);
                String dest = fontDir + fileName;
                // An existing file of the same name is removed first so the copy replaces it.
                if (FileUtils2.isExistingFile(dest)) {
                    //先删除旧的文件
                    FileUtils2.deleteRecursively(dest);
                }
                if (FileUtils2.copyFile(source, dest)) {
                    //复制成功，删除源文件
                    FileUtils2.deleteRecursively(source);
                }

            }

        }
    }
    public static String fontDir;

    public static FileDownloadSampleListener fontCallback = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask item) {
            super.completed(item);
            if (item != null && item.getTag() != null) {
                try {
                    String tag = item.getTag().toString();
                    // Untagged or non-FONT tasks are ignored, and exceptions raised while
                    // installing are caught and dropped.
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

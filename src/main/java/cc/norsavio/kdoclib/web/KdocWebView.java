package cc.norsavio.kdoclib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class KdocWebView extends KdocWebViewAbstract {
    public KdocWebView(Context context) {
        super(context);
    }

    public KdocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 导出PDF文件
     */
    public void exportPdf() {
        runWhenReady("NorsavioKdoc.exportPdf()");
    }

    /**
     * 导出图片文件
     * @param mode 通道 0/1
     * @param begin 起始页
     * @param end 截止页
     */
    public void exportPic(final int mode, final int begin, final int end) {
        if ((mode != 0 && mode != 1) || begin < 1 || end < 1 || end > 15 || begin >= end) return;
        runWhenReady("NorsavioKdoc.exportPic(" + mode + "," + begin + "," + end + ")");
    }

    /**
     * 加载金山文档链接
     * @param url 金山文档链接
     * @param mode 模式
     */
    public void loadKdocUrl(final String url, final int mode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 转义后放入单引号字符串，避免脚本注入
        String escaped = url.replace("\\", "\\\\").replace("'", "\\'");
        runWhenReady("NorsavioKdoc.loadUrl('" + escaped + "'," + mode + ")");
    }

    /**
     * 保存
     */
    public void save() {
        runWhenReady("NorsavioKdoc.save()");
    }

    /**
     * 设置导出的图片最大值,取值范围:(0,15]
     * @param max 最大页数
     */
    public void setExportPicMaxPage(int max) {
        if (max <= 0 || max > 15) return;
        runWhenReady("NorsavioKdoc.setExportPicMaxPage(" + max + ")");
    }
}

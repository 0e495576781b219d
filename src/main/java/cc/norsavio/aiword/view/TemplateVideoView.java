package cc.norsavio.aiword.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The template banner's video player: the library player plus a listener that hears when
 * playback reaches its end and how far it has got (percent).
 */
public class TemplateVideoView extends JzvdStd {

    public OnJZVDListener jzvdListener;

    public TemplateVideoView(Context context) {
        super(context);
    }

    public TemplateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnJZVDListener(OnJZVDListener listener) {
        this.jzvdListener = listener;
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (jzvdListener != null) jzvdListener.onComplete();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (jzvdListener != null) jzvdListener.onProgress(progress);
    }

    public interface OnJZVDListener {
        void onComplete();

        void onProgress(int progress);
    }
}

package app.listener;

/**
 * Callback of the template banner (BannerTemplateImgAdapter): video playback progress in percent,
 * and onCancel2 when the "use" button on the last image is tapped.
 */
public interface ProgressListener {
    void onProgress(int progress);

    void onCancel2();
}

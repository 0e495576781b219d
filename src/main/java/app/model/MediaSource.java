package app.model;

/**
 * PIC_ALBUM 相册图片
 * VIDEO_ALBUM 相册视频
 * PIC_CAMERA 拍摄图片
 * VIDEO_CAMERA 拍摄视频
 *
 */
public enum MediaSource {
    PIC_ALBUM,
    VIDEO_ALBUM,
    PIC_CAMERA,
    VIDEO_CAMERA;

    public static MediaSource[] getAll() {
        // Returns a new array each call; a new constant must also be added here.
        return new MediaSource[] {
                PIC_ALBUM, VIDEO_ALBUM, PIC_CAMERA, VIDEO_CAMERA
        };
    }
}

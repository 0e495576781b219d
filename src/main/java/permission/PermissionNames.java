package permission;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of runtime permissions, shown in the "授权失败，请授予..." dialog.
 */
public class PermissionNames {

    public static final Map<String, String> names = new HashMap<>();

    static {
        names.put(Manifest.permission.CAMERA, "相机权限");
        names.put(Manifest.permission.RECORD_AUDIO, "录音权限");
        names.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
        names.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        names.put("android.permission.READ_MEDIA_IMAGES", "相册权限");
        names.put("android.permission.READ_MEDIA_VIDEO", "相册权限");
        names.put("android.permission.READ_MEDIA_AUDIO", "音频权限");
        names.put("android.permission.POST_NOTIFICATIONS", "通知权限");
    }
}

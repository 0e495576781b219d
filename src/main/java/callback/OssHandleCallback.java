package callback;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import org.json.JSONObject;

/**
 * Result callback of the Aliyun OSS helpers (AliOssUtils). Every method does nothing by default;
 * callers override the ones they need. Methods run on the SDK's worker threads.
 */
public class OssHandleCallback {

    public void onSuccess(OSSRequest request, OSSResult result) {
    }

    public void onProgress(OSSRequest request, long currentSize, long totalSize) {
    }

    /**
     * code: same table as ObsHandleCallback.onFailure; e is the ServiceException when the server
     * answered, else the ClientException.
     */
    public void onFailure(int code, OSSRequest request, Exception e) {
    }

    /**
     * Called after a token refresh with the token server's data object, or null when it failed.
     */
    public void onTokenRefresh(JSONObject data) {
    }
}

package callback;

import com.obs.services.model.GenericRequest;

import org.json.JSONObject;

/**
 * Result callback of the Huawei OBS helpers (HuaweiObsUtils). Every method does nothing by
 * default; callers override the ones they need. Methods run on the helpers' worker threads.
 */
public class ObsHandleCallback {

    /**
     * data is the SDK result of the request (PutObjectResult, ObsObject, ObjectMetadata, ...).
     */
    public void onSuccess(GenericRequest request, Object data) {
    }

    public void onProgress(GenericRequest request, long transferredBytes, long totalBytes) {
    }

    /**
     * code: 400 generic, 403 network, 404 local file missing, 405 local I/O, 500 credentials
     * rejected (a token refresh was started), 503 bucket missing, 504 object missing, 509 append
     * position mismatch.
     */
    public void onFailure(int code, GenericRequest request, Exception e) {
    }

    /**
     * Called after a token refresh with the token server's data object, or null when it failed.
     */
    public void onTokenRefreshed(JSONObject data) {
    }
}

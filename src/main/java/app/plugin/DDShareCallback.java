package app.plugin;

import shareapi.DDShareError;
import shareapi.DDShareRequest;

/**
 * Reports a share outcome: the request on success, the error on failure.
 */
public interface DDShareCallback {

    void onSuccess(DDShareRequest request);

    void onFailure(DDShareError exception);
}

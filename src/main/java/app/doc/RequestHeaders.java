package app.doc;

import app.util.DateUtils;

import android.content.Context;

import cc.norsavio.oslib.utils.NativeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the common request headers (sys / timestamp / state).
 */
public class RequestHeaders {
    /** Returns the header map for a request. */
    public static Map<String, String> buildHeaders(Context ctx) {
        Map<String, String> headers = new HashMap<>();
        // Timestamp is computed once so 'state' and 'timestamp' match.
        String timestamp = DateUtils.now() + "";
        headers.put("sys", "android");
        headers.put("timestamp", timestamp);
        // The state depends on the package name as well as the timestamp, so it differs per
        // installed package.
        headers.put("state", NativeUtils.getAppState(ctx.getPackageName(), timestamp));
        return headers;
    }
}

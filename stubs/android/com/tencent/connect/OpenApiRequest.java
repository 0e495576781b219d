/*
 * Part of the QQ Connect SDK stand-in (com.tencent.connect; the QQ SDK is not served by the Maven
 * registry): runs one GET against QQ's Open API on a worker thread and hands the JSON answer to an
 * IUiListener on the main thread. The stand-in's own helper, not an SDK class.
 */
package com.tencent.connect;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class OpenApiRequest {

    static final int ERROR_IO = -2;
    static final int ERROR_JSON = -4;

    private OpenApiRequest() {
    }

    static void get(String url, IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            try {
                JSONObject json = parse(fetch(url));
                main.post(() -> listener.onComplete(json));
            } catch (IOException e) {
                main.post(() -> listener.onError(new UiError(ERROR_IO, "network error", e.getMessage())));
            } catch (JSONException e) {
                main.post(() -> listener.onError(new UiError(ERROR_JSON, "bad response", e.getMessage())));
            }
        }, "qq-open-api");
        worker.setDaemon(true);
        worker.start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Plain JSON, or JSON wrapped as callback( ... ); as some endpoints answer. */
    private static JSONObject parse(String body) throws JSONException {
        int start = body.indexOf('{');
        int end = body.lastIndexOf('}');
        if (start < 0 || end < start) {
            throw new JSONException("no JSON object in response");
        }
        return new JSONObject(body.substring(start, end + 1));
    }
}

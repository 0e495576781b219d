package http;

import android.text.TextUtils;

import app.util.FileUtils2;
import exception.HttpException;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls with caller-given headers (for example a "cookie" header); run them off the
 * UI thread.
 */
public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * GETs the url and returns the reply body as text; an I/O error or a non-2xx reply throws.
     */
    public static String get(String url, Map<String, String> headers) throws HttpException {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);

        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), "HTTP " + response.code() + " " + url);
            }
            return response.body() != null ? response.body().string() : "";
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpException("GET " + url + " failed", e);
        }
    }

    /**
     * PUTs the file's bytes to the upload url. Returns the stored file's SHA-1 and ETag, taken from
     * the reply (JSON "sha1"/"etag", else the ETag header and the file's own SHA-1), or null when
     * the target refuses the file; an I/O error throws.
     */
    public static UploadTicket upload(String url, Map<String, String> headers, File file) throws HttpException {
        String contentType = headers != null ? headers.get("Content-Type") : null;
        RequestBody body = RequestBody.create(file, MediaType.parse(TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType));
        Request.Builder builder = new Request.Builder().url(url).put(body);
        addHeaders(builder, headers);

        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }

            UploadTicket ticket = new UploadTicket();
            String text = response.body() != null ? response.body().string() : "";
            if (!TextUtils.isEmpty(text) && text.trim().startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(text);
                    ticket.sha1 = json.optString("sha1", null);
                    ticket.etag = json.optString("etag", null);
                } catch (Exception e) {
                }
            }
            if (TextUtils.isEmpty(ticket.etag) && !TextUtils.isEmpty(response.header("ETag"))) {
                ticket.etag = response.header("ETag").replace("\"", "");
            }
            if (TextUtils.isEmpty(ticket.sha1)) {
                ticket.sha1 = FileUtils2.sha1(file.getPath());
            }
            return ticket;
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpException("PUT " + url + " failed", e);
        }
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }
}

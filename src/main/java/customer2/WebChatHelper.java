package customer2;

import android.content.Context;
import android.text.TextUtils;

import app.callback2.CustomerMsgListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background client of the customer-service message channel: polls CustomerPrefs.getCmsgUrl (or
 * the customer base URL's customer/v1/messages) with uid and since (the last message id seen for
 * that user), counts each new message not sent by the user as unread and hands it to the
 * listener (on the polling thread).
 */
public class WebChatHelper {

    private static final long POLL_SECONDS = 15;

    private static OkHttpClient client;
    private static ScheduledExecutorService executor;
    private static ScheduledFuture<?> pollTask;
    private static CustomerMsgListener msgListener;
    private static Context appContext;
    private static String currentUserId;

    /**
     * Starts (or restarts) polling for userId.
     */
    public static synchronized void open(Context context, String userId) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        currentUserId = userId;
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        if (pollTask != null) {
            pollTask.cancel(false);
        }
        pollTask = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                pull(userId);
            }
        }, 0, POLL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Called on every resume: reconnects only when the user changed or polling is not running.
     */
    public static synchronized void reopenIfNeeded(Context context, String userId) {
        if (pollTask == null || pollTask.isCancelled() || pollTask.isDone() || !TextUtils.equals(currentUserId, userId)) {
            open(context, userId);
        }
    }

    public static void setOnCustomerMsgListener(CustomerMsgListener listener) {
        msgListener = listener;
    }

    private static void pull(String userId) {
        if (TextUtils.isEmpty(userId) || appContext == null) return;
        String url = CustomerPrefs.getCmsgUrl(appContext);
        if (TextUtils.isEmpty(url)) {
            url = CustomerPrefs.getBaseUrl(appContext) + "customer/v1/messages";
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return;
        Request request = new Request.Builder()
                .url(httpUrl.newBuilder().addQueryParameter("uid", userId)
                        .addQueryParameter("since", String.valueOf(CustomerPrefs.getMsgSince(appContext, userId))).build())
                .get()
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) return;
            JSONObject jsonObject = new JSONObject(response.body().string());
            if (jsonObject.optInt("stateCode", -1) != 0) return;
            JSONArray messages = jsonObject.optJSONArray("data");
            if (messages == null) return;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null) continue;
                long id = message.optLong("id", 0);
                if (id > CustomerPrefs.getMsgSince(appContext, userId)) {
                    CustomerPrefs.setMsgSince(appContext, userId, id);
                }
                String content = message.optString("content");
                if (TextUtils.isEmpty(content) || "user".equals(message.optString("from"))) continue;
                CustomerPrefs.setUnreadMsgNum(appContext, CustomerPrefs.getUnreadMsgNum(appContext) + 1);
                if (msgListener != null) {
                    msgListener.onResult(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

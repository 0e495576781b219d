/*
 * Base for generation screens that need authenticated HTTP and server-sent events. onCreate builds
 * all clients before the superclass's onCreate runs. initHttpClients creates three ApiAskService
 * instances that share one OkHttpClient with the token interceptor: one for a fixed host, one for
 * the stored base URL and one for the stored OBS base URL. It also creates a separate SSE factory
 * whose listener forwards events to the abstract onSseEvent. sendGenerateRequest chooses the
 * loading indicator from callType before RequestHelper runs the call, and
 * handleGenerateLoginExpired turns stateCode 60009 into a USER logout event.
 */
package cc.norsavio.aiword.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.lib.api.ApiAskService;

import com.google.gson.Gson;

import request.RequestCallback;
import request.RequestHelper;

import common.UserSession;

import app.image2.AppPrefs;

import event.LogoutEvent;

import converter.RetrofitFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public  abstract class BaseGenerateActivity<T> extends cc.norsavio.slideextlib.activity.BaseGenerateActivity implements RequestCallback {
    public ApiAskService api;
    public ApiAskService baseUrlApi;
    public ApiAskService obsApi;
    public OkHttpClient okHttpClient;
    public RequestHelper requestHelper;
    public Map<String, String> headers;
    public OkHttpClient sseClient;
    public EventSource.Factory sseFactory;
    public Retrofit retrofit2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the api fields and requestHelper are already set when the
        // superclass's creation code runs.
        initHttpClients();
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps one pair as a two-entry map, e.g. ("title", "Q1") gives {key=title, value=Q1}.
     */
    public Map<String, Object> buildGenerateParam(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("key",key);
        map.put("value",value);
        return map;
    }

    /**
     * The returned ApiAskService instances each keep their own Retrofit; the retrofit2 field is
     * overwritten each time and ends up holding the OBS one.
     */
    public final void initHttpClients() {
        requestHelper = new RequestHelper<>(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor);
        // 60-second connect, read and write timeouts apply to every service built on this client.
        okHttpClient = builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit2 = new Retrofit.Builder()
                .baseUrl("https://api.generate.example/")
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient)
                .build();
        api = retrofit2.create(ApiAskService.class);

        // The stored base URL is read once here; a later change in AppPrefs takes effect only when
        // clients are rebuilt.
        retrofit2 = new Retrofit.Builder()
                .baseUrl(AppPrefs.getBaseUrl(BaseGenerateActivity.this))
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient)
                .build();
        baseUrlApi = retrofit2.create(ApiAskService.class);

        retrofit2 = new Retrofit.Builder()
                .baseUrl(AppPrefs.getObsBaseUrl(BaseGenerateActivity.this))
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient)
                .build();
        obsApi = retrofit2.create(ApiAskService.class);

        // A plain client without tokenInterceptor and with OkHttp default timeouts, so event
        // streams opened through sseFactory get no token header from this class.
        sseClient = new OkHttpClient();
        sseFactory = EventSources.createFactory(sseClient);
    }


    /**
     * Adds three behaviours to the default callbacks: events go to onSseEvent, a closed stream
     * sets titleEdited, and a failure calls onGenerateFailed.
     */
    public EventSourceListener sseListener = new EventSourceListener() {
        @Override
        public void onOpen(@NonNull EventSource eventSource, @NonNull Response response) {
            super.onOpen(eventSource, response);
        }

        @Override
        public void onEvent(@NonNull EventSource eventSource, @Nullable String id, @Nullable String type, @NonNull String data) {
            super.onEvent(eventSource, id, type, data);
            onSseEvent(eventSource, id, type, data);
        }

        @Override
        public void onClosed(@NonNull EventSource eventSource) {
            super.onClosed(eventSource);
            titleEdited = true;
        }

        @Override
        public void onFailure(@NonNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
            super.onFailure(eventSource, t, response);
            onGenerateFailed();
        }
    };

    public abstract void onSseEvent(EventSource eventSource, String id, String type, String data);

    /**
     * Runs on a new background thread; the body is turned back into JSON with Gson so any response
     * type can be checked for a top-level "stateCode". Parse errors are printed and ignored, and
     * only 60009 posts a USER LogoutEvent to the default EventBus.
     */
    public void handleGenerateLoginExpired(final retrofit2.Response _response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject(new Gson().toJson(_response.body()));
                    if (j.has("stateCode")) {
                        int code = j.getInt("stateCode");
                        if (code == 60009) {
                            LogoutEvent logoutEvent = new LogoutEvent();
                            logoutEvent.setType(LogoutEvent.LogoutType.USER);
                            EventBus.getDefault().post(logoutEvent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendGenerateRequest(Call<T> call, String loading, int callType,Object extra) {
        // callType 3 shows the given text, or "加载中..." when it is empty; callType 1 shows an empty
        // loading text; other types show nothing, but every call is still executed.
        if (callType == 3) {
            showLoading(TextUtils.isEmpty(loading) ? "加载中..." : loading);
        } else if (callType == 1) {
            showLoading("");
        }
        requestHelper.execute(call, callType,extra);
    }

    /**
     * Attaches a "token" header to every request made through okHttpClient.
     */
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Starts empty; getToken may return null, which the isEmpty check at the header
            // covers.
            String token = "";
            if (UserSession.user != null) {
                token = UserSession.user.getToken();
            }
            // Without a session token, fall back to the stored user info unless the user has logged out
            if (UserSession.user == null || TextUtils.isEmpty(UserSession.user.getToken())) {
                String userInfo = AppPrefs.getUserInfo(BaseGenerateActivity.this);
                if (!TextUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject j = new JSONObject(userInfo);
                        // Both keys must exist and isQuit must be false, e.g.
                        // {"token":"t1","isQuit":true} leaves the token empty; malformed JSON is
                        // printed and also leaves it unchanged.
                        if (j.has("token") && j.has("isQuit") && !j.getBoolean("isQuit")) {
                            token = j.getString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The header is always added, with an empty value when no token was found; addHeader
            // appends and does not replace an existing "token".
            Request request = chain.request().newBuilder()
                    .addHeader("token", TextUtils.isEmpty(token) ? "" : token)
                    .build();
            return chain.proceed(request);
        }
    };
}

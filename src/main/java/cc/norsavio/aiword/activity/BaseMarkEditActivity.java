/*
 * Base for mark-editing screens that supplies authenticated Retrofit services and common request
 * handling. The clients are built in the initSettings hook rather than in onCreate: two
 * ApiAskService instances share one OkHttpClient with the token interceptor, one on the stored
 * base URL and one on the stored OBS base URL. Requests go through sendMarkRequest, which sets the
 * loading text and hands the call to RequestHelper. Its responses come back to onResponse, where
 * each successful non-null body is checked in the background for the login-expired code 60009.
 */
package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.text.TextUtils;

import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.markextlib.activity.BaseExtMarkActivity;

import com.google.gson.Gson;

import request.RequestCallback;
import request.RequestHelper;

import common.UserSession;

import app.image2.AppPrefs;

import event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

import converter.RetrofitFactory;

public abstract class BaseMarkEditActivity<T> extends BaseExtMarkActivity implements RequestCallback {
    public ApiAskService api;
    public ApiAskService apiSecondary;
    public OkHttpClient okHttpClient;
    public Map<String, String> headers;
    public RequestHelper requestHelper;
    public Retrofit retrofit2;
    public Intent intent2;

    /**
     * Services exist only after this hook has run; api and apiSecondary are null before then.
     */
    @Override
    public void initSettings() {
        requestHelper = new RequestHelper<>(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor);
        okHttpClient = builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // The retrofit2 field is reassigned below, so after this method it refers to the
        // OBS-backed instance while api keeps its own.
        retrofit2 = new Retrofit.Builder()
                .baseUrl(AppPrefs.getBaseUrl(BaseMarkEditActivity.this))
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient)
                .build();
        api = retrofit2.create(ApiAskService.class);

        retrofit2 = new Retrofit.Builder()
                .baseUrl(AppPrefs.getObsBaseUrl(BaseMarkEditActivity.this))
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient)
                .build();
        apiSecondary = retrofit2.create(ApiAskService.class);
    }

    /**
     * Does no handling beyond the expiry check; subclasses that need the body override this
     * method.
     */
    @Override
    public void onResponse(retrofit2.Response _response, int callType, Object extra) {
        if (_response.isSuccessful() && _response.body() != null) {
            handleMarkLoginExpired(_response);
        }
    }

    /**
     * Returns {key=…, value=…}, e.g. ("color", 3) gives {key=color, value=3}.
     */
    public Map<String, Object> buildMarkParam(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("key",key);
        map.put("value",value);
        return map;
    }

    /**
     * Off the calling thread, the body is re-serialised with Gson and read as JSONObject;
     * stateCode 60009 posts a USER LogoutEvent, and any parse failure is printed and ignored.
     */
    public void handleMarkLoginExpired(final retrofit2.Response _response) {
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

    public void sendMarkRequest(Call<T> call, String loading, int callType,Object extra) {
        // Updates the loading text instead of showing a dialog: type 3 uses the given text or
        // "加载中...", type 1 an empty string, and any other type leaves it alone before executing.
        if (callType == 3) {
            updateLoadingText(TextUtils.isEmpty(loading) ? "加载中..." : loading);
        } else if (callType == 1) {
            updateLoadingText("");
        }
        requestHelper.execute(call, callType,extra);
    }

    /**
     * Adds the "token" header to every request through okHttpClient; the token comes from the
     * session user, or from stored user info when the session has none.
     */
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String token = "";
            if (UserSession.user != null) {
                token = UserSession.user.getToken();
            }
            // Without a session token, fall back to the stored user info unless the user has logged out
            if (UserSession.user == null || TextUtils.isEmpty(UserSession.user.getToken())) {
                String userInfo = AppPrefs.getUserInfo(BaseMarkEditActivity.this);
                if (!TextUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject j = new JSONObject(userInfo);
                        // The stored token is used only while "isQuit" is present and false;
                        // missing keys or bad JSON leave the token empty.
                        if (j.has("token") && j.has("isQuit") && !j.getBoolean("isQuit")) {
                            token = j.getString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty header value is sent when no token is available, so the header is present
            // on every request.
            Request request = chain.request().newBuilder()
                    .addHeader("token", TextUtils.isEmpty(token) ? "" : token)
                    .build();
            return chain.proceed(request);
        }
    };
}

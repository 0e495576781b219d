/*
 * Base for slide editor activities that provides their networking. onUploadStart builds the
 * request helper, one OkHttpClient with a token header interceptor and 60-second timeouts, and two
 * ApiAskService instances, one for the main base URL and one for the OBS base URL. sendRequest may
 * show a loading prompt and then hands the call to the helper, which reports back through
 * RequestCallback. onResponse checks every successful body for stateCode 60009 and then posts a
 * user logout event. sendRequest depends on presenter, which onUploadStart creates.
 */
package cc.norsavio.aiword.activity;

import android.text.TextUtils;

import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.slideextlib.activity.BaseExtSlideActivity;

import com.google.gson.Gson;

import request.RequestCallback;
import request.RequestHelper;

import common.UserSession;

import app.image2.AppPrefs;

import converter.RetrofitFactory;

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

public abstract class SlideBaseEditorActivity<T> extends BaseExtSlideActivity implements RequestCallback {
    public ApiAskService primaryAskService, secondaryAskService;
    public RequestHelper presenter;
    public OkHttpClient okHttpClient;
    public Map<String, String> extraHeaders;
    public Retrofit retrofit4;

    /**
     * Builds the request tag whose "key" names the request and whose "value" carries its payload.
     */
    public Map<String, Object> buildKeyValueMap(String key, Object value) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("key", key);
        tag.put("value", value);
        return tag;
    }

    /**
     * Turns the body into JSON with Gson on a new thread, so the check does not run on the
     * caller's thread. Bodies without stateCode are ignored, and any parse error is printed and
     * swallowed.
     */
    public void handleSessionExpiry(retrofit2.Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                    // stateCode 60009 triggers a user event
                    if (object.has("stateCode")) {
                        int stateCode = object.getInt("stateCode");
                        if (stateCode == 60009) {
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

    @Override
    public void onResponse(retrofit2.Response response, int resultCode, Object tag) {
        if (response.isSuccessful() && response.body() != null) {
            handleSessionExpiry(response);
        }
    }

    /**
     * promptType 3 shows promptText, or "加载中..." when that is empty. promptType 1 shows a loading
     * view with empty text, and any other value shows nothing. The semaphore goes to the helper as
     * the request tag.
     */
    public void sendRequest(Call<T> call, String promptText, int promptType, Object semaphore) {
        if (promptType == 3) {
            showLoading(TextUtils.isEmpty(promptText) ? "加载中..." : promptText);
        } else if (promptType == 1) {
            showLoading("");
        }
        presenter.execute(call, promptType, semaphore);
    }

    @Override
    public void onUploadStart() {
        presenter = new RequestHelper<>(this);
        okHttpClient = new OkHttpClient.Builder().addInterceptor(tokenInterceptor).connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        // retrofit4 is only needed long enough to create each service. After the second build, the
        // field holds the OBS instance.
        retrofit4 = new Retrofit.Builder().baseUrl(AppPrefs.getBaseUrl(this)).addConverterFactory(RetrofitFactory.create()).client(okHttpClient).build();
        primaryAskService = retrofit4.create(ApiAskService.class);
        retrofit4 = new Retrofit.Builder().baseUrl(AppPrefs.getObsBaseUrl(this)).addConverterFactory(RetrofitFactory.create()).client(okHttpClient).build();
        secondaryAskService = retrofit4.create(ApiAskService.class);
    }

    /**
     * Adds a "token" header to every request made through okHttpClient, so both services send it.
     */
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String token = UserSession.user != null ? UserSession.user.getToken() : "";
            // Without a session token, fall back to the stored user info unless the user has quit
            if (UserSession.user==null||TextUtils.isEmpty(UserSession.user.getToken())){
                String userLn = AppPrefs.getUserInfo(SlideBaseEditorActivity.this);
                if (!TextUtils.isEmpty(userLn)) {
                    try {
                        JSONObject userJn = new JSONObject(userLn);
                        // The stored token is used only when the saved JSON has a token and an
                        // isQuit flag that is false. If the flag is missing or true, no token is
                        // taken.
                        if (userJn.has("token") && userJn.has("isQuit") && userJn.getBoolean("isQuit") == false) {
                            token = userJn.getString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The header is always added, with an empty value when no token was found.
            Request request = chain.request().newBuilder().addHeader("token", !TextUtils.isEmpty(token) ? token : "").build();
            Response response = chain.proceed(request);
            return response;
        }
    };
}

/*
 * Bridges the base-library fragment to this app's data: its lifecycle hooks are forwarded to
 * overridable initLayout, initData and bindListeners methods, requests use a token from the live
 * session or saved prefs, and the API service points at the saved base URL. Each successful
 * response is also checked for a logout state code on a background thread.
 */
package cc.norsavio.lib.fragment;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import cc.norsavio.lib.api.ApiAskService;

import com.google.gson.Gson;

import event.LogoutEvent;

import common.UserSession;

import app.image2.AppPrefs;

import org.json.JSONObject;

import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * T is not used in the shown body; subclasses pass it through.
 */
public abstract class BaseFragment<T> extends cc.norsavio.baselib.fragment.BaseFragment {

    public LinearLayoutManager layoutManager;

    /**
     * The screen hooks, in the order the base's onCreateView runs them: initLayout (set layoutId;
     * runs before the inflate), initViews (find views in rootView), open, start2 -> initData (first
     * requests), bindListeners.
     */
    @Override
    public void setupContentView() {
        // Runs before the inflate, so subclasses must set layoutId here, not in initData.
        initLayout();
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void open() {
    }

    @Override
    public void start2() {
        initData();
    }

    @Override
    public void setupListeners() {
        bindListeners();
    }

    public void initLayout() {
    }

    public void initData() {
    }

    public void bindListeners() {
    }

    /**
     * 获取用户token：优先取当前登录用户，否则读取本地保存的用户信息
     */
    @Override
    public String getToken() {
        // The token stays as the session value, which may be empty or null, unless the saved-info
        // branch below replaces it.
        String token = "";
        if (UserSession.user != null) {
            token = UserSession.user.getToken();
        }
        if (UserSession.user == null || TextUtils.isEmpty(UserSession.user.getToken())) {
            String info = AppPrefs.getUserInfo(getActivity());
            if (!TextUtils.isEmpty(info)) {
                try {
                    JSONObject object = new JSONObject(info);
                    // The saved token is only used when the JSON has both keys and isQuit is
                    // false; a missing key or isQuit true leaves the session value in place.
                    if (object.has("token") && object.has("isQuit")) {
                        if (!object.getBoolean("isQuit")) {
                            token = object.getString("token");
                        }
                    }
                } catch (Exception e) {
                    // A malformed saved string is only logged, and the session value is returned.
                    e.printStackTrace();
                }
            }
        }
        return token;
    }

    @Override
    public void initApi() {
        // Passes true to createApi and uses the base URL saved in prefs, so it must be set before
        // the first request.
        apiService = createApi(AppPrefs.getBaseUrl(getActivity()), ApiAskService.class, true);
    }

    @Override
    public void onSuccess(Response response, int requestType, Object tag) {
        super.onSuccess(response, requestType, tag);
        // The base class handles the response first; this check then runs on a new thread, so the
        // logout event is posted off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is serialized back to JSON to read stateCode; a body that does not
                    // give a JSON object throws and is only logged.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    if (jsonObject.has("stateCode") && jsonObject.getInt("stateCode")==60009){
                        // 状态码60009时发送用户登出事件
                        LogoutEvent event = new LogoutEvent();
                        event.setType(LogoutEvent.LogoutType.USER);
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

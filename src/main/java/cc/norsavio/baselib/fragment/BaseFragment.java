/*
 * An abstract fragment base that builds its own OkHttp client and Retrofit service when its view
 * is created. It sends calls through RequestHelper with a type code that picks the loading UI: 1
 * and 3 use a popup, and 2 uses an in-layout loading view. onSuccess and onFailure put that UI
 * away before handing the response to onResponse or onError. onCreateView fixes the setup order:
 * inflate, client, initApi, popup, view hooks, and then the result launchers. Subclasses work
 * through empty hooks such as getToken, onResponse, onPermissionResult and onDialogConfirm.
 */
package cc.norsavio.baselib.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.norsavio.baselib.R;
import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.viewlib.view.LoadingView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import permission.PermissionNames;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import app.callback.ActionCallback;

import request.RequestCallback;
import request.RequestHelper;

import converter.RetrofitFactory;

import converter.JsonConverters;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;

public abstract class BaseFragment<T> extends Fragment implements View.OnClickListener, ActionCallback, RequestCallback, LoadingView.OnWifiListener {
    /**
     * Both launchers stay null until near the end of onCreateView, so hooks that run earlier in it
     * cannot launch anything.
     */
    public ActivityResultLauncher activityLauncher;
    public ActivityResultLauncher permissionLauncher;
    public View rootView;
    public RequestHelper<T> requestManager;
    public Intent intent;
    /**
     * Set this just before launching permissionLauncher; a denial shows the settings prompt only
     * if it arrives less than 300 ms later, so a stale or zero stamp never prompts.
     */
    public long permissionRequestTime;
    /**
     * Handed to onPermissionResult as its requestType and then reset to 0 after each permission
     * result.
     */
    public int loadState = 0;
    public int layoutId;
    /**
     * Wait before the loading view hides after a type 2 success; each hide resets it to 200, so a
     * value from setDelayMillis lasts for one hide.
     */
    public long delayMillis = 200;
    /**
     * Tied to the looper of the thread that constructs the fragment, which runs the delayed hide
     * and the colour resets.
     */
    public Handler handler = new Handler();
    public LoadingView loadingView;
    public LoadingPopupView loadingPopup;
    public OkHttpClient httpClient;
    public Retrofit retrofit;
    public BaseApiAskService apiService;
    /**
     * Writes every HTTP log line at error level under one tag; the BODY level is set in
     * onCreateView.
     */
    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.e("RetrofitLog", message);
        }
    });
    public Interceptor tokenInterceptor = new Interceptor() {
        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // An empty or null token still sends a "token" header with an empty value, so every
            // request carries that header.
            String token = getToken();
            return chain.proceed(chain.request().newBuilder().addHeader("token", TextUtils.isEmpty(token) ? "" : token).build());
        }
    };
    public Map<String, String> headers;

    private void registerActivityLauncher() {
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onActivityResultHook(result);
                    }
                });
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> map) {
                        // Starts true, so a null or empty result map reports a pass.
                        Boolean resultB = true;
                        try {
                            if (map != null) {
                                // Stops at the first denied permission, so at most one prompt
                                // appears per result even when several are denied.
                                Iterator<String> keys = map.keySet().iterator();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (!map.get(key)) {
                                        resultB = false;
                                        // hint only when the denial came right after the request
                                        if (System.currentTimeMillis() - permissionRequestTime < 300) {
                                            // A key with no entry in PermissionNames shows
                                            // nothing, because showPermissionDialog returns on an
                                            // empty name.
                                            showPermissionDialog(PermissionNames.names.get(key));
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // The loadState captured before the reset is passed on, so the next
                        // request starts from 0 unless a caller sets it again.
                        onPermissionResult(resultB, loadState);
                        loadState = 0;
                    }
                });
    }

    private void showLoadingView() {
        // Only GONE becomes VISIBLE; an INVISIBLE view is left as it is.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void dismissLoadingIfShowing() {
        // Shows the popup only when it is currently dismissed, so repeated calls while it is up do
        // nothing.
        if (loadingPopup != null && loadingPopup.isDismiss()) {
            loadingPopup.show();
        }
    }

    /**
     * Example: after setDelayMillis(1000), a type 2 success hides the view 1000 ms later, and the
     * next hide waits 200 ms again.
     */
    private void hideLoadingViewDelayed() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    setDelayMillis(200);
                }
            }, delayMillis);
        }
    }

    private void findLoadingView() {
        // A layout without this id leaves loadingView null, and every method that uses it checks
        // for null first.
        loadingView = rootView.findViewById(R.id.loadingView);
        if (loadingView != null) loadingView.setOnWifiListener(this);
    }

    private void hideLoadingView() {
        // On a type 2 failure the view stays up in its error state instead of being hidden.
        if (loadingView != null) loadingView.showError();
    }

    public abstract void initApi();

    public void request(Call<T> call, int type) {
        // Passes a null message and tag, so type 3 falls back to the default popup title.
        requestWithMessage(call, null, type, null);
    }

    public void requestWithMessage(Call<T> call, String message, int type, Object tag) {
        // Type 3 shows the popup with the message or a default title, 1 shows it with an empty
        // title, 2 shows the layout view, and any other type shows nothing. The same type later
        // selects what onSuccess or onFailure hides.
        if (type == 3) {
            showLoading(TextUtils.isEmpty(message) ? "加载中..." : message);
        } else if (type == 1) {
            showLoading("");
        } else if (type == 2) {
            showLoadingView();
        }
        // requestManager is created in onCreateView, so requests must not start before the view
        // exists.
        requestManager.execute(call, type, tag);
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void showConfirmDialog(String title, String content, String negativeBtn, String positiveBtn, int theme_color, int code) {
        // XPopup's primary colour is global, so theme_color is set only for this dialog. It is put
        // back to #282828 when the dialog shows and again 800 ms later, so other popups do not
        // inherit it.
        XPopup.setPrimaryColor(theme_color);
        new XPopup.Builder(getActivity())
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onShow(BasePopupView popupView) {
                        super.onShow(popupView);
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                }).asConfirm(title,
                content,
                negativeBtn,
                positiveBtn,
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm routes to onDialogConfirm(code), and cancel routes to
                        // onDialogCancel(code, negativeBtn).
                        onDialogConfirm(code);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        onDialogCancel(code, negativeBtn);
                    }
                }, TextUtils.isEmpty(negativeBtn)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    public void showLoading(String message) {
        if (loadingPopup != null) {
            // A null or empty message gives an empty title; the popup is then shown if it is not
            // already up.
            loadingPopup.setTitle(TextUtils.isEmpty(message) ? "" : message);
        }
        dismissLoadingIfShowing();
    }

    public void onResponse(retrofit2.Response response, int requestType, Object tag) {
    }

    @Override
    public void onSuccess(retrofit2.Response response, int requestType, Object tag) {
        // Type 2 hides the layout view after delayMillis, and 1 or 3 dismiss the popup; onResponse
        // runs right away, before any delayed hide.
        if (requestType == 2) {
            hideLoadingViewDelayed();
        } else if (requestType == 3 || requestType == 1) {
            hideLoadingPopup();
        }
        onResponse(response, requestType, tag);
    }

    public void onPermissionResult(Boolean pass, int requestType) {
    }

    public void onActivityResultHook(ActivityResult result) {
    }

    public void onDialogCancel(int request_CODE, String errMsg) {
    }

    @Override
    public void onFailure(Throwable t, int requestType, Object tag) {
        // Type 2 switches the layout view to its error state, and 1 or 3 dismiss the popup, before
        // onError runs.
        if (requestType == 2) {
            hideLoadingView();
        } else if (requestType == 3 || requestType == 1) {
            hideLoadingPopup();
        }
        onError(t, requestType, tag);
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void openActivity(Class cls) {
        // Stores the new intent in the shared intent field, replacing any intent kept there
        // earlier, such as the settings one.
        startActivity(this.intent = new Intent(getActivity(), cls));
    }

    public void onDialogConfirm(int req_CODE) {
    }

    public void onResumeHook() {
    }

    public void initViews() {
    }

    public void hideLoadingPopup() {
        // Dismisses only a showing popup, so a call with nothing up is harmless.
        if (loadingPopup != null && loadingPopup.isShow()) loadingPopup.dismiss();
    }

    public String getToken() {
        // Subclasses override this to supply the value of the token header.
        return "";
    }

    public void onViewsReady() {
    }

    @Override
    public void onRefresh() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // layoutId must hold a layout resource before the inflate; setupContentView runs here and
        // once more after the popup is built.
        setupContentView();
        // A null parent means the root element's layout params are not resolved against a
        // container.
        rootView = inflater.inflate(layoutId, null);
        requestManager = new RequestHelper<>(this);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The logging interceptor is added first, so it logs the request before the token header
        // is added; redaction still masks any token header it does see.
        loggingInterceptor.redactHeader("token");
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Must follow the client build, because createApi reads httpClient.
        initApi();
        // Outside taps and the back key cannot close this popup; within this class only
        // hideLoadingPopup dismisses it.
        loadingPopup = new XPopup.Builder(getActivity()).dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);

        setupContentView();
        bindViews();
        initViews();
        findLoadingView();
        open();
        onViewsReady();
        start2();
        // Registration must happen while the fragment is no further than CREATED, which
        // onCreateView still meets.
        registerActivityLauncher();
        registerPermissionLauncher();
        setupListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    public void showPermissionDialog(String permissionName) {
        // A null or empty name returns without a dialog.
        if (TextUtils.isEmpty(permissionName)) return;
        new XPopup.Builder(getActivity()).asConfirm("授权提醒",
                "授权失败，请授予" + permissionName,
                "取消",
                "去授权",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Opens this app's details page in system settings in a new task; cancel
                        // does nothing.
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startIntent(intent);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }

    public BaseApiAskService createApi(String baseUrl, Class service, boolean isCustomerTokenNeeded) {
        // An empty baseUrl returns null without building anything; Retrofit rejects a base URL
        // whose path does not end in "/".
        if (TextUtils.isEmpty(baseUrl)) return null;
        // Each call replaces the retrofit field. The flag chooses RetrofitFactory's converter or
        // JsonConverters. The cast means service must be BaseApiAskService or a subtype.
        return (BaseApiAskService) (this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(isCustomerTokenNeeded ? RetrofitFactory.create() : JsonConverters.create())
                .client(httpClient)
                .build()).create(service);
    }
}

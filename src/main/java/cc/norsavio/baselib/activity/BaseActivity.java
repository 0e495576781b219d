/*
 * Serves as the base for activities that call a Retrofit API and show loading, confirm and
 * permission UI. onCreate builds one OkHttpClient with logging and token interceptors, lets the
 * subclass build its services through createApi in initRetrofit, creates the loading popup and
 * then runs a fixed chain of hooks. A request goes through requestWithTip, which picks a loading
 * UI from reqType and hands the call to RequestHelper. onSuccess and onFailure undo the UI chosen
 * for the same reqType. retryDelay is shared by the two delayed hides.
 */
package cc.norsavio.baselib.activity;

import cc.norsavio.baselib.R;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.viewlib.view.LoadingView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import request.RequestCallback;
import request.RequestHelper;

import converter.RetrofitFactory;

import converter.JsonConverters;

import permission.PermissionNames;

import app.callback.ActionCallback;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * T is the body type of every Call passed to request and its variants.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements RequestCallback, LoadingView.OnWifiListener, ActionCallback, View.OnClickListener, TopTitleView.TopTitleListener {

    public OkHttpClient okHttpClient;
    public Retrofit retrofit;

    public Intent intent;

    public LoadingPopupView loadingPopup;

    public InputMethodManager inputMethodManager;

    public ActivityResultLauncher activityLauncher;

    public ActivityResultLauncher permissionLauncher;

    public LoadingView loadingView;

    public TopTitleView titleView;

    public RequestHelper requestHandler;

    public Map<String, String> headers;

    public BaseApiAskService apiService, secondApiService;

    /**
     * Only the permission callback reads this, and nothing in this class writes it, so at its
     * default of 0 the denied dialog never appears.
     */
    public long lastClickTime;

    /**
     * Passed to onPermissionResult and reset to 0 after every permission result, so set it before
     * each launch.
     */
    public int permissionRequestCode = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    public Handler mainHandler = new Handler();

    public long retryDelay = 200;

    /**
     * onCreate calls this only after okHttpClient is built. createApi hands that client to
     * Retrofit, so it belongs here or later.
     */
    public abstract void initRetrofit();

    public void initData(){}

    public void initPresenter(){}

    public void initViewHooks(){}

    public void request(Call<T> call, int reqType) {
        requestWithData(call, reqType, null);
    }

    public void requestWithData(Call<T> call, int reqType, Object extra) {
        requestWithTip(call, null, reqType, extra);
    }

    /**
     * reqType 3 shows the popup with tipText, or the default text when tipText is empty. 1 shows
     * the popup with no text and 2 shows the full-page view. Any other value shows nothing, but
     * the call is still sent.
     */
    public void requestWithTip(Call<T> call, String tipText, int reqType, Object extra) {
        // 3: loading popup with tip text, 1: loading popup without text, 2: full-page loading view
        if (reqType == 3) {
            showLoading(TextUtils.isEmpty(tipText) ? "加载中..." : tipText);
        } else if (reqType == 1) {
            showLoading("");
        } else if (reqType == 2) {
            showLoadingView();
        }
        requestHandler.execute(call, reqType, extra);
    }

    public void setAppTitle(String title) {
        if (null != titleView && !TextUtils.isEmpty(title)) {
            titleView.setAppTitle(title);
        }
    }

    /**
     * Affects the pending delayed hides. For example, setRetryDelay(1000) makes the next
     * hideLoadingView wait one second, after which the delay returns to 200; until then
     * dismissLoadingPopup also waits 1000 ms.
     */
    public void setRetryDelay(int delay) {
        this.retryDelay = delay;
    }

    private void showLoadingView() {
        if (null != loadingView && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status bar color is set before the popup is built, then set back to #282828 twice: when
     * the popup shows and again 800 ms later. code is handed back to onDialogConfirm or
     * onDialogCancel, so one subclass can tell its dialogs apart.
     */
    public void showConfirmDialog(String title, String text, String cancel, String sure, int statusBarColor, int code) {
        XPopup.setPrimaryColor(statusBarColor);
        new XPopup.Builder(BaseActivity.this)
                .setPopupCallback(new SimpleCallback(){
                    @Override
                    public void onShow(BasePopupView popupView) {
                        super.onShow(popupView);
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                })
                .asConfirm(title, text, cancel, sure, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                onDialogConfirm(code);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                onDialogCancel(code, cancel);
            }
        }, TextUtils.isEmpty(cancel)).show();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    public void onDialogConfirm(int code){}

    public void onDialogCancel(int code, String cancel){}

    /**
     * Null or empty text becomes "" before setTitle is called. showLoadingPopup then calls show()
     * only when isDismiss() returns true.
     */
    public void showLoading(String text) {
        if (null != loadingPopup) {
            loadingPopup.setTitle(TextUtils.isEmpty(text) ? "" : text);
        }
        showLoadingPopup();
    }

    public final void showLoadingPopup() {
        if (null != loadingPopup && loadingPopup.isDismiss()) {
            loadingPopup.show();
        }
    }

    /**
     * reqType 2 schedules the full-page view to hide, and 1 or 3 schedules the popup to close.
     * onResponse then runs for every reqType.
     */
    @Override
    public void onSuccess(retrofit2.Response response, int reqType, Object extra) {
        if (reqType == 2) {
            hideLoadingView();
        } else if (reqType == 3 || reqType == 1) {
            dismissLoadingPopup();
        }
        onResponse(response, reqType, extra);
    }

    public void onResponse(retrofit2.Response response, int reqType, Object extra) {

    }

    /**
     * reqType 2 leaves the full-page view up and switches it to its failed state instead of hiding
     * it. onResponse is not called on failure; onError is.
     */
    @Override
    public void onFailure(Throwable e, int reqType, Object extra) {
        if (reqType == 2) {
            showLoadingFailed();
        } else if (reqType == 3 || reqType == 1) {
            dismissLoadingPopup();
        }
        onError(e, reqType, extra);
    }

    public void startIntent(Intent intent) {
        // a link with no app to handle it is ignored
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    public void openActivity(Class cls) {
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreated activity, every fragment back-stack entry is popped at once, before
        // anything else is set up.
        if (null != savedInstanceState) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        requestHandler = new RequestHelper<>(this);
        //日志显示级别
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Request and response bodies are logged only in a debuggable build; otherwise logging is
        // off.
        loggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //初始化okhttp
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        initRetrofit();
        inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Set so that touching outside or pressing back does not dismiss it; it closes through
        // dismissLoadingPopup.
        loadingPopup = new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        // The hook order is fixed. The lookups in bindTopTitleView and bindLoadingView find views
        // only if the content view was set before them, in reset or earlier.
        setupContentView();
        bindTopTitleView();
        bindViews();
        initPresenter();
        bindLoadingView();
        open();
        initViewHooks();
        start2();
        initData();
        // registerForActivityResult must run before the activity is started, which registering
        // inside onCreate satisfies.
        registerActivityLauncher();
        registerPermissionLauncher();
        setupListeners();
    }

    public final void bindLoadingView() {
        loadingView = findViewById(R.id.loadingView);
        if (null != loadingView) {
            loadingView.setOnWifiListener(this);
        }
    }

    public final void bindTopTitleView() {
        titleView = findViewById(R.id.topTitleView);

        if (null != titleView) {
            titleView.setOnTopTitleListener(this);
        }
    }

    public void onPermissionResult(Boolean result, int code){

    }

    public final void registerActivityLauncher() {
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                onActivityResultData(result);
            }
        });
    }

    public void onActivityResultData(ActivityResult result){}

    public final void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {

                // The first denied permission ends the scan. An exception in the loop is swallowed
                // and leaves isAllGrant as it stood.
                Boolean isAllGrant = true;
                try {
                    if (null != result) {
                        Iterator<String> it =  result.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            Boolean val = result.get(key);
                            if (!val) {
                                isAllGrant = false;

                                // The denied dialog shows only when the result arrives within 300
                                // ms of lastClickTime.
                                if (System.currentTimeMillis() - lastClickTime < 300) {
                                    showPermissionDeniedDialog(PermissionNames.names.get(key));
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
                onPermissionResult(isAllGrant, permissionRequestCode);
                permissionRequestCode = 0;
            }
        });
    }

    public void launchForResult(Intent intent) {
        if (null != activityLauncher) {
            activityLauncher.launch(intent);
        }
    }

    public void hideLoadingView() {
        if (null != loadingView && loadingView.getVisibility() == View.VISIBLE) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    setRetryDelay(200);
                }
            }, retryDelay);
        }
    }

    public final void showLoadingFailed() {
        if (null != loadingView) {
            loadingView.showError();
        }
    }

    public void onPageResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    /**
     * Closes only when isShow() is true, calling dismiss() after retryDelay ms. Unlike hideLoadingView, it
     * leaves retryDelay unchanged.
     */
    public void dismissLoadingPopup() {
        if (null != loadingPopup && loadingPopup.isShow()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            }, retryDelay);
        }
    }

    /**
     * Returns empty by default; subclasses override it to supply the value that tokenInterceptor
     * sends.
     */
    public String getToken() {
        return "";
    }

    @Override
    public void onMoreClick() {

    }

    /**
     * Adds a token header to every request, with an empty value when getToken returns nothing. It
     * is added after loggingInterceptor, so it runs after it, and the logged request lacks this
     * header.
     */
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String token=getToken();

            Request request = chain.request().newBuilder()
                    .addHeader("token", TextUtils.isEmpty(token) ? "" : token)
                    .build();

            return chain.proceed(request);
        }
    };

    /**
     * Returns at once on a null or empty name. Confirming opens this app's system settings page in
     * a new task.
     */
    public void showPermissionDeniedDialog(String permission) {
        if (TextUtils.isEmpty(permission)) return;
        new XPopup.Builder(BaseActivity.this).asConfirm("授权提醒", "授权失败，请授予" + permission, "取消",
                "去授权", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startIntent(intent);
                    }
                }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger(){

        @Override
        public void log(String text) {
            Log.e("RetrofitLog", text);
        }
    });

    /**
     * When nothing has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed.
     */
    public void hideKeyboard(){
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e){

            }
        }
    }

    /**
     * Returns null for an empty url. Each call builds a new Retrofit on the shared okHttpClient
     * and overwrites the retrofit field; true picks RetrofitFactory.create() and false picks
     * JsonConverters.create(). The cast requires api to be BaseApiAskService or a subinterface of
     * it.
     */
    public BaseApiAskService createApi(String url, Class api, boolean isJsonData) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(isJsonData ? RetrofitFactory.create() : JsonConverters.create())
                .client(okHttpClient)
                .build();

        return (BaseApiAskService) retrofit.create(api);
    }
}

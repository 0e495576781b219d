/*
 * Shows a local HTML VIP page in a WebView, fills it with the plan list, and carries out purchases
 * that the page requests. A purchase goes through order creation, a payment-info lookup, and then
 * either an app payment through IWXAPI or an H5 payment page. Network replies arrive in
 * onResponse, are tagged by body type and posted to the handler, which moves the flow on: a
 * created order leads to requestPayInfo, the pay info picks the H5 or wx path, and an order query
 * updates the stored user. Flags set when payment is launched are read and cleared in
 * onPageResume, which then either queries the order or asks the user to confirm.
 */
package cc.norsavio.aiword.activity;

import app.util.ToastUtils;
import app.util.UrlUtils;
import app.doc.RequestHeaders;
import app.image2.AppPrefs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.bean.VipListsBean;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import common.AppConstants;
import common.DateFormats;
import common.UserSession;

import event.OrderQueryEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

import com.lxj.xpopup.XPopup;

public class RechargeVipActivity extends BaseActivity {
    /**
     * Message codes for the handler, one per response body type in onResponse; the bare code 10002
     * used throughout only dismisses the loading popup.
     */
    private static final int VIP_DATA_REQUEST = 20001;
    private static final int VIP_PAY_REQUEST = 20002;
    private static final int VIP_PAY_INFO_REQUEST = 20003;
    private static final int ORDER_QUERY_REQUEST = 20004;

    public WebView webView;
    public IWXAPI wxApi;

    /**
     * Read from the launching intent in open and appended to the order's source header.
     */
    public String source;
    public String payWay;
    /**
     * Plan chosen on the page; requestOrderCreate is only started when it is above zero.
     */
    public int vipId;
    public VipListsBean vipLists;
    /**
     * Last created order, kept across attempts so that retrying the same unpaid plan reuses it
     * instead of creating another.
     */
    public OrderCreateBean orderCreate;
    public PayInfoBean payInfo;
    public OrderQueryBean orderQuery;
    /**
     * When true, the next order-query result is shown as a toast; it is cleared after every query
     * result and on every resume.
     */
    public boolean showPayResult;
    public boolean pageLoaded;
    /**
     * Set once a wx request or an H5 page is launched; onPageResume reads both flags and clears
     * them.
     */
    public boolean wxPayPending;
    public boolean h5PayPending;
    /**
     * Set by either confirm-dialog button so that the dismiss callback skips its own background
     * order query.
     */
    public boolean confirmingPay;

    public Message message;

    public RechargeVipActivity() {
        pageLoaded = false;
        wxPayPending = false;
        h5PayPending = false;
        confirmingPay = false;
        showPayResult = false;
        payWay = "ali";
        vipId = 0;
    }

    /**
     * Runs each response on the looper of the thread that creates the activity. The order-create
     * branch and the pay-info branch end by dismissing the loading popup, except when order
     * creation goes on to request pay info.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            boolean wait = false;
            switch (msg.what) {
                case VIP_DATA_REQUEST:
                    vipLists = (VipListsBean) msg.obj;
                    // Only a successful list with data replaces the cached plans in memory and in
                    // prefs and is then pushed to the page.
                    if (vipLists != null && vipLists.getStateCode() == 0 && vipLists.getData() != null) {
                        UserSession.vips = vipLists.getData();
                        AppPrefs.setVips(RechargeVipActivity.this, new Gson().toJson(vipLists.getData()));
                        pushVipData();
                    }
                    break;
                case VIP_PAY_REQUEST:
                    orderCreate = (OrderCreateBean) msg.obj;
                    if (orderCreate != null) {
                        // A good order moves straight on to pay info and keeps the loading popup;
                        // any failure falls through to the delayed dismiss.
                        if (orderCreate.getStateCode() == 0) {
                            if (orderCreate.getData() != null) {
                                requestPayInfo();
                            } else {
                                wait = true;
                            }
                        } else {
                            ToastUtils.show(RechargeVipActivity.this, "订单创建失败，请重试！");
                            wait = true;
                        }
                    } else {
                        wait = true;
                    }
                    if (wait) {
                        handler.sendEmptyMessageDelayed(10002, 100);
                    }
                    break;
                case VIP_PAY_INFO_REQUEST:
                    payInfo = (PayInfoBean) msg.obj;
                    if (payInfo != null) {
                        if (payInfo.getStateCode() == 0) {
                            if (payInfo.getData() != null && payInfo.getData().getPay() != null) {
                                // An H5 url takes precedence over the app path. The wx app is used
                                // only when payWay is wx in any case and a partner id came back;
                                // otherwise nothing is launched.
                                if (!TextUtils.isEmpty(payInfo.getData().getPay().getH5_url())) {
                                    launchH5Pay();
                                } else {
                                    if (payWay.toLowerCase().equals("wx") && !TextUtils.isEmpty(payInfo.getData().getPay().getPartnerid())) {
                                        launchWxPay();
                                    }
                                }
                            }
                        } else {
                            ToastUtils.show(RechargeVipActivity.this, payInfo.getMsg());
                        }
                    }
                    handler.sendEmptyMessageDelayed(10002, 100);
                    break;
                case ORDER_QUERY_REQUEST:
                    orderQuery = (OrderQueryBean) msg.obj;
                    if (orderQuery != null && orderQuery.getStateCode() == 0 && orderQuery.getData() != null) {
                        // Status 1 is treated as paid: the cached order is marked, so
                        // requestOrderCreate will create a fresh order next time, and the returned
                        // vips are stored on the user.
                        if (orderQuery.getData().getStatus() == 1) {
                            if (orderCreate != null && orderCreate.getData() != null) {
                                orderCreate.getData().setStatus(1);
                            }
                            if (orderQuery.getData().getVips() != null && UserSession.user != null) {
                                UserSession.user.setVips(orderQuery.getData().getVips());
                                AppPrefs.setUserInfo(RechargeVipActivity.this, new Gson().toJson(UserSession.user));
                            }
                            if (showPayResult) {
                                ToastUtils.show(RechargeVipActivity.this, "支付成功");
                            }
                        } else {
                            if (showPayResult) {
                                ToastUtils.show(RechargeVipActivity.this, "未支付，请重新支付！");
                            }
                            // Any other status posts an OrderQueryEvent carrying the order id,
                            // number and pay way to EventBus subscribers.
                            OrderQueryEvent orderQueryEvent = new OrderQueryEvent();
                            orderQueryEvent.setId(orderQuery.getData().getId());
                            orderQueryEvent.setNo(orderQuery.getData().getNo());
                            orderQueryEvent.setPayType(payWay);
                            EventBus.getDefault().post(orderQueryEvent);
                        }
                    }
                    // Cleared whatever the outcome, so a later background query stays silent.
                    showPayResult = false;
                    break;
                case 10002:
                    dismissLoadingPopup();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_recharge_vip);
    }

    @Override
    public void bindViews() {
        webView = findViewById(R.id.webRechargeVip);
    }

    @Override
    public void start2() {
        // Clears the return flag before the page loads; plans already in memory are pushed now,
        // and the push itself waits for the page to finish.
        AppConstants.payReturn = false;
        setupWebView();
        webView.loadUrl("file:///android_asset/vip.html");
        if (UserSession.vips != null) {
            pushVipData();
        }
    }

    @Override
    public void onPageResume() {
        showPayResult = false;
        // A wx payment is checked only when AppConstants.payReturn is also true; the query runs
        // 100 ms later with its result toasted.
        if (wxPayPending && AppConstants.payReturn) {
            handler.postDelayed(() -> {
                showPayResult = true;
                requestOrderQuery(1);
            }, 100);
        }
        // An H5 payment cannot be observed here, so the user is asked whether it finished.
        if (h5PayPending) {
            showPayConfirmDialog();
        }
        // All three flags are cleared on each resume so that a later resume does not repeat the
        // check.
        AppConstants.payReturn = false;
        wxPayPending = false;
        h5PayPending = false;
    }

    @Override
    public void open() {
        source = getIntent().getStringExtra("source");
        setAppTitle(getString(R.string.my_vip));
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Plans come from memory, then from prefs, and are fetched only when both are empty; a
        // fetched list reaches the page through the handler.
        if (UserSession.vips == null) {
            UserSession.vips = AppPrefs.getVips(this);
        }
        if (UserSession.vips == null) {
            requestVipLists();
        }
    }

    /**
     * Copies the pay fields of payInfo into a PayReq and hands it to the wx app; wxPayPending then
     * makes the next resume query the order. Callers must have checked that payInfo carries pay
     * data, as the handler does.
     */
    public final void launchWxPay() {
        if (wxApi.isWXAppInstalled()) {
            final PayReq request = new PayReq();
            request.appId = "YOUR_WX_APP_ID";
            request.partnerId = payInfo.getData().getPay().getPartnerid();
            request.prepayId = payInfo.getData().getPay().getPrepayid();
            request.packageValue = payInfo.getData().getPay().getPackageValue();
            request.nonceStr = payInfo.getData().getPay().getNoncestr();
            request.timeStamp = payInfo.getData().getPay().getTimestamp();
            request.sign = payInfo.getData().getPay().getSign();
            wxApi.sendReq(request);
            wxPayPending = true;
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Called by page script through the object registered as system. JSON such as
     * {"target":"GOPAY","data":{"payWay":"wx","vipId":3}} sets payWay and vipId and starts an
     * order. PRIVACY, AGREE and VIPAGREE open agreement pages in MyWebBrowseActivity. Malformed
     * JSON or a missing data object is dropped by the empty catch.
     */
    @JavascriptInterface
    public void onMessage(final String message) {
        if (TextUtils.isEmpty(message)) return;
        try {
            final JSONObject json = new JSONObject(message);
            if (json.has("target")) {
                String target = json.getString("target");
                if (!TextUtils.isEmpty(target)) {
                    if (target.equals("PRIVACY")) {
                        intent = new Intent(this, MyWebBrowseActivity.class);
                        intent.putExtra("url", "http://m.vendor.example/m/app/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
                        startIntent(intent);
                    } else if (target.equals("AGREE")) {
                        intent = new Intent(this, MyWebBrowseActivity.class);
                        intent.putExtra("url", "http://m.vendor.example/m/app/protocol.html?name=" + getString(R.string.app_name));
                        startIntent(intent);
                    } else if (target.equals("VIPAGREE")) {
                        intent = new Intent(this, MyWebBrowseActivity.class);
                        intent.putExtra("url", "http://m.vendor.example/m/vip-protocol.html?name=" + getString(R.string.app_name));
                        startIntent(intent);
                    } else if (target.equals("GOPAY")) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null && data.has("payWay") && data.has("vipId")) {
                            // Both fields are assigned before the check, so a rejected request
                            // with vipId 0 still overwrites the previous choice.
                            payWay = data.getString("payWay");
                            vipId = data.getInt("vipId");
                            if (!TextUtils.isEmpty(payWay) && vipId > 0) {
                                requestOrderCreate();
                            }
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Splits the cached plans by type, reverses each group, lists monthly plans before lifetime
     * ones, and sends them with the nickname to Vip.setData on the page. Null entries and other
     * types are skipped. For example, cached [M1, L1, M2] is sent as [M2, M1, L1].
     */
    public final void pushVipData() {
        if (UserSession.vips == null) return;
        List<VipBean> monthlyVips = new ArrayList<>();
        List<VipBean> lifetimeVips = new ArrayList<>();
        for (VipBean vip : UserSession.vips) {
            if (vip != null) {
                if (vip.getType() == DateFormats.LIFETIME_TYPE) {
                    // Very long plans are only listed when enabled in the preferences
                    if (vip.getVaildTime() >= 948672000L && !AppPrefs.isLongVip(this)) {
                        continue;
                    }
                    lifetimeVips.add(vip);
                } else if (vip.getType() == DateFormats.MONTHLY_TYPE) {
                    monthlyVips.add(vip);
                }
            }
        }
        Collections.reverse(monthlyVips);
        Collections.reverse(lifetimeVips);
        List<VipBean> tempVips = new ArrayList<>();
        tempVips.addAll(monthlyVips);
        tempVips.addAll(lifetimeVips);
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", UserSession.user != null ? UserSession.user.getNickname() : "示例应用");
        map.put("vips", tempVips);
        callWebWhenReady("Vip.setData('" + new Gson().toJson(map) + "')");
    }

    // Retries until the vip page has finished loading
    public void callWebWhenReady(String script) {
        // Polls every 50 ms on the handler; scripts queued before the page is ready run in order
        // once pageLoaded turns true.
        if (pageLoaded) {
            evaluateScript(script);
        } else {
            handler.postDelayed(() -> callWebWhenReady(script), 50);
        }
    }

    public final void evaluateScript(String script) {
        // Inside evaluateJavascript this prefix parses as a JavaScript label, so the call after it
        // still runs; no callback is given, so the result is discarded.
        script = "javascript:" + script;
        webView.evaluateJavascript(script, null);
    }

    public final void setupWebView() {
        // Script, DOM storage and database are enabled for the local page, and this activity is
        // exposed to page script as system, which is how onMessage is reached.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "system");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView webView, @NonNull WebResourceRequest webResourceRequest) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Only finishing the local vip asset marks the page ready; finishing any other url
                // sets pageLoaded false again and holds back callWebWhenReady.
                pageLoaded = url.equalsIgnoreCase("file:///android_asset/vip.html");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A non-empty page title becomes the activity title.
                if (!TextUtils.isEmpty(s)) {
                    setAppTitle(s);
                }
            }
        });
    }

    @Override
    public void setupListeners() {

    }

    public final void requestVipLists() {
        // Asks for both plan types joined by a comma; the reply reaches the handler as
        // VIP_DATA_REQUEST.
        request(((ApiAskService) apiService).getVipLists(DateFormats.MONTHLY_TYPE + "," + DateFormats.LIFETIME_TYPE), 1);
    }

    public final void requestOrderCreate() {
        // Posted to the UI thread because WebView calls JavascriptInterface methods on a
        // background thread. The cached order is reused when it is unpaid, has type 1 and matches
        // vipId; otherwise a new one is created.
        runOnUiThread(() -> {
            showLoading("");
            if (orderCreate != null && orderCreate.getData() != null && orderCreate.getData().getStatus() != 1 && orderCreate.getData().getType() == 1 && orderCreate.getData().getKeyId() == vipId) {
                requestPayInfo();
            } else {
                headers = new HashMap<>();
                headers.put("project", getPackageName());
                headers.put("type", "1");
                headers.put("id", vipId + "");
                // For an app name Foo and source home, the source header is FooOPhome; with no
                // source it is FooOP.
                headers.put("source", getString(R.string.app_name) + "OP" + (!TextUtils.isEmpty(source) ? source : ""));
                final Call<OrderCreateBean> call = ((ApiAskService) apiService).orderCreate(headers, RequestHeaders.buildHeaders(RechargeVipActivity.this));
                request(call, 0);
            }
        });
    }

    public final void requestPayInfo() {
        // Needs a created order. tradeType is MWEB when prefs ask for wap pay and APP otherwise,
        // and the merchant argument is the wx merchant for wx in any case and the ali merchant for
        // every other way.
        if (orderCreate != null && orderCreate.getData() != null && !TextUtils.isEmpty(payWay)) {
            headers = new HashMap<>();
            headers.put("id", orderCreate.getData().getId() + "");
            headers.put("no", orderCreate.getData().getNo());
            headers.put("tradeType", AppPrefs.isPayWap(RechargeVipActivity.this) ? "MWEB" : "APP");
            headers.put("project", getPackageName());
            final Call<PayInfoBean> call = ((ApiAskService) apiService).getPayInfo(payWay, payWay.toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(RechargeVipActivity.this) : AppPrefs.getAliMerchant(RechargeVipActivity.this), headers);
            request(call, 0);
        }
    }

    /**
     * pay is passed on to request; callers pass 1 for user-driven checks and 0 for the silent
     * check after the dialog closes.
     */
    public final void requestOrderQuery(int pay) {
        if (orderCreate != null && orderCreate.getData() != null && !TextUtils.isEmpty(payWay)) {
            headers = new HashMap<>();
            headers.put("id", orderCreate.getData().getId() + "");
            headers.put("no", orderCreate.getData().getNo());
            final Call<OrderQueryBean> call = ((ApiAskService) apiService).orderQuery(payWay, payWay.toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(RechargeVipActivity.this) : AppPrefs.getAliMerchant(RechargeVipActivity.this), headers);
            request(call, pay);
        }
    }

    @Override
    public void onResponse(Response response, int id, Object extra) {
        super.onResponse(response, id, extra);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof VipListsBean) {
                message.what = VIP_DATA_REQUEST;
            } else if (response.body() instanceof OrderCreateBean) {
                message.what = VIP_PAY_REQUEST;
            } else if (response.body() instanceof PayInfoBean) {
                message.what = VIP_PAY_INFO_REQUEST;
            } else if (response.body() instanceof OrderQueryBean) {
                message.what = ORDER_QUERY_REQUEST;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onError(Throwable error, int id, Object extra) {
        // A failed call only dismisses the loading popup after 100 ms; the order, pay info and
        // flags are left as they were.
        super.onError(error, id, extra);
        handler.sendEmptyMessageDelayed(10002, 100);
    }

    public final void launchH5Pay() {
        // For wx, the H5 url with a redirect to the base wx pay url appended is encoded and passed
        // as payUrl to that same base url. Other ways open the H5 url directly. h5PayPending makes
        // the next resume show the confirm dialog.
        intent = new Intent(this, MyWebPayActivity.class);
        if (payWay.toLowerCase().equals("wx")) {
            intent.putExtra("url", AppPrefs.getBaseWxPayUrl(RechargeVipActivity.this) + "?payUrl=" + UrlUtils.encode(payInfo.getData().getPay().getH5_url() + "&redirect_url=" + AppPrefs.getBaseWxPayUrl(RechargeVipActivity.this)));
        } else {
            intent.putExtra("url", payInfo.getData().getPay().getH5_url());
        }
        startIntent(intent);
        h5PayPending = true;
    }

    public final void showPayConfirmDialog() {
        // The global primary color is switched for this dialog and restored on dismiss.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(RechargeVipActivity.this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
                // Runs 100 ms after dismiss, after any button handler has set confirmingPay;
                // closing the dialog without a button therefore triggers a silent
                // requestOrderQuery(0), and the flag is cleared for the next dialog.
                handler.postDelayed(() -> {
                    if (!confirmingPay) {
                        requestOrderQuery(0);
                    }
                    confirmingPay = false;
                }, 100);
            }
        }).asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm queries the order with the result shown.
                confirmingPay = true;
                showPayResult = true;
                requestOrderQuery(1);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancel relaunches the H5 page, which sets h5PayPending again, so the dialog
                // returns on the next resume.
                confirmingPay = true;
                launchH5Pay();
            }
        }, false).show();
    }
}

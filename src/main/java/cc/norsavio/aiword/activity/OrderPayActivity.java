/*
 * Shows an order, lets the user pick the "ali" or "wx" pay type, fetches payment parameters, then
 * either opens an H5 pay page or sends a WeChat SDK PayReq, and finally asks the server whether
 * the order was paid. Every network result reaches onResponse, is wrapped in a Message whose what
 * code is chosen by the body's class, and is handled on resultHandler: 20001 fills the order card,
 * 20002 starts a payment and 20003 settles the outcome. wxPayPending and h5PayPending are set when
 * a payment leaves the app. onPageResume reads and clears them to decide between a status query
 * and a confirmation dialog.
 */
package cc.norsavio.aiword.activity;

import app.util.ToastUtils;
import app.util.UrlUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.OrderDetailsBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.AppConstants;
import common.UserSession;

import event.OrderQueryEvent;

import app.image2.AppPrefs;
import app.image2.ImageLoader;

import java.util.HashMap;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class OrderPayActivity extends BaseActivity {
    /**
     * 微信支付是否等待回调状态
     */
    public boolean wxPayPending = false;
    /**
     * h5支付是否等待回调状态
     */
    public boolean h5PayPending = false;
    /**
     * Created and registered in open(); payWithWechat uses it to check that WeChat is installed
     * and to send the PayReq.
     */
    public IWXAPI wxApi;
    /**
     * Last response of each kind is kept in these three fields, so openH5Pay and payWithWechat
     * read the pay parameters from payInfo rather than from the Message.
     */
    public OrderDetailsBean orderDetails;
    public PayInfoBean payInfo;
    public OrderQueryBean orderQuery;
    public TextView orderNoView;
    public TextView createTimeView;
    public ImageView productImageView;
    public TextView orderTitleView;
    public TextView priceView;
    public TextView totalPriceView;
    public RelativeLayout aliPayLayout;
    public ImageView aliCheckIcon;
    public RelativeLayout wxPayLayout;
    public ImageView wxCheckIcon;
    public RelativeLayout extraLayout;
    public TextView hintView;
    public Button payButton;
    /**
     * Compared lower-cased everywhere: "wx" in any case picks the wx merchant and the WeChat path,
     * and any other value falls back to the ali merchant.
     */
    public String payType = "ali";
    public String orderNo;
    /**
     * Read from the Intent extra "id" with default 0 and sent as a decimal string header together
     * with orderNo on every request.
     */
    public long orderId;
    public int screenWidth;
    /**
     * 是否显示支付结果提示
     */
    public boolean showResultToast = false;
    /**
     * Set by either dialog button so that the dismiss callback skips its own silent status query;
     * reset after that callback runs.
     */
    public boolean userConfirmedPaid = false;
    /**
     * Shared and replaced on every response; each Message is handed to the handler right after it
     * is filled.
     */
    public Message message;
    /**
     * Bound to the looper of the thread that creates the activity, so responses are processed
     * there one at a time in send order.
     */
    public Handler resultHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                //订单信息
                case 20001:
                    orderDetails = (OrderDetailsBean) msg.obj;

                    // Only stateCode 0 with non-null data updates the views; any other result is
                    // dropped without a message.
                    if (orderDetails != null && orderDetails.getStateCode() == 0) {
                        if (orderDetails.getData() != null) {
                            //显示订单信息
                            showOrderDetails();
                        }
                    }
                    break;
                //支付信息
                case 20002:
                    payInfo = (PayInfoBean) msg.obj;

                    if (payInfo != null) {
                        if (payInfo.getStateCode() == 0) {
                            if (payInfo.getData() != null && payInfo.getData().getPay() != null) {
                                // A non-empty h5_url wins over the selected method: even with "wx"
                                // chosen, the H5 page opens instead of the SDK.
                                if (!TextUtils.isEmpty(payInfo.getData().getPay().getH5_url())) {
                                    //h5支付
                                    openH5Pay();
                                } else {
                                    // Without an h5_url, only the "wx" type with a partnerid
                                    // starts the SDK; for "ali" nothing further happens in this
                                    // branch.
                                    if (payType.toLowerCase().equals("wx") && !TextUtils.isEmpty(payInfo.getData().getPay().getPartnerid())) {
                                        //微信支付
                                        payWithWechat();
                                    }
                                }
                            }
                        } else {
                            // A non-zero stateCode shows the server's msg text; the pending flags
                            // stay unset, so no follow-up query happens.
                            ToastUtils.show(OrderPayActivity.this, payInfo.getMsg());
                        }
                    }
                    break;
                //订单支付状态
                case 20003:
                    orderQuery = (OrderQueryBean) msg.obj;

                    if (orderQuery != null && orderQuery.getStateCode() == 0) {
                        if (orderQuery.getData() != null) {
                            // Status 1 counts as paid; every other status takes the unpaid branch.
                            if (orderQuery.getData().getStatus() == 1) {
                                //已支付
                                //更新会员
                                if (orderQuery.getData().getType() == 1) {
                                    if (orderQuery.getData().getVips() != null) {
                                        if (UserSession.user != null) {
                                            UserSession.user.setVips(orderQuery.getData().getVips());

                                            AppPrefs.setUserInfo(OrderPayActivity.this, new Gson().toJson(UserSession.user));
                                        }
                                    }
                                } else if (orderQuery.getData().getType() == 7) {
                                    DiskLruCacheUtils.write(OrderPayActivity.this, orderQuery.getData().getNo(), "1");
                                }

                                if (showResultToast) {
                                    ToastUtils.show(OrderPayActivity.this, "支付成功");
                                }
                                // The page closes on success whether or not the toast was shown.
                                finish();
                            } else {
                                //未支付
                                if (showResultToast) {
                                    ToastUtils.show(OrderPayActivity.this, "未支付，请重新支付！");
                                }
                                // Unpaid: the order id, number and current pay type are posted as
                                // an OrderQueryEvent to EventBus subscribers, and this page stays
                                // open.
                                OrderQueryEvent event = new OrderQueryEvent();
                                event.setId(orderQuery.getData().getId());
                                event.setNo(orderQuery.getData().getNo());
                                event.setPayType(payType);
                                //发布订单未支付事件
                                EventBus.getDefault().post(event);
                            }
                        }
                    }

                    // Reset after every 20003 response, including failed ones, so the next query
                    // stays silent unless a caller sets the flag again.
                    showResultToast = false;
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_order_pay);
    }

    @Override
    public void initViews() {
        orderNoView = findViewById(R.id.tvNo);
        createTimeView = findViewById(R.id.tvTime);
        productImageView = findViewById(R.id.ivCover);
        orderTitleView = findViewById(R.id.tvTitle);
        priceView = findViewById(R.id.tvPrice);
        totalPriceView = findViewById(R.id.tvTotal);
        aliPayLayout = findViewById(R.id.rlAlipaySelect);
        aliCheckIcon = findViewById(R.id.ivalipaySelect);
        wxPayLayout = findViewById(R.id.rlWeixinSelect);
        wxCheckIcon = findViewById(R.id.ivWeixinSelect);
        extraLayout = findViewById(R.id.rlCoupon);
        hintView = findViewById(R.id.tvCouponFaceVal);
        payButton = findViewById(R.id.btnPay);
    }

    @Override
    public void initData() {
        // Uses orderId and orderNo, which open() reads from the Intent.
        requestOrderDetails();
    }

    @Override
    public void onResponse(Response response, int id, Object tag) {
        super.onResponse(response, id, tag);

        // Only successful responses with a body are dispatched. A body of any other class keeps
        // the default what of 0, which no case handles.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();

            if (response.body() instanceof OrderDetailsBean) {
                message.what = 20001;
            } else if (response.body() instanceof PayInfoBean) {
                message.what = 20002;
            } else if (response.body() instanceof OrderQueryBean) {
                message.what = 20003;
            }

            resultHandler.sendMessage(message);
        }
    }

    /**
     * 获取订单信息
     */
    public final void requestOrderDetails() {
        headers = new HashMap<>();
        // Concatenation turns the long into text, e.g. 42 becomes "42".
        headers.put("id", orderId + "");
        headers.put("no", orderNo);

        request(((ApiAskService) apiService).getOrderDetails(headers), 1);
    }

    /**
     * 获取支付信息
     */
    public final void requestPayInfo() {
        headers = new HashMap<>();
        headers.put("id", orderId + "");
        headers.put("no", orderNo);
        // tradeType is "MWEB" when the wap preference is on and "APP" otherwise; whichever fields
        // come back then decide the path in case 20002.
        headers.put("tradeType", AppPrefs.isPayWap(this) ? "MWEB" : "APP");
        headers.put("project", getPackageName());

        // The merchant argument comes from AppPrefs according to payType, the same rule
        // requestOrderQuery uses.
        request(((ApiAskService) apiService).getPayInfo(payType,
                payType.toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(this) : AppPrefs.getAliMerchant(this), headers), 1);
    }

    /**
     * 查询订单支付状态
     *
     * @param showToast 请求标识
     */
    public final void requestOrderQuery(int showToast) {
        headers = new HashMap<>();
        headers.put("id", orderId + "");
        headers.put("no", orderNo);

        // showToast is only passed on as the request id; whether a toast appears is decided by
        // showResultToast in the 20003 case.
        request(((ApiAskService) apiService).orderQuery(payType,
                payType.toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(this) : AppPrefs.getAliMerchant(this), headers), showToast);
    }

    @Override
    public void bindListeners() {
        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.order_pay));

        // Missing extras leave orderId 0 and orderNo null, and these go into the headers
        // unchanged.
        orderId = getIntent().getLongExtra("id", 0);
        orderNo = getIntent().getStringExtra("no");

        // The same app id string is set as PayReq.appId in payWithWechat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlipaySelect:
                // Picking a method only swaps the icons; nothing is requested until the pay button
                // is tapped.
                payType = "ali";
                updatePayTypeIcons();
                break;
            case R.id.rlWeixinSelect:
                payType = "wx";
                updatePayTypeIcons();
                break;
            case R.id.btnPay:
                requestPayInfo();
                break;
        }
    }

    @Override
    public void onPageResume() {
        // Cleared first so that a resume with no pending payment never shows result toasts.
        showResultToast = false;

        // A status query runs only when a WeChat payment was started and
        // AppConstants.payReturn is set; the short delay gives the resume time to finish
        // before the request goes out.
        if (wxPayPending && AppConstants.payReturn) {
            resultHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Set inside the delayed run so that the 20003 response for this query toasts
                    // the result.
                    showResultToast = true;

                    //查询订单支付状态
                    requestOrderQuery(1);
                }
            }, 100L);
        }

        // After an H5 payment the user is asked whether they paid instead of being queried right
        // away.
        if (h5PayPending) {
            showPayConfirmDialog();
        }

        // All pending state is cleared on every resume, so each payment triggers at most one
        // follow-up.
        AppConstants.payReturn = false;
        wxPayPending = false;
        h5PayPending = false;
    }

    /**
     * 打开h5支付
     */
    public final void openH5Pay() {
        intent = new Intent(this, MyWebPayActivity.class);
        if (payType.toLowerCase().equals("wx")) {
            // For "wx" the h5_url plus a redirect_url pointing back to the base pay url is
            // URL-encoded and sent as the payUrl parameter: base B and url H give
            // B?payUrl=encode(H&redirect_url=B). Other types load h5_url directly.
            String url = AppPrefs.getBaseWxPayUrl(this) + "?payUrl="
                    + UrlUtils.encode(payInfo.getData().getPay().getH5_url() + "&redirect_url=" + AppPrefs.getBaseWxPayUrl(this));
            intent.putExtra("url", url);
        } else {
            intent.putExtra("url", payInfo.getData().getPay().getH5_url());
        }

        startIntent(intent);

        // Set after the page starts, so coming back to this activity shows the confirmation
        // dialog.
        h5PayPending = true;
    }

    /**
     * 更新支付方式选择icon
     */
    public final void updatePayTypeIcons() {
        // "ali" marks the ali icon; every other value marks the wx icon.
        if (payType.toLowerCase().equals("ali")) {
            wxCheckIcon.setImageResource(R.mipmap.icon_pay_unselect);
            aliCheckIcon.setImageResource(R.mipmap.icon_pay_selected);
        } else {
            aliCheckIcon.setImageResource(R.mipmap.icon_pay_unselect);
            wxCheckIcon.setImageResource(R.mipmap.icon_pay_selected);
        }

    }

    /**
     * 微信官方支付
     */
    public final void payWithWechat() {
        //发起微信支付
        if (wxApi.isWXAppInstalled()) {
            // All signing fields are copied as received from the pay response; only appId is
            // local.
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WX_APP_ID";
            payReq.partnerId = payInfo.getData().getPay().getPartnerid();
            payReq.prepayId = payInfo.getData().getPay().getPrepayid();
            payReq.packageValue = payInfo.getData().getPay().getPackageValue();
            payReq.nonceStr = payInfo.getData().getPay().getNoncestr();
            payReq.timeStamp = payInfo.getData().getPay().getTimestamp();
            payReq.sign = payInfo.getData().getPay().getSign();

            wxApi.sendReq(payReq);

            // onPageResume queries only if AppConstants.payReturn is also true; when WeChat is
            // missing, only the toast appears and nothing is pending.
            wxPayPending = true;
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    /**
     * 显示订单信息
     */
    public final void showOrderDetails() {
        if (orderDetails != null && orderDetails.getData() != null) {
            if (!TextUtils.isEmpty(orderDetails.getData().getNo())) {
                orderNoView.setText(orderDetails.getData().getNo());
            }
            if (!TextUtils.isEmpty(orderDetails.getData().getCreateTime())) {
                createTimeView.setText(orderDetails.getData().getCreateTime());
            }
            if (orderDetails.getData().getInfo() != null) {
                if (!TextUtils.isEmpty(orderDetails.getData().getInfo().getTitle())) {
                    orderTitleView.setText(orderDetails.getData().getInfo().getTitle());
                }

                // Price and total both show the same info price with a ¥ prefix.
                priceView.setText("¥" + orderDetails.getData().getInfo().getPrice());
                totalPriceView.setText("¥" + orderDetails.getData().getInfo().getPrice());

                // Width is 11/34 of the screen and height is 9/16 of that, using integer division:
                // on 1080 px, width = 11880/34 = 349 and height = 3141/16 = 196.
                int width = screenWidth * 11 / 34;
                int height = width * 9 / 16;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Replaces any layout params from XML, keeping only horizontal centring.
                productImageView.setLayoutParams(layoutParams);

                if (!TextUtils.isEmpty(orderDetails.getData().getInfo().getImgUrl())) {
                    ImageLoader.loadTemplateCoverAlt(this, orderDetails.getData().getInfo().getImgUrl(), productImageView, 1);
                }
            }
        }
    }

    /**
     * 显示支付确认弹窗
     */
    public final void showPayConfirmDialog() {
        // The global primary colour is switched for this dialog and set to #282828 in onDismiss.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));

                        // If neither button set userConfirmedPaid, a silent query without a toast
                        // runs 100 ms after dismissal; after either button it is skipped, and the
                        // flag is cleared for the next dialog.
                        resultHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!userConfirmedPaid) {
                                    //查询订单支付状态
                                    requestOrderQuery(0);
                                }

                                userConfirmedPaid = false;
                            }
                        }, 100L);
                    }
                })
                .asConfirm("支付提醒", "确认支付是否已完成？",
                        "重新支付", "支付已完成",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming paid runs a query with a toast, so success closes the
                                // page and failure says to pay again.
                                userConfirmedPaid = true;

                                showResultToast = true;

                                //查询订单支付状态
                                requestOrderQuery(1);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                userConfirmedPaid = true;

                                //重新支付
                                openH5Pay();
                            }
                        }, false)
                .show();
    }
}

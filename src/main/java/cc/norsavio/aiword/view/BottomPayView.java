/*
 * Bottom popup with two payment choices and a cancel option. onCreate binds the three option views
 * to this class as their click listener, and onClick passes the chosen option to the registered
 * OnPayListener before closing the popup.
 */
package cc.norsavio.aiword.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;

import com.lxj.xpopup.core.BottomPopupView;

public class BottomPayView extends BottomPopupView implements View.OnClickListener {

    public TextView wechatPayView;
    public TextView alipayView;
    public TextView cancelView;

    public OnPayListener payListener;

    public BottomPayView(@NonNull Context context) {
        super(context);
    }

    // Popup lifecycle hook: binds the option views and their click listeners.
    @Override
    public void onCreate() {
        super.onCreate();

        wechatPayView = findViewById (R.id.tvWepay);
        alipayView = findViewById (R.id.tvAlipay);
        cancelView = findViewById (R.id.tvCancel);

        wechatPayView.setOnClickListener (this);
        alipayView.setOnClickListener (this);
        cancelView.setOnClickListener (this);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bottompayview;
    }

    /**
     * Every click closes the popup, including cancel. A pay option first calls the listener, so
     * the callback runs before dismiss() is called. With no listener set, a pay option only closes
     * the popup.
     */
    @Override
    public void onClick(View view) {
        if(view.getId () == R.id.tvWepay) {
            if(payListener != null) {
                payListener.onWechatPay ();
            }
        } else if(view.getId () == R.id.tvAlipay) {
            if(payListener != null) {
                payListener.onAlipayPay ();
            }
        }

        dismiss ();
    }

    public void setOnPayListener(OnPayListener listener) {
        this.payListener = listener;
    }

    public interface OnPayListener {
        void onWechatPay();
        void onAlipayPay();
    }
}

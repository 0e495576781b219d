package cc.norsavio.viewlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.norsavio.viewlib.R;

/**
 * Full-page loading view: a spinning ring while a request runs, and a "no network" panel after a
 * failure; tapping that panel goes back to loading and asks the listener to retry.
 */
public class LoadingView extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout loadingLayout;
    public ImageView loadingRing;
    public ImageView loadingIcon;
    public LinearLayout noWifiLayout;
    public OnWifiListener listener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
        loadingLayout = findViewById(R.id.rlLoading);
        loadingRing = findViewById(R.id.ivLoading);
        loadingIcon = findViewById(R.id.ivLoadingIcon);
        noWifiLayout = findViewById(R.id.llNoWifi);
        noWifiLayout.setOnClickListener(this);
        showLoading();
    }

    /**
     * Shows the spinning ring and hides the failure panel.
     */
    public void showLoading() {
        noWifiLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        loadingRing.startAnimation(rotate);
    }

    /**
     * Switches to the failure panel; the view itself stays visible.
     */
    public void showError() {
        loadingRing.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        noWifiLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && loadingLayout != null) {
            showLoading();
        } else if (loadingRing != null) {
            loadingRing.clearAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llNoWifi) {
            showLoading();
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public void setOnWifiListener(OnWifiListener listener) {
        this.listener = listener;
    }

    public interface OnWifiListener {
        void onRefresh();
    }
}

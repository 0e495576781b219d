/*
 * Centered popup that shows an app logo, name and upgrade reason, with an upgrade button colored
 * from the theme's primary color. updateContent stores its values in fields and fills whichever
 * views exist, so it can run before the popup is created. onCreate finds the views, builds the
 * button background and then replays the stored values. Clicking the button calls the
 * UpgradeListener, if one is set.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class UpgradeAppView extends CenterPopupView implements View.OnClickListener {

    public int logoRes;
    public String appName;
    public String reason;
    public TextView reasonView;
    public TextView appNameView;
    public ImageView logoView;
    public Button upgradeButton;

    public UpgradeAppView(@NonNull Context context) {
        super(context);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        logoView = findViewById(R.id.ivAppLogo);
        appNameView = findViewById(R.id.tvAppName);
        reasonView = findViewById(R.id.tvReason);
        upgradeButton = findViewById(R.id.btnUpgrade);
        upgradeButton.setOnClickListener(this);

        // Only the RGB bits of colorPrimary are kept, so 0xFF6200EE becomes "#6200EE" for the
        // normal state. Prefixing b5 gives "#b56200EE", the same color at alpha 0xb5, for the
        // pressed state.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        String m_colorHex = "#" + String.format("%06X", (0xFFFFFF & typedValue.data));
        if (!TextUtils.isEmpty(m_colorHex)) {
            StateListDrawable stateColor = new StateListDrawable();
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(Color.parseColor(m_colorHex));
            normalDrawable.setCornerRadius(XPopupUtils.dp2px(getContext(), 5f));

            // StateListDrawable uses the first state set that matches. Because this one requires
            // not-pressed, a pressed button skips it and takes the pressed drawable.
            stateColor.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(Color.parseColor(m_colorHex.replace("#", "#b5")));
            pressedDrawable.setCornerRadius(XPopupUtils.dp2px(getContext(), 5f));
            stateColor.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            upgradeButton.setBackground(stateColor);

        }

        // Fills the views with any values updateContent stored before the views existed.
        updateContent(this.logoRes, this.appName, this.reason);

    }

    public void updateContent(int logo, String name, String r) {
        // A zero or negative logo and empty strings leave the earlier value and its view
        // untouched.
        if (logo > 0) {
            logoRes = logo;
            if (logoView != null) {
                logoView.setImageResource(logoRes);
            }
        }

        if (!TextUtils.isEmpty(name)) {
            appName = name;
            if (appNameView != null) {
                appNameView.setText(name);
            }
        }

        if (!TextUtils.isEmpty(r)) {
            reason = r;
            if (reasonView != null) {
                // Turns literal backslash-n sequences into line breaks, so a reason written as
                // Fixes\nFaster shows on two lines.
                reasonView.setText(r.replace("\\n", "\n"));
            }
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.upgrade_app_view;
    }

    @Override
    public int getMaxWidth() {
        // The popup is at most 35dp narrower than the app window.
        int windowWidth = XPopupUtils.getAppWidth(getContext()); // 获取窗口宽度
        return windowWidth - XPopupUtils.dp2px(getContext(), 35);
    }


    @Override
    public void onClick(View view) {
        // Without a listener the button click does nothing, and the popup is not dismissed here.
        if (view.getId() == R.id.btnUpgrade) {
            if (listener != null) {
                listener.onUpgradeClick();
            }
        }
    }

    public UpgradeListener listener;

    /**
     * 设置点击监听事件
     */
    public void setOnUpgradeAppListener(UpgradeListener l) {
        listener = l;
    }

    public interface UpgradeListener {
        void onUpgradeClick();
    }
}

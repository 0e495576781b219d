/*
 * Shows a positioned popup card with the running app's own icon, a bold title and a hint text. The
 * constructor calls initViews, which finds the card and its child views in the permission_view
 * layout, pins the card under the status bar and loads the icon from the package manager.
 * setTitleAndHint can then fill the two texts at any time. The popup is as wide as the app window,
 * and the card spans that width less its margins.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * Popup card that shows the app's own icon with a title and hint, placed below the status bar and
 * as wide as XPopupUtils.getAppWidth reports.
 */
public class PermissionView extends PositionPopupView {
    public ImageView appIconView;
    public TextView titleView;
    public CardView permissionCard;
    public TextView hintView;


    public PermissionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        permissionCard = findViewById(R.id.cardPermission);
        appIconView = findViewById(R.id.ivAppIcon);
        titleView = findViewById(R.id.tvPermissionTitle);
        hintView = findViewById(R.id.tvPermissionHint);

        // Because the popup is as wide as getPopupWidth, MATCH_PARENT leaves the card 32dp
        // narrower than the app window, 16dp on each side. The top margin is the status bar height
        // plus 7dp, so the card sits just below the status bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = XPopupUtils.dp2px(getContext(), 16);
        lp.setMargins(margin, XPopupUtils.getStatusBarHeight(getHostWindow()) + XPopupUtils.dp2px(getContext(), 7), margin, margin);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        permissionCard.setLayoutParams(lp);

        titleView.getPaint().setFakeBoldText(true);
        try {
            PackageManager pm = getContext().getPackageManager();
            // Looks up this app's own package. If the lookup throws, the stack trace is printed
            // and the image from the layout stays.
            ApplicationInfo appInfo = pm.getApplicationInfo(getContext().getPackageName(), 0);
            Drawable icon = appInfo.loadIcon(pm);
            appIconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void setTitleAndHint(String title, String hint) {
        // Empty or null arguments keep the current text, so passing an empty string for one part
        // changes only the other.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(hint) && hintView != null) {
            hintView.setText( hint);
        }

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.permission_view;
    }

    @Override
    public int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }
}

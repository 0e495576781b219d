package cc.norsavio.aiword.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image2.AppPrefs;
import app.util.DateUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.activity.AccontManagerActivity;
import cc.norsavio.aiword.activity.CustomerOnlineActivity;
import cc.norsavio.aiword.activity.FeedbackActivity;
import cc.norsavio.aiword.activity.MyReportActivity;
import cc.norsavio.aiword.activity.MyWebBrowseActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.aiword.activity.SettingActivity;
import cc.norsavio.aiword.view.HomeHeaderView;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.fragment.BaseFragment;

import com.google.gson.Gson;

import customer2.CustomerPrefs;

import common.AppConstants;
import common.DateFormats;
import common.UserSession;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements HomeHeaderView.OnHomeHeaderViewListener {

    public HomeHeaderView headerView;
    public TextView accountText;

    public LinearLayout container;

    public RelativeLayout rechargeVipLayout, customerServiceLayout;
    public TextView vipExpireText, unreadBadge;

    public TextView feedbackText, reportText, aboutText;

    public Map<String, String> appInfo, icpInfo;

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_my;
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.homeHeaderView);
        accountText = rootView.findViewById(R.id.tvAccountManager);

        container = rootView.findViewById(R.id.llMyVip);

        rechargeVipLayout = rootView.findViewById(R.id.rlMyVip);
        vipExpireText = rootView.findViewById(R.id.tvMyVipEndTime);

        customerServiceLayout = rootView.findViewById(R.id.rlCustomer);
        unreadBadge = rootView.findViewById(R.id.tvCustomerMsgNum);

        feedbackText = rootView.findViewById(R.id.tvFeedback);
        reportText = rootView.findViewById(R.id.tvReport);
        aboutText = rootView.findViewById(R.id.tvAbout);
    }

    @Override
    public void initData() {

        // appInfo and icpInfo are serialised to JSON and passed to the about page as query
        // parameters.
        appInfo = new HashMap<>();
        appInfo.put("iconUrl", AppPrefs.getApplogoUrl(getActivity()));
        appInfo.put("name", getString(R.string.app_name));
        appInfo.put("desc", "示例文档，智能办公助手");
        appInfo.put("version", "v " + AppConstants.versionName);

        icpInfo = new HashMap<>();
        icpInfo.put("icp", AppPrefs.getAppIcp(getActivity()));
    }

    @Override
    public void onSettingClick() {
        openActivity(SettingActivity.class);
    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onAvatarClick() {
        if (UserSession.user == null) {
            openActivity(QuickLoginActivity.class);
        }
    }

    @Override
    public void onFoldersClick() {
    }

    @Override
    public void onResumeHook() {
        UserBean user = UserSession.user;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                headerView.setTitle(UserSession.user.getNickname());
            }
            // Picks the unexpired VIP entry with the latest end time. If every entry has expired,
            // it shows the expired text. If the list is null or empty, the text is left unchanged.
            if (UserSession.user.getVips() != null && UserSession.user.getVips().size() > 0) {
                UserVipBean userVipBean = null;
                for (UserVipBean bean : UserSession.user.getVips()) {
                    if (bean == null || bean.getEndTime() <= DateUtils.now()) {
                        continue;
                    }
                    if (userVipBean == null || userVipBean.getEndTime() < bean.getEndTime()) {
                        userVipBean = bean;
                    }
                }
                if (userVipBean != null && userVipBean.getEndTime() > DateUtils.now()) {
                    vipExpireText.setText("会员到期：" + DateUtils.formatDate(userVipBean.getEndTime(), DateFormats.dateTime));
                } else {
                    vipExpireText.setText("会员已到期");
                }
            }
        } else {
            // When logged out, the expiry text is cleared and the default title is shown.
            vipExpireText.setText("");
            headerView.setTitle(getString(R.string.app_name));
        }
        headerView.refreshAvatar();

        // The unread badge is refreshed on each user change, including logout.
        refreshUnreadCount();
    }

    @Override
    public void open() {
        headerView.showIcon(HomeHeaderView.HeaderIcon.SETTING);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvAccountManager:
                if (UserSession.user == null) {
                    // Account, recharge and feedback need a login. Report, about and customer
                    // service do not.
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                openActivity(AccontManagerActivity.class);
                break;
            case R.id.rlMyVip:
                if (UserSession.user == null) {
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                openActivity(RechargeVipActivity.class);
                break;
            case R.id.tvFeedback:
                if (UserSession.user == null) {
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                openActivity(FeedbackActivity.class);
                break;
            case R.id.tvReport:
                openActivity(MyReportActivity.class);
                break;
            case R.id.tvAbout:
                intent = new Intent(getActivity(), MyWebBrowseActivity.class);
                // The appInfo and icpInfo JSON strings are appended to the URL as they are.
                intent.putExtra("url", "http://about.example/m/about-app.html" + "?appInfo=" + new Gson().toJson(appInfo) + "&icpInfo=" + new Gson().toJson(icpInfo));
                startIntent(intent);
                break;

            case R.id.rlCustomer:
                openActivity(CustomerOnlineActivity.class);
                break;
        }
    }

    @Override
    public void bindListeners() {
        accountText.setOnClickListener(this);
        rechargeVipLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        aboutText.setOnClickListener(this);

        headerView.setOnHomeHeaderViewListener(this);
    }

    @Override
    public void onDialogConfirm(int id) {
        // 20001 is the id of the login reminder dialog shown from onClick.
        if (id == 20001) {
            openActivity(QuickLoginActivity.class);
        }
    }

    /**
     * A count of 0 or less hides the badge. Counts above 99 are capped, so 150 shows as "99+".
     */
    public void refreshUnreadCount() {
        int count = CustomerPrefs.getUnreadMsgNum(getActivity());
        if (count <= 0) {
            unreadBadge.setVisibility(View.GONE);
        } else {
            unreadBadge.setText(count > 99 ? "99+" : count + "");
            unreadBadge.setVisibility(View.VISIBLE);
        }
    }
}

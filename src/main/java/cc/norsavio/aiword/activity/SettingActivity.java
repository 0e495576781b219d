/*
 * Runs the settings screen: three rows open MyWebBrowseActivity on web pages, and two account
 * rows, shown only when UserSession.user is set, lead through confirm dialogs to a logout or
 * account-cancellation request. onDialogConfirm maps dialog code 20001 to withdraw and 20002 to
 * exit, and both requests go through request(..., 1). onResponse tags each successful body by type
 * with message code 20001 or 20002 for messageHandler. On an accepted state code, the handler
 * shows the server message, clears the session and database user, updates stored user info, and
 * closes the screen 150 ms later.
 */
package cc.norsavio.aiword.activity;

import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.WithdrawBean;

import com.google.gson.Gson;

import common.UserSession;

import app.image2.AppPrefs;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {
    public TextView protocolView;//用户协议视图
    public TextView privacyView;//隐私按钮
    public TextView algorithmView;//智能算法
    public LinearLayout loggedInContainer;//用户容器
    public TextView cancelAccountView;//注销按钮
    public LinearLayout accountContainer;//账号信息容器
    public TextView logoutView;//退出登录

    /**
     * These are overwritten on each successful reply.
     */
    public Message replyMessage;
    public CommonBean commonResult;
    public WithdrawBean withdrawResult;

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void bindViews() {
        protocolView = findViewById(R.id.tvProtocol);
        privacyView = findViewById(R.id.tvPrivacy);
        algorithmView = findViewById(R.id.tvAlgorithm);
        loggedInContainer = findViewById(R.id.llWithdraw);
        cancelAccountView = findViewById(R.id.tvWithdraw);
        accountContainer = findViewById(R.id.llExitAccount);
        logoutView = findViewById(R.id.tvExitAccount);
    }

    public final void exitAccount(){
        Call<CommonBean> exitCall = ((ApiAskService) apiService).exit();
        request(exitCall, 1);
    }

    public final void withdrawAccount(){
        Call<WithdrawBean> withdrawCall = ((ApiAskService) apiService).withdraw();
        request(withdrawCall, 1);
    }

    @Override
    public void start2() {
        // Visibility is decided only when start2 runs, from whether a session user exists at that
        // moment; no code here updates the rows later.
        if (UserSession.user != null) {
            loggedInContainer.setVisibility(View.VISIBLE);
            accountContainer.setVisibility(View.VISIBLE);
        } else {
            accountContainer.setVisibility(View.GONE);
            loggedInContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(Response response, int option, Object extra) {
        // Only successful responses with a body are forwarded. WithdrawBean is tested first, so a
        // body of both types takes the 20001 path. A body of neither type leaves what at 0, which
        // no case in the handler matches.
        super.onResponse(response, option, extra);
        if (response.isSuccessful() && response.body() != null) {
            replyMessage = new Message();
            replyMessage.obj = response.body();
            if (response.body() instanceof WithdrawBean) {
                replyMessage.what = 20001;
            } else if (response.body() instanceof CommonBean) {
                replyMessage.what = 20002;
            }
            // The handoff moves the result work onto the handler's looper, whatever thread called
            // onResponse.
            messageHandler.sendMessage(replyMessage);
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity when this field is initialised.
     * The codes 20001 and 20002 here are message types, separate from the dialog request codes
     * with the same values.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001:
                    withdrawResult = (WithdrawBean) msg.obj;
                    if (withdrawResult != null) {
                        ToastUtils.show(SettingActivity.this, withdrawResult.getMsg());
                        // Only state code 0 counts as success for cancellation, and any other code
                        // leaves the session untouched after the toast. The stored user info is
                        // overwritten with an empty string, not with the quit-flagged JSON that
                        // logout saves.
                        if (withdrawResult.getStateCode() == 0) {
                            UserSession.user = null;
                            DocDbManager.getInstance(SettingActivity.this).switchUser(null);
                            AppPrefs.setUserInfo(SettingActivity.this, "");
                            // Inside this Handler subclass, postDelayed is the handler's own
                            // method, so finish runs on the same looper 150 ms after the toast is
                            // requested.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
                case 20002:
                    //退出登录结果
                    commonResult = (CommonBean) msg.obj;
                    if (commonResult != null) {
                        ToastUtils.show(SettingActivity.this, commonResult.getMsg());
                        // 60009 is treated the same as success. The user is marked quit and still
                        // saved to prefs, not erased as in account cancellation. A reply that
                        // arrives after the session user was already cleared changes nothing.
                        if ((commonResult.getStateCode() == 0 || commonResult.getStateCode() == 60009) && UserSession.user != null) {
                            UserSession.user.setQuit(true);
                            // The JSON must be written before the next line clears
                            // UserSession.user, since toJson reads it.
                            AppPrefs.setUserInfo(SettingActivity.this, new Gson().toJson(UserSession.user));
                            UserSession.user = null;
                            DocDbManager.getInstance(SettingActivity.this).switchUser(null);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void open() {
        setAppTitle(getString(R.string.setting));
    }

    @Override
    public void onClick(View view) {
        Intent it;
        switch (view.getId()) {
            case R.id.tvProtocol:
                //用户协议
                it = new Intent(this, MyWebBrowseActivity.class);
                it.putExtra("url", "http://m.site.example/m/app/protocol.html?name=" + getString(R.string.app_name));
                startIntent(it);
                break;
            case R.id.tvPrivacy:
                //隐私协议
                it = new Intent(this, MyWebBrowseActivity.class);
                it.putExtra("url", "http://m.site.example/m/app/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
                startIntent(it);
                break;
            case R.id.tvAlgorithm:
                //智能算法
                LlmBean llmBean = AppPrefs.getLlmInfo(this, "outline");
                it = new Intent(this, MyWebBrowseActivity.class);
                // The page address ends with the platform of the stored "outline" model info, or
                // with nothing when that info or its platform is missing.
                it.putExtra("url", "http://m.site.example/m/app/algorithm.html?a=a9&model=" + ((llmBean != null && !TextUtils.isEmpty(llmBean.getPlatform())) ? llmBean.getPlatform() : ""));
                startIntent(it);
                break;
            case R.id.tvExitAccount:
                //退出登录
                showConfirmDialog("退出提醒", "确定退出当前账号？", "取消", "退出", Color.parseColor("#fd3456"), 20002);
                break;
            case R.id.tvWithdraw:
                //注销账号
                if (UserSession.user != null) {
                    showConfirmDialog("注销提醒", "注销账号将清空所有数据？", "取消", "注销", Color.parseColor("#fd3456"), 20001);
                }
                break;
        }
    }

    @Override
    public void setupListeners() {
        protocolView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        algorithmView.setOnClickListener(this);
        cancelAccountView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        // Dialog codes map to requests: 20001 cancels the account and 20002 logs out. Any other
        // code does nothing.
        if (requestCode == 20001) {
            //注销
            withdrawAccount();
        } else if (requestCode == 20002) {
            //退出
            exitAccount();
        }
    }
}

/*
 * Shows the signed-in user's account details and sends taps on two rows to the phone binding and
 * password screens. Everything shown comes from the shared UserSession.user, and when that is null
 * no text is set and taps do nothing. Nickname and avatar are filled once in initData. The phone
 * and password rows are refreshed in onPageResume, so changes made on the screens this one opens
 * can show when it runs again. Setting a password requires a bound phone number.
 */
package cc.norsavio.aiword.activity;

import app.util.DensityUtils;
import app.util.ToastUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.activity.BaseActivity;

import common.UserSession;

import app.image2.ImageLoader;

/**
 * 用户账号管理
 */
public class AccontManagerActivity extends BaseActivity {

    /**
     * View references are filled by initViews and stay null until it runs, so initData,
     * onPageResume and bindListeners rely on it having run first.
     */
    public RelativeLayout avatarLayout;
    public ImageView avatarImage;

    public RelativeLayout nicknameLayout;
    public TextView nicknameText;

    public RelativeLayout mobileLayout;
    public TextView mobileText;

    public RelativeLayout passwordLayout;
    public TextView passwordText;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_accont_manager);
    }

    @Override
    public void initViews() {
        this.avatarLayout = findViewById(R.id.rlAvatar);
        this.avatarImage = findViewById(R.id.ivAvatar);

        // 昵称
        this.nicknameLayout = findViewById(R.id.rlNickName);
        this.nicknameText = findViewById(R.id.tvNickName);
        // 手机号码
        this.mobileLayout = findViewById(R.id.rlMobile);
        this.mobileText = findViewById(R.id.tvMobile);
        // 密码
        this.passwordLayout = findViewById(R.id.rlPwd);
        this.passwordText = findViewById(R.id.tvPwd);

    }

    @Override
    public void initData() {
        if (null != UserSession.user) {
            // The nickname is set only when it is non-empty, so an empty name leaves whatever text
            // the layout already shows.
            if (!TextUtils.isEmpty(UserSession.user.getNickname())) {
                this.nicknameText.setText(UserSession.user.getNickname());
            }
            if (null != UserSession.user.getInfo() && !TextUtils.isEmpty(UserSession.user.getInfo().getImgUrl())) {
                // The avatar loads only when both the info object and its image URL exist; the
                // corner radius is 15 dp converted to pixels for the current screen density.
                ImageLoader.loadRoundedImage(this,
                        UserSession.user.getInfo().getImgUrl(),
                        this.avatarImage,
                        (int) DensityUtils.dp2px(this, 15));
            }
        }
    }

    @Override
    public void onPageResume() {
        if (null != UserSession.user) {
            // A missing binding object is shown the same way as an empty phone and password:
            // unbound and not set.
            if (null != UserSession.user.getBinding()) {
                if (!TextUtils.isEmpty(UserSession.user.getBinding().getMobile())) {
                    this.mobileText.setText(UserSession.user.getBinding().getMobile());
                } else {
                    this.mobileText.setText("未绑定");
                }
                if (!TextUtils.isEmpty(UserSession.user.getBinding().getPwd())) {
                    // A fixed run of asterisks is shown whatever the stored value is, so neither
                    // the password nor its length is displayed.
                    this.passwordText.setText("*******");
                } else {
                    this.passwordText.setText("未设置");
                }
            } else {
                this.mobileText.setText("未绑定");
                this.passwordText.setText("未设置");
            }
        }
    }

    @Override
    public void open() {
        this.setAppTitle(getString(R.string.my_account_manager));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlMobile:
                // 绑定手机
                if (null != UserSession.user) {
                    openActivity(UserBindingActivity.class);
                }
                break;
            case R.id.rlPwd:
                // 设置密码
                if (null != UserSession.user) {
                    // Password setup needs a bound phone: a null binding or an empty mobile only
                    // shows a toast and opens nothing.
                    if (null == UserSession.user.getBinding()
                            || TextUtils.isEmpty(UserSession.user.getBinding().getMobile())) {
                        ToastUtils.show(this, "绑定手机后设置密码");
                    } else {
                        openActivity(AccountSetPwdActivity.class);
                    }
                }
                break;
        }
    }

    @Override
    public void bindListeners() {
        // Only the phone and password rows get this listener, so the avatar and nickname rows do
        // not react to taps.
        this.mobileLayout.setOnClickListener(this);
        this.passwordLayout.setOnClickListener(this);
    }
}

/*
 * Builds a centered popup about membership with a title, a description, buy and open-membership
 * buttons and a login link. Texts, the link color, button visibility and the member flag live in
 * public fields, so callers can set them before the views exist. onCreate() looks up the views and pushes
 * every stored value onto them. Each setter stores its value and touches a view only when that
 * view is non-null, so it works both before and after onCreate(). Clicks go to one VipListener.
 */
package cc.norsavio.aiword.view;

import app.util.FontUtils;
import common.UserSession;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.aiword.R;

import com.lxj.xpopup.core.CenterPopupView;

public class VipTipsView extends CenterPopupView implements View.OnClickListener {

    public String titleString   = "非会员用户提醒", descString =  "加入会员，全平台资源免费使用",
    buyString = "购买编辑" , openVipString = "开通会员",loginDescString = "已购买或已是会员，请",
            loginString = "登录";
    /**
     * Holds the color resource id that setLoginText applies to the login link's text color.
     */
    public int loginColorId = R.color.theme_orange_pressed;
    public boolean isMember = false;
    public TextView titleText , descText , loginText , loginDescText;
    public Button buyButton , openVipButton;
    public LinearLayout loggedOutLayout;
    public View memberLayout;
    /**
     * Kept so that a visibility set before onCreate() still reaches the button once it is found.
     */
    public int buyVisibility = VISIBLE;
    public VipListener vipListener;

    public VipTipsView(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs super.onCreate() before the lookups. setMemberVisibility runs after updateLayoutState, so the
     * member flag, not the session, decides which layout ends up visible.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.tvTitle);
        tipIcon = findViewById(R.id.ivIcon);
        descText = findViewById(R.id.tvVipDesc);
        buyButton = findViewById(R.id.btnBuyOrUse);
        openVipButton = findViewById(R.id.btnOpenVip);
        loggedOutLayout = findViewById(R.id.llUserLoginOrSave);
        loginText = findViewById(R.id.tvUserLoginOrSave);
        loginDescText = findViewById(R.id.tvLoginOrSaveDesc);
        memberLayout = findViewById(R.id.viewSpace);

        FontUtils.applyFakeBold(titleText);

        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // turned back on right after.
        loginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginText.getPaint().setAntiAlias(true);

        setBuyVisibility(buyVisibility);

        buyButton.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
        loginText.setOnClickListener(this);

        updateLayoutState();

        setTexts(titleString, descString, buyString, openVipString);
        setLoginDesc(loginDescString);

        setLoginText(loginString, loginColorId);
        setMemberVisibility(isMember);

    }

    /**
     * An empty string leaves both the stored text and the color unchanged. Otherwise both are
     * stored and, once onCreate() has run, applied in fake bold.
     */
    public void setLoginText(String s, int colorId) {
        if (!TextUtils.isEmpty(s)) {
            this.loginString = s;
            this.loginColorId = colorId;
            if (loginText != null) {
                loginText.setText(s);
                loginText.setTextColor(ContextCompat.getColor(getContext(), colorId));
                FontUtils.applyFakeBold(loginText);
            }
        }
    }

    /**
     * Shows llMember when UserSession.user is set and the logged-out layout otherwise. It does
     * nothing until both layouts have been found.
     */
    public void updateLayoutState() {
        if (loggedOutLayout != null && memberLayout != null) {
            loggedOutLayout.setVisibility(VISIBLE);
            memberLayout.setVisibility(GONE);
            if (UserSession.user != null) {
                loggedOutLayout.setVisibility(GONE);
                memberLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * All four values are stored even when empty, but an empty one never reaches its view, which
     * keeps its current text.
     */
    public void setTexts(String s, String s1, String s2, String s3){
        this.titleString = s;
        this.descString = s1;
        this.buyString = s2;
        this.openVipString = s3;
        if (titleText != null && !TextUtils.isEmpty(s)) {
            titleText.setText(s);
        }
        if (descText != null && !TextUtils.isEmpty(s1)) {
            descText.setText(s1);
        }
        if (buyButton != null && !TextUtils.isEmpty(s2)) {
            buyButton.setText(s2);
        }
        if (openVipButton != null && !TextUtils.isEmpty(s3)) {
            openVipButton.setText(s3);
        }
    }

    /**
     * true shows the logged-out layout and hides llMember; false does the reverse.
     */
    public void setMemberVisibility(boolean isMember){
        this.isMember = isMember;
        if (loggedOutLayout != null) {
            loggedOutLayout.setVisibility(isMember ? VISIBLE : GONE);
            memberLayout.setVisibility(isMember ? GONE : VISIBLE);
        }
    }

    public ImageView tipIcon;
    @Override
    public int getImplLayoutId() {
        return R.layout.viptipsview;
    }

    /**
     * With no listener every click is ignored. The login link and the open button call dismiss() after
     * their callback; the buy button does not.
     */
    @Override
    public void onClick(View view) {
        if (vipListener == null) return;
        if (view.getId() == R.id.tvUserLoginOrSave) {
            vipListener.onCloseClick();
            dismiss();
        } else if (view.getId() == R.id.btnBuyOrUse)  {
            vipListener.onBuyClick();
        } else if (view.getId() == R.id.btnOpenVip) {
            vipListener.onJoinVipClick();
            dismiss();
        }
    }

    public void setBuyVisibility(int visible){
        this.buyVisibility = visible;
        if (null != buyButton) {
            buyButton.setVisibility(visible);
        }
    }

    public void setLoginDesc(String s){
        if (!TextUtils.isEmpty(s)){
            this.loginDescString = s;
            if (null != loginDescText) {
                loginDescText.setText(s);
            }
        }
    }

    public void setOnVipListener(VipListener l){
        this.vipListener = l;
    }

    public interface VipListener {
        void onBuyClick();
        void onCloseClick();
        void onJoinVipClick();
    }
}

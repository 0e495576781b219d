package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.AccontManagerActivity;
import cc.norsavio.aiword.activity.AccountForgetActivity;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.AccountSetPwdActivity;
import cc.norsavio.aiword.activity.CustomerOnlineActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.LoginActivity;
import cc.norsavio.aiword.activity.MyWebBrowseActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.aiword.activity.SettingActivity;
import cc.norsavio.aiword.activity.UserBindingActivity;
import cc.norsavio.aiword.wxapi.WXEntryActivity;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import common.AppConstants;
import common.UserSession;
import retrofit2.Response;
import stubs.server.TestPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs of JOBS.md §3 and the session jobs SY1, H16 of §16. */
public class AccountJobsTest extends JobsTestBase {

    /** The view showing this text in the latest popup (XPopup stand-in dialog). */
    static View dialogButton(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (text.equals(((TextView) v).getText().toString())) return v;
        throw new AssertionError("no '" + text + "' in the latest popup");
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** R1, P1, T2: register, log in, see the user on the My tab, log out in Settings. */
    @Test
    public void registerLoginShowsOnMyTabAndLogoutClears() {
        String mobile = AccountFixtures.newMobile();
        AccountRegisterActivity reg = AccountFixtures.register("Robin", mobile, AccountFixtures.PASSWORD);
        assertTrue(reg.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, AppPrefs.getUserMobile(ctx())); // the login screen prefills it
        AccountFixtures.login(mobile, AccountFixtures.PASSWORD);
        UserBean user = UserSession.user;
        assertNotNull(user);
        assertEquals("Robin", user.getNickname());
        assertTrue(AppPrefs.getUserInfo(ctx()).contains(user.getUnionid()));

        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hc.get();
        home.findViewById(R.id.btnMy).performClick();
        Screens.runUntil(() -> home.myFragment.isResumed(), 5000);
        assertEquals("Robin", ((TextView) home.myFragment.getView().findViewById(R.id.tvTitle)).getText().toString());
        hc.pause().stop().destroy();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvExitAccount).performClick();
        dialogButton("退出").performClick();
        assertTrue(Screens.runUntil(setting::isFinishing, 15000));
        assertNull(UserSession.user);
        assertTrue(AppPrefs.getUserInfo(ctx()).contains("\"isQuit\":true"));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** G4: every login way waits for the ticked agreement; the agreement and privacy links open the pages. */
    @Test
    public void loginHubAgreementGateAndPages() {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[]{R.id.ivQQLogin, R.id.rlWxLogin, R.id.rlAccountLogin}) {
            ShadowToast.reset();
            click(hub, id);
            assertEquals("请先同意协议后登录", toast());
        }
        assertNull(started(hub));
        click(hub, R.id.tvProtocol);
        Intent page = shadowOf(hub).getNextStartedActivity();
        assertEquals(MyWebBrowseActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/protocol.html"));
        click(hub, R.id.tvPrivacy);
        assertTrue(shadowOf(hub).getNextStartedActivity().getStringExtra("url").contains("/privacy.html"));
        click(hub, R.id.llAgreeProtocol);
        click(hub, R.id.rlAccountLogin);
        assertEquals(AccountLoginActivity.class.getName(), started(hub));
    }

    /** G1, G2: with the agreement ticked, QQ and WeChat report that the app is not installed. */
    @Test
    public void qqAndWechatNotInstalled() {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(hub, R.id.llAgreeProtocol);
        click(hub, R.id.ivQQLogin);
        assertEquals("未安装QQ", toast());
        click(hub, R.id.rlWxLogin);
        assertEquals("手机未安装微信", toast());
        assertNull(started(hub));
        assertNull(UserSession.user);
    }

    /** G2, G5, B2: WeChat's auth reply logs in (way=wx); without a mobile the bind page opens, "跳过" closes it. */
    @Test
    public void wechatCodeLogsInThenBindPromptCanBeSkipped() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity hub = c.get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode" + System.nanoTime();
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals(resp.code, AppConstants.wxAuthCode);
        c.pause().resume();
        assertTrue(Screens.runUntil(hub::isFinishing, 15000));
        assertTrue(UserSession.user.getUnionid().startsWith("wx_"));
        assertNull(AppConstants.wxAuthCode);
        Intent bind = shadowOf(hub).getNextStartedActivity();
        assertEquals(UserBindingActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isLogon", false));
        UserBindingActivity binding = Robolectric.buildActivity(UserBindingActivity.class, bind).setup().get();
        TextView skip = binding.findViewById(cc.norsavio.viewlib.R.id.tvAppMore);
        assertEquals("跳过", skip.getText().toString());
        binding.findViewById(cc.norsavio.viewlib.R.id.rlAppMore).performClick();
        assertTrue(binding.isFinishing());
    }

    /** G5: a disabled account (status 0 in the login reply) gets the notice; its button opens customer service. */
    @Test
    public void disabledAccountNoticeLeadsToSupport() {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppPrefs.setUserInfo(ctx(), "{\"unionid\":\"old\"}");
        UserLoginBean reply = new Gson().fromJson("{\"stateCode\":0,\"msg\":\"账户已被禁用\",\"data\":{\"unionid\":\"wx_1\",\"status\":0,"
                + "\"info\":{},\"binding\":{}}}", UserLoginBean.class);
        hub.onSuccess(Response.success(reply), 0, null);
        Screens.runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        assertNull(UserSession.user);
        assertEquals("", AppPrefs.getUserInfo(ctx()));
        dialogButton("联系客服").performClick();
        assertEquals(CustomerOnlineActivity.class.getName(), started(hub));
    }

    /** Input checks of register and login, each with its toast. */
    @Test
    public void registerAndLoginInputChecks() {
        String mobile = AccountFixtures.newMobile();
        AccountRegisterActivity reg = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        AccountFixtures.type(reg, R.id.etMobile, mobile);
        AccountFixtures.type(reg, R.id.etPassword, AccountFixtures.PASSWORD);
        click(reg, R.id.btnRegister);
        assertEquals("请先同意协议后登录", toast());
        click(reg, R.id.llAgreeProtocol);
        String[][] cases = {{"", "x", "请输入手机号"}, {"12345", "x", "手机号格式错误"}, {mobile, "", "请输入密码"},
                {mobile, "Ab1!", "密码长度需8位及以上"}, {mobile, "abcd12345", "密码需包含字母、数字、符号"}};
        for (String[] k : cases) {
            AccountFixtures.type(reg, R.id.etMobile, k[0]);
            AccountFixtures.type(reg, R.id.etPassword, k[1]);
            click(reg, R.id.btnRegister);
            assertEquals(k[2], toast());
        }
        assertFalse(reg.isFinishing());
        AccountLoginActivity login = AccountFixtures.login(mobile, AccountFixtures.PASSWORD);
        assertEquals("手机号或密码错误", toast());
        assertFalse(login.isFinishing());
        AccountFixtures.type(login, R.id.etMobile, "2000");
        click(login, R.id.btnLogin);
        assertEquals("手机号格式错误", toast());
        assertNull(UserSession.user);
    }

    /** F1, F2: SMS code, a wrong code refused, the right one resets the password; the new one logs in. */
    @Test
    public void smsCodeResetsPassword() {
        String mobile = AccountFixtures.newMobile();
        AccountFixtures.register("Fay", mobile, AccountFixtures.PASSWORD);
        AccountForgetActivity forget = Robolectric.buildActivity(AccountForgetActivity.class).setup().get();
        click(forget, R.id.tvSendCode);
        assertEquals("请输入手机号", toast());
        AccountFixtures.type(forget, R.id.etMobile, mobile);
        click(forget, R.id.tvSendCode);
        TextView send = forget.findViewById(R.id.tvSendCode);
        assertTrue(Screens.runUntil(() -> !send.isEnabled(), 15000));
        assertEquals("验证码已发送", toast());
        String code = TestPayments.lastSmsCode(mobile);
        assertNotNull(code);
        AccountFixtures.type(forget, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        AccountFixtures.type(forget, R.id.etPassword, "Newpass9#");
        click(forget, R.id.btnSumbit);
        assertTrue(Screens.runUntil(() -> "验证码错误或已过期".equals(toast()), 15000));
        AccountFixtures.type(forget, R.id.etCode, code);
        click(forget, R.id.btnSumbit);
        assertTrue(Screens.runUntil(forget::isFinishing, 15000));
        assertEquals("密码已重置", toast());
        assertEquals(mobile, AppPrefs.getUserMobile(ctx()));
        AccountFixtures.login(mobile, "Newpass9#");
        assertNotNull(UserSession.user);
    }

    /** M1, S1: the account page shows the user; change the password with the old one, then log in with the new. */
    @Test
    public void accountPageAndPasswordChange() {
        UserBean user = AccountFixtures.registerAndLogin();
        String mobile = user.getBinding().getMobile();
        AccontManagerActivity manager = Robolectric.buildActivity(AccontManagerActivity.class).setup().get();
        assertEquals("tester", ((TextView) manager.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals(mobile, ((TextView) manager.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("*******", ((TextView) manager.findViewById(R.id.tvPwd)).getText().toString());
        click(manager, R.id.rlPwd);
        assertEquals(AccountSetPwdActivity.class.getName(), started(manager));

        AccountSetPwdActivity setPwd = Robolectric.buildActivity(AccountSetPwdActivity.class).setup().get();
        assertEquals(View.VISIBLE, setPwd.findViewById(R.id.llOrgPassword).getVisibility());
        AccountFixtures.type(setPwd, R.id.etPassword, "Other77$x");
        click(setPwd, R.id.btnSumbit);
        assertEquals("请输入原密码", toast());
        AccountFixtures.type(setPwd, R.id.etOrgPassword, "Wrong11!a");
        click(setPwd, R.id.btnSumbit);
        assertTrue(Screens.runUntil(() -> "原密码错误".equals(toast()), 15000));
        AccountFixtures.type(setPwd, R.id.etOrgPassword, AccountFixtures.PASSWORD);
        click(setPwd, R.id.btnSumbit);
        assertTrue(Screens.runUntil(setPwd::isFinishing, 15000));
        assertEquals("密码设置成功", toast());
        UserSession.user = null;
        AccountFixtures.login(mobile, "Other77$x");
        assertNotNull(UserSession.user);
    }

    /** B1: a WeChat user binds a mobile; before that the password row asks for a bound mobile first. */
    @Test
    public void bindMobile() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        AppConstants.wxAuthCode = "wxbind" + System.nanoTime();
        c.pause().resume();
        assertTrue(Screens.runUntil(() -> UserSession.user != null, 15000));
        AccontManagerActivity manager = Robolectric.buildActivity(AccontManagerActivity.class).setup().get();
        assertEquals("未绑定", ((TextView) manager.findViewById(R.id.tvMobile)).getText().toString());
        click(manager, R.id.rlPwd);
        assertEquals("绑定手机后设置密码", toast());
        click(manager, R.id.rlMobile);
        assertEquals(UserBindingActivity.class.getName(), started(manager));

        UserBindingActivity binding = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
        assertFalse(binding.findViewById(cc.norsavio.viewlib.R.id.rlAppMore).isShown());
        AccountFixtures.type(binding, R.id.etMobile, "123");
        click(binding, R.id.btnSumbit);
        assertEquals("手机号格式错误", toast());
        String mobile = AccountFixtures.newMobile();
        AccountFixtures.type(binding, R.id.etMobile, mobile);
        click(binding, R.id.btnSumbit);
        assertTrue(Screens.runUntil(binding::isFinishing, 15000));
        assertEquals("绑定成功", toast());
        assertEquals(mobile, UserSession.user.getBinding().getMobile());
        assertTrue(AppPrefs.getUserInfo(ctx()).contains(mobile));
    }

    /** T1: the settings links open the agreement, privacy and algorithm pages. */
    @Test
    public void settingsPages() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(setting.findViewById(R.id.llExitAccount).isShown());
        String[] pages = {"/protocol.html", "/privacy.html", "/algorithm.html"};
        int[] ids = {R.id.tvProtocol, R.id.tvPrivacy, R.id.tvAlgorithm};
        for (int i = 0; i < ids.length; i++) {
            click(setting, ids[i]);
            Intent page = shadowOf(setting).getNextStartedActivity();
            assertEquals(MyWebBrowseActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").contains(pages[i]));
        }
    }

    /** T3: deleting the account clears the session and the saved user; the server no longer knows it. */
    @Test
    public void deleteAccount() {
        UserBean user = AccountFixtures.registerAndLogin();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.tvWithdraw);
        dialogButton("注销").performClick();
        assertTrue(Screens.runUntil(setting::isFinishing, 15000));
        assertEquals("账户已注销", toast());
        assertNull(UserSession.user);
        assertEquals("", AppPrefs.getUserInfo(ctx()));
        AccountFixtures.login(user.getBinding().getMobile(), AccountFixtures.PASSWORD);
        assertEquals("手机号或密码错误", toast());
    }

    /** Q2, Q3: the saved account is shown; with none saved the hub opens; "switch" opens the hub. */
    @Test
    public void quickLoginShowsSavedAccountOrHub() {
        QuickLoginActivity none = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(none));
        assertTrue(none.isFinishing());
        AppPrefs.setUserInfo(ctx(), "{\"unionid\":\"u1\",\"nickname\":\"Quinn\",\"isQuit\":true}");
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        assertFalse(quick.isFinishing());
        assertEquals("Quinn", ((TextView) quick.findViewById(R.id.tvNickname)).getText().toString());
        click(quick, R.id.tvSwitchLogin);
        assertEquals(LoginActivity.class.getName(), started(quick));
    }

    /** Q1: after logging out, the saved account logs in again once the agreement is ticked. */
    @Test
    public void quickLoginWithSavedAccount() {
        UserBean user = AccountFixtures.registerAndLogin();
        user.setQuit(true);
        AppPrefs.setUserInfo(ctx(), new Gson().toJson(user));
        UserSession.user = null;
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        click(quick, R.id.rlQuickLogin);
        assertEquals("请先同意协议后登录", toast());
        click(quick, R.id.llAgreeProtocol);
        click(quick, R.id.rlQuickLogin);
        assertTrue(Screens.runUntil(quick::isFinishing, 15000));
        assertEquals(user.getUnionid(), UserSession.user.getUnionid());
        assertFalse(AppPrefs.getUserInfo(ctx()).contains("\"isQuit\":true"));
    }

    /** SY1: a screen restores the saved user; a quit user or one within 15 minutes of expiry is not restored. */
    @Test
    public void screenRestoresSavedLogin() {
        UserBean user = AccountFixtures.registerAndLogin();
        String saved = AppPrefs.getUserInfo(ctx());
        UserSession.user = null;
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(user.getUnionid(), UserSession.user.getUnionid());

        user.setExpireTime(System.currentTimeMillis() / 1000 + 600);
        for (String json : new String[]{saved.replace("\"isQuit\":false", "\"isQuit\":true"), new Gson().toJson(user)}) {
            UserSession.user = null;
            AppPrefs.setUserInfo(ctx(), json);
            SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertNull(json, UserSession.user);
            assertFalse(s.findViewById(R.id.llExitAccount).isShown());
        }
    }

    /** H16: a 60009 reply (the server dropped the session) makes Home fetch a new session for the saved user. */
    @Test
    public void expiredSessionIsRenewed() {
        UserBean user = AccountFixtures.registerAndLogin();
        String oldToken = user.getToken();
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        // A password reset on the server ends every session of the account.
        AccountForgetActivity forget = Robolectric.buildActivity(AccountForgetActivity.class).setup().get();
        AccountFixtures.type(forget, R.id.etMobile, user.getBinding().getMobile());
        click(forget, R.id.tvSendCode);
        assertTrue(Screens.runUntil(() -> TestPayments.lastSmsCode(user.getBinding().getMobile()) != null, 15000));
        AccountFixtures.type(forget, R.id.etCode, TestPayments.lastSmsCode(user.getBinding().getMobile()));
        AccountFixtures.type(forget, R.id.etPassword, AccountFixtures.PASSWORD);
        click(forget, R.id.btnSumbit);
        assertTrue(Screens.runUntil(forget::isFinishing, 15000));
        UserBindingActivity binding = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
        AccountFixtures.type(binding, R.id.etMobile, AccountFixtures.newMobile());
        click(binding, R.id.btnSumbit);
        assertTrue(Screens.runUntil(() -> "登录已失效，请重新登录".equals(toast()), 15000));
        assertTrue(Screens.runUntil(() -> UserSession.user != null && !oldToken.equals(UserSession.user.getToken()), 15000));
        assertEquals(user.getUnionid(), UserSession.user.getUnionid());
        assertTrue(AppPrefs.getUserInfo(ctx()).contains(UserSession.user.getToken()));
        hc.pause().stop().destroy();
    }
}

package cc.norsavio.aiword;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.SettingActivity;
import cc.norsavio.lib.bean.UserBean;
import common.UserSession;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs of JOBS.md §3 and the session jobs SY1, H16 of §16. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void services() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void fresh() {
        Screens.freshProcess();
    }

    /** The view showing this text in the latest popup (XPopup stand-in dialog). */
    static android.view.View dialogButton(String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) if (text.equals(((TextView) v).getText().toString())) return v;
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
        AccountFixtures.login(mobile, AccountFixtures.PASSWORD);
        UserBean user = UserSession.user;
        assertNotNull(user);
        assertEquals("Robin", user.getNickname());
        assertTrue(AppPrefs.getUserInfo(ctx()).contains(user.getUnionid()));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMy).performClick();
        Screens.runUntil(() -> home.myFragment.isResumed(), 5000);
        assertEquals("Robin", ((TextView) home.myFragment.getView().findViewById(R.id.tvTitle)).getText().toString());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvExitAccount).performClick();
        dialogButton("退出").performClick();
        assertTrue(Screens.runUntil(setting::isFinishing, 15000));
        assertNull(UserSession.user);
        assertTrue(AppPrefs.getUserInfo(ctx()).contains("\"isQuit\":true"));
    }
}

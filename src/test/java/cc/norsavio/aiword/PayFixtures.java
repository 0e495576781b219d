package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.LaunchActivity;
import common.UserSession;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay/support area helpers: start the app as a user does (consent, config) and log in through the account screens. */
final class PayFixtures {
    static final String PASSWORD = "Abc123!@#";

    private PayFixtures() {
    }

    /** Agrees on the launch screen and waits until the server's config is stored (merchants, customer, kdoc). */
    static void startApp() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.btnAgreeYes).performClick();
        assertTrue(Screens.runUntil(() -> "stubali".equals(AppPrefs.getAliMerchant(RuntimeEnvironment.getApplication())), 15000));
        assertTrue(Screens.runUntil(() -> shadowOf(launch).peekNextStartedActivity() != null, 15000));
    }

    /** startApp, then registers a new phone account and logs in with it; returns the mobile. */
    static String login() {
        startApp();
        String mobile = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        AccountRegisterActivity reg = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.etNickname)).setText("PayUser");
        ((EditText) reg.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.etPassword)).setText(PASSWORD);
        reg.findViewById(R.id.llAgreeProtocol).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(Screens.runUntil(reg::isFinishing, 15000));
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Screens.runUntil(() -> UserSession.user != null && login.isFinishing(), 15000));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far (Home after the consent) are not the test's concern
        }
        return mobile;
    }

    /** Builds and shows the activity the given activity started last (as the system would). */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextScreen(from, expected).get();
    }

    /** next, giving the screen's controller, for a test that moves it through its lifecycle. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Clicks the view showing this text in the latest dialog (XPopup stand-in); false when absent. */
    static boolean clickInDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
        if (v != null) v.performClick();
        return v != null;
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

}

package cc.norsavio.aiword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.LaunchActivity;
import common.UserSession;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (templates and AI area): starts the app as a user would (consent on LaunchActivity,
 * which stores the server config with the LLM settings), logs in through the account screens,
 * and finds views on screens and popups by their text.
 */
public final class AiFixtures {
    static final String PASSWORD = "Abcd123!";
    private static final Random RANDOM = new Random();

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    private AiFixtures() {
    }

    /** Starts a screen (created, started, resumed), remembered for closeAll. */
    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> start(Class<T> cls, Intent it) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
        OPENED.add(c);
        return c;
    }

    /** Closes the screens a test opened (they unsubscribe from the event bus, as on leaving them). */
    static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> c : OPENED) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        OPENED.clear();
    }

    /** LaunchActivity: agree, wait until it opens Home and the LLM config of the server is stored. */
    static void agreeAndLoadConfig() {
        Activity launch = start(LaunchActivity.class, null).get();
        launch.findViewById(R.id.btnAgreeYes).performClick();
        Screens.runUntil(() -> shadowOf(launch).peekNextStartedActivity() != null
                && AppPrefs.getLlmInfo(RuntimeEnvironment.getApplication(), "language") != null, 20000);
        if (AppPrefs.getLlmInfo(RuntimeEnvironment.getApplication(), "outline") == null) {
            throw new IllegalStateException("config not loaded");
        }
        drainStarted();
    }

    /** Forgets the screens started so far (tests then read only what their own screen starts). */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
    }

    /** Registers a new account and logs in through AccountRegisterActivity / AccountLoginActivity. */
    static void registerAndLogin() {
        String mobile = "137" + String.format("%08d", RANDOM.nextInt(100_000_000));
        AccountRegisterActivity r = start(AccountRegisterActivity.class, null).get();
        r.findViewById(R.id.llAgreeProtocol).performClick();
        ((EditText) r.findViewById(R.id.etNickname)).setText("ai");
        ((EditText) r.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) r.findViewById(R.id.etPassword)).setText(PASSWORD);
        r.findViewById(R.id.btnRegister).performClick();
        Screens.runUntil(r::isFinishing, 15000);
        AccountLoginActivity l = start(AccountLoginActivity.class, null).get();
        ((EditText) l.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) l.findViewById(R.id.etPassword)).setText(PASSWORD);
        l.findViewById(R.id.btnLogin).performClick();
        Screens.runUntil(() -> UserSession.user != null, 15000);
        if (UserSession.user == null) throw new IllegalStateException("login failed");
        drainStarted();
    }


    /** The view (or its clickable parent) showing exactly this text under root, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view with this text on the screen or in its latest dialog. */
    static void tapText(Activity activity, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? findText(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view with text " + text);
        v.performClick();
        Screens.runUntil(() -> true, 200);
    }

    /** Builds the screen the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent next) {
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return start(cls, next).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

package cc.norsavio.aiword;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.Random;

import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.lib.bean.UserBean;
import common.UserSession;

/**
 * Test helper (account area): registers and logs in through the app's own screens, as a user would:
 * AccountRegisterActivity (tick the agreement, fill nickname/phone/password, tap register) and
 * AccountLoginActivity (phone + password, tap login). Other areas may copy this approach.
 */
public final class AccountFixtures {
    /** A password that passes the app's rules (8+ chars, letter, digit, symbol). */
    public static final String PASSWORD = "Abcd123!";
    private static final Random RANDOM = new Random();

    private AccountFixtures() {
    }

    /** A fresh mobile number no other test used (the server lives for the whole run). */
    public static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Registers through AccountRegisterActivity; returns the screen (finished on success). */
    public static AccountRegisterActivity register(String nickname, String mobile, String password) {
        AccountRegisterActivity a = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        a.findViewById(R.id.llAgreeProtocol).performClick();
        type(a, R.id.etNickname, nickname);
        type(a, R.id.etMobile, mobile);
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.btnRegister).performClick();
        // Success closes the screen 150 ms after the reply; a refusal only shows the reply's message.
        Screens.runUntil(() -> a.isFinishing() || (a.registerResult != null && a.registerResult.getStateCode() != 0), 15000);
        return a;
    }

    /** Logs in through AccountLoginActivity; returns the screen (finished on success, user in UserSession). */
    public static AccountLoginActivity login(String mobile, String password) {
        AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(a, R.id.etMobile, mobile);
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.btnLogin).performClick();
        Screens.runUntil(() -> a.isFinishing() || (a.loginResult != null && a.loginResult.getStateCode() != 0), 15000);
        return a;
    }

    /** A new account, registered and logged in; returns the session user. */
    public static UserBean registerAndLogin() {
        String mobile = newMobile();
        register("tester", mobile, PASSWORD);
        login(mobile, PASSWORD);
        if (UserSession.user == null) throw new IllegalStateException("login of " + mobile + " failed");
        return UserSession.user;
    }
}

package cc.norsavio.aiword;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadLocalRandom;

import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import common.UserSession;
import stubs.server.TestPayments;

import static org.junit.Assert.assertTrue;

/** Home-area test helper: a user made through the app's own register, login and VIP screens. */
final class HomeFixtures {
    private HomeFixtures() {
    }

    static final String PASSWORD = "Abc12345!";

    /** Registers and logs in a new user through the account screens; with vip, buys plan 1 too. */
    static void login(String nickname, boolean vip) {
        String mobile = "139" + (10000000 + ThreadLocalRandom.current().nextInt(89999999));
        AccountRegisterActivity reg = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.etNickname)).setText(nickname);
        ((EditText) reg.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.etPassword)).setText(PASSWORD);
        reg.findViewById(R.id.llAgreeProtocol).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(Screens.runUntil(reg::isFinishing, 10000));
        logIn(mobile);
        if (vip) {
            // V3 as the VIP page's JS would send it; the payment provider's notice marks it paid.
            RechargeVipActivity pay = Robolectric.buildActivity(RechargeVipActivity.class).setup().get();
            pay.onMessage("{\"target\":\"GOPAY\",\"data\":{\"payWay\":\"ali\",\"vipId\":1}}");
            assertTrue(Screens.runUntil(() -> pay.orderCreate != null && pay.orderCreate.getData() != null, 10000));
            assertTrue(TestPayments.markPaid(pay.orderCreate.getData().getNo()));
            UserSession.user = null;
            logIn(mobile);
        }
    }

    private static void logIn(String mobile) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Screens.runUntil(() -> UserSession.user != null && login.isFinishing(), 10000));
    }

    /** All texts shown in the latest dialog (XPopup stand-in popups are dialogs over the activity). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /** Taps the view showing this text in the latest dialog. */
    static void clickDialog(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue(text, v != null);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static String started(Activity a) {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}

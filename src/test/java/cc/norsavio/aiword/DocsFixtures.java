package cc.norsavio.aiword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import app.db.NorsavioDoc;
import bridge.JsBridge;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.KdocActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import common.UserSession;
import stubs.server.TestPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents area test helpers: a user, documents and taps made through the app's own screens. */
public final class DocsFixtures {
    private static final String PWD = "Abc123!@#";

    private DocsFixtures() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static DocDbManager db() {
        return DocDbManager.getInstance(ctx());
    }

    static void idle(long millis) {
        Screens.runUntil(() -> false, millis);
    }

    /** Registers a new phone account (AccountRegisterActivity) and logs in with it; returns the mobile. */
    public static String login() {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        AccountRegisterActivity reg = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.etNickname)).setText("docs");
        ((EditText) reg.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.etPassword)).setText(PWD);
        reg.findViewById(R.id.llAgreeProtocol).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue("registered", Screens.runUntil(reg::isFinishing, 15000));
        loginAs(mobile);
        return mobile;
    }

    /** Logs in through AccountLoginActivity. */
    public static void loginAs(String mobile) {
        UserSession.user = null;
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PWD);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue("logged in", Screens.runUntil(() -> login.isFinishing() && UserSession.user != null, 15000));
    }

    /**
     * Buys the monthly plan on RechargeVipActivity (its page's GOPAY message creates the order),
     * has the payment notice mark that order paid, and logs in again to get the plan.
     */
    public static void becomeMember(String mobile) {
        RechargeVipActivity pay = Robolectric.buildActivity(RechargeVipActivity.class).setup().get();
        pay.onMessage("{\"target\":\"GOPAY\",\"data\":{\"payWay\":\"ali\",\"vipId\":1}}");
        assertTrue("order", Screens.runUntil(() -> pay.orderCreate != null && pay.orderCreate.getData() != null, 15000));
        assertTrue(TestPayments.markPaid(pay.orderCreate.getData().getNo()));
        loginAs(mobile);
    }

    /** Opens Home on its Docs tab. */
    public static HomeActivity homeOnDocs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnDoc).performClick();
        idle(1500);
        return home;
    }

    /**
     * Taps the create button, then an entry of the create panel (tvCreateDocx, tvCreateXlsx ...);
     * returns the editor intent. Waits a second so the next default name differs.
     */
    public static Intent create(Activity host, View fab, int entry) {
        fab.performClick();
        idle(200);
        tapView(entry);
        Intent editor = shadowOf(host).getNextStartedActivity();
        assertNotNull(editor);
        idle(1100);
        return editor;
    }

    /** Creates a note through the create panel; returns its row id. */
    public static long newNote(Activity host, View fab) {
        Intent editor = create(host, fab, R.id.tvCreateDocx);
        assertEquals(MarkEditActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getLongExtra("docId", 0);
    }

    /**
     * Opens the note in its editor, lets the page report it ready, and taps back: a cloud note
     * without a server record is created on the server (cloud/v1/auth/doc/create).
     */
    public static NorsavioDoc saveToServer(long docId) {
        Intent intent = new Intent(ctx(), MarkEditActivity.class).putExtra("docId", docId);
        MarkEditActivity editor = Robolectric.buildActivity(MarkEditActivity.class, intent).setup().get();
        idle(500);
        JsBridge.getInstance().onMessage("{\"target\":\"READY\",\"data\":true}");
        JsBridge.getInstance().onMessage("{\"target\":\"MARKDOWN\",\"data\":\"\"}");
        idle(300);
        editor.findViewById(cc.norsavio.marklib.R.id.rlTopBack).performClick();
        assertTrue("saved on server", Screens.runUntil(() -> {
            NorsavioDoc d = db().findDocById(docId);
            return d != null && d.getLastPage() != null && d.getLastPage() > 0;
        }, 15000));
        JsBridge.getInstance().onMessage("{\"target\":\"MARKDOWN\",\"data\":\"\"}");
        idle(300);
        return db().findDocById(docId);
    }

    /** Imports a file through Home's create panel (a member's "import"); returns the local doc id. */
    public static long importFile(HomeActivity home, String name, String content) throws IOException {
        File file = new File(ctx().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        home.docFragment.homeFab.performClick();
        idle(200);
        tapView(R.id.tvImportDoc);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent kdoc = shadowOf(home).getNextStartedActivity();
        assertEquals(KdocActivity.class.getName(), kdoc.getComponent().getClassName());
        idle(1100);
        return kdoc.getLongExtra("docId", 0);
    }

    // ------------------------------------------------------------------ views

    /** The row of a doc list showing this name (the list is laid out as it idles). */
    public static View row(RecyclerView list, String name) {
        Screens.runUntil(() -> findRow(list, name) != null, 4000);
        return findRow(list, name);
    }

    private static View findRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvDocName);
            if (t != null && t.getVisibility() == View.VISIBLE && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a row's "more" button, then a menu entry. */
    public static void menu(RecyclerView list, String name, String entry) {
        View row = row(list, name);
        assertNotNull("row " + name, row);
        row.findViewById(R.id.ibtnMore).performClick();
        idle(200);
        tap(entry);
    }

    /** The top showing popup (XPopup stand-in dialogs). */
    public static View popup() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Taps the clickable view holding this text in the top popup. */
    public static void tap(String text) {
        View v = find(popup(), x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
        assertNotNull("popup text " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(300);
    }

    static void tapView(int id) {
        View v = popup().findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle(300);
    }

    /** Types into the top popup's input field and taps "确定". */
    public static void enter(String text) {
        EditText e = (EditText) find(popup(), x -> x instanceof EditText);
        e.setText(text);
        tap("确定");
    }

    static View find(View root, Predicate<View> test) {
        if (root == null) {
            return null;
        }
        if (test.test(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

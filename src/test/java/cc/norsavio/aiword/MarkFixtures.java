package cc.norsavio.aiword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.ConfigUtils;
import bridge.JsBridge;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.LaunchActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import common.UserSession;
import stubs.server.TestPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Note-editor area helpers: log in through the app's screens, create a note as Home does, open it in
 * MarkEditActivity and play mark.html's part (page loaded, bridge messages), buy VIP.
 */
final class MarkFixtures {
    static final String PASSWORD = "Mark123!@";
    static final String MARK_PAGE = "file:///android_asset/mark.html";

    private MarkFixtures() {
    }

    /** Keeps every script the app evaluates (ShadowWebView keeps the last only). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> JS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            JS.add(script);
        }
    }


    /** Agrees on the launch screen (config stored, Home started), then registers a new phone account and logs in. */
    static void login() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.btnAgreeYes).performClick();
        assertTrue(Screens.runUntil(() -> shadowOf(launch).peekNextStartedActivity() != null, 15000));
        shadowOf(launch).getNextStartedActivity();
        String mobile = "137" + String.format("%08d", new Random().nextInt(100_000_000));
        AccountRegisterActivity reg = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        type(reg, R.id.etNickname, "MarkUser");
        type(reg, R.id.etMobile, mobile);
        type(reg, R.id.etPassword, PASSWORD);
        reg.findViewById(R.id.llAgreeProtocol).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(Screens.runUntil(reg::isFinishing, 15000));
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Screens.runUntil(() -> UserSession.user != null && login.isFinishing(), 15000));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A new note row, as HomeActivity.createDocument(1) makes it; returns its id. */
    static long newNote() {
        return DocDbManager.getInstance(RuntimeEnvironment.getApplication())
                .createDoc(ConfigUtils.generateId("DOC"), ConfigUtils.getDefaultName("文档"), 1, 1L);
    }

    /** Opens the note editor with the extras its callers put; the page reports loaded. */
    static ActivityController<MarkEditActivity> open(long docId, long historyDocId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkEditActivity.class).putExtra("docId", docId);
        if (historyDocId > 0) intent.putExtra("historyDocId", historyDocId);
        RecordingWebView.JS.clear();
        ActivityController<MarkEditActivity> c = Robolectric.buildActivity(MarkEditActivity.class, intent).setup();
        WebView web = c.get().webView;
        assertEquals(MARK_PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, MARK_PAGE);
        return c;
    }

    /** A message of mark.html through its "system" object. */
    static void page(String target, Object data) {
        try {
            JsBridge.getInstance().onMessage(new JSONObject().put("target", target).put("data", data).toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        Screens.runUntil(() -> false, 200);
    }

    /** Waits until the page was sent a script starting with this call, e.g. "NorsavioMark.getMarkdown(". */
    static String awaitJs(String call) {
        Screens.runUntil(() -> findJs(call) != null, 10000);
        String js = findJs(call);
        assertNotNull("no " + call + " in " + RecordingWebView.JS, js);
        return js;
    }

    static String findJs(String call) {
        for (String s : RecordingWebView.JS) if (s.startsWith("javascript:" + call)) return s;
        return null;
    }

    /** The page creates the document it was sent, reports ready and answers getMarkdown with this text. */
    static void ready(String markdown) {
        awaitJs("NorsavioMark.create(");
        page("READY", true);
        awaitJs("NorsavioMark.getMarkdown(");
        RecordingWebView.JS.clear();
        page("MARKDOWN", markdown);
    }

    /** Taps save; the page answers getMarkdown with the edited text. */
    static void save(MarkEditActivity editor, String markdown) {
        RecordingWebView.JS.clear();
        editor.bottomView.findViewById(cc.norsavio.marklib.R.id.tvSaveMark).performClick();
        awaitJs("NorsavioMark.getMarkdown(");
        page("MARKDOWN", markdown);
    }

    /** Buys a VIP plan from the VIP tips popup the activity shows: order, provider notice, return check. */
    static void buyVip(Activity from) {
        assertTrue(clickInDialog("加入会员"));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(RechargeVipActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RechargeVipActivity> c = Robolectric.buildActivity(RechargeVipActivity.class, next).setup();
        RechargeVipActivity vip = c.get();
        shadowOf(vip.webView).getWebViewClient().onPageFinished(vip.webView, "file:///android_asset/vip.html");
        vip.onMessage("{\"target\":\"GOPAY\",\"data\":{\"payWay\":\"ali\",\"vipId\":1}}");
        assertTrue(Screens.runUntil(() -> shadowOf(vip).peekNextStartedActivity() != null, 15000));
        assertTrue(TestPayments.markPaid(vip.orderCreate.getData().getNo()));
        c.pause().resume();
        Screens.runUntil(() -> false, 300);
        assertTrue(clickInDialog("支付已完成"));
        assertTrue(Screens.runUntil(() -> UserSession.user.getVips() != null && !UserSession.user.getVips().isEmpty(), 15000));
    }

    /** Clicks the view showing this text in the latest dialog (XPopup stand-in); false when absent. */
    static boolean clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
        if (v != null) v.performClick();
        Screens.runUntil(() -> false, 200);
        return v != null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks a toolbar view; returns the first script the page then got, or null. */
    static String jsOf(View v) {
        RecordingWebView.JS.clear();
        v.performClick();
        Screens.runUntil(() -> !RecordingWebView.JS.isEmpty(), 1500);
        return RecordingWebView.JS.isEmpty() ? null : RecordingWebView.JS.get(0);
    }

    /** Back (top or system): the editor saves (a history point) and closes once the page answered. */
    static void back(MarkEditActivity editor, String markdown) {
        RecordingWebView.JS.clear();
        editor.getOnBackPressedDispatcher().onBackPressed();
        awaitJs("NorsavioMark.getMarkdown(");
        page("MARKDOWN", markdown);
        assertTrue(editor.isFinishing());
    }

    /** Waits until the note's saved-copy id (set once the sync finished) differs from old; returns it. */
    static String awaitRemark(long docId, String old) {
        DocDbManager db = DocDbManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(Screens.runUntil(() -> {
            String r = db.findDocById(docId).getRemark();
            return r != null && !r.equals(old);
        }, 20000));
        return db.findDocById(docId).getRemark();
    }

    /** The note files of this device are lost (as on another phone). */
    static void deleteLocalData() {
        java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "assets/norsavio/data/data");
        java.io.File[] files = dir.listFiles();
        if (files != null) for (java.io.File f : files) assertTrue(f.delete());
    }

    /** HistoryDocActivity with the extras the cloud doc list's menu puts. */
    static HistoryDocActivity openHistory(long docId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryDocActivity.class).putExtra("docId", docId)
                .putStringArrayListExtra("schemeColors", new java.util.ArrayList<>(java.util.Arrays.asList("#007AFF", "#76aafa")))
                .putExtra("editClass", MarkEditActivity.class.getName()).putExtra("themeColor", "#1fbb7d");
        return Robolectric.buildActivity(HistoryDocActivity.class, intent).setup().get();
    }

    /** GET from the stand-in server: {status, body}. */
    static String[] get(String url) {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return new String[]{String.valueOf(r.code()), r.body() == null ? "" : r.body().string()};
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's record of the signed-in user's document with this key. */
    static JSONObject serverDoc(String key) throws org.json.JSONException {
        String[] r = get("https://data.app.example/doc/lists/" + UserSession.user.getUnionid() + "/" + key);
        assertEquals(r[1], "200", r[0]);
        return new JSONObject(r[1]);
    }
}

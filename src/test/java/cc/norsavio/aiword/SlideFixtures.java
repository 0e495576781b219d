package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import app.jsbridge.SlideBridge;
import app.util.ConfigUtils;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.SlideEditorActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.slidelib.web.SlideWebView;
import common.UserSession;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (slide area): logs in through the app's account screens, makes slide docs as the
 * app's "new slide" path does, opens SlideEditorActivity, plays the slide.html page's part
 * (page-load callback and system.onMessage replies through SlideBridge) and records every script
 * the native side sends to the page, decoded from its exec(target, base64(JSON)) form.
 */
public final class SlideFixtures {
    public static final String PASSWORD = "Abcd123!";
    private static final Random RANDOM = new Random();

    private SlideFixtures() {
    }


    /** The disk cache helper keeps the first test's cache folder in static fields: drop them (@After), as a new process would. */
    public static void reset() {
        try {
            Class<?> c = cc.norsavio.obslib.utils.DiskLruCacheUtils.class;
            java.lang.reflect.Field f = c.getDeclaredField("diskLruCache");
            f.setAccessible(true);
            f.set(null, null);
            f = c.getDeclaredField("directoryPath");
            f.setAccessible(true);
            f.set(null, "");
            app.font.FontManager.fontDir = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app started (consent), then a new account registered and logged in through AccountRegisterActivity / AccountLoginActivity. */
    public static UserBean login() {
        startApp();
        return account();
    }

    /** The app's start: agreeing on the launch screen stores the server's config (merchants, hosts, slide fonts). */
    public static void startApp() {
        cc.norsavio.aiword.activity.LaunchActivity launch = Robolectric.buildActivity(cc.norsavio.aiword.activity.LaunchActivity.class).setup().get();
        launch.findViewById(R.id.btnAgreeYes).performClick();
        Screens.runUntil(() -> "stubali".equals(app.image2.AppPrefs.getAliMerchant(ctx())), 15000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** A new account registered and logged in through the account screens (app already started). */
    public static UserBean account() {
        String mobile = "137" + String.format("%08d", RANDOM.nextInt(100_000_000));
        AccountRegisterActivity r = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        r.findViewById(R.id.llAgreeProtocol).performClick();
        type(r, R.id.etNickname, "slides");
        type(r, R.id.etMobile, mobile);
        type(r, R.id.etPassword, PASSWORD);
        r.findViewById(R.id.btnRegister).performClick();
        Screens.runUntil(r::isFinishing, 15000);
        AccountLoginActivity l = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(l, R.id.etMobile, mobile);
        type(l, R.id.etPassword, PASSWORD);
        l.findViewById(R.id.btnLogin).performClick();
        Screens.runUntil(l::isFinishing, 15000);
        if (UserSession.user == null) throw new IllegalStateException("login of " + mobile + " failed");
        // the screens started so far (Home after the consent) are not the slide tests' concern
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return UserSession.user;
    }

    /**
     * Buys the lifetime VIP plan (vips.json id 3, offered while the config's isLongVip is on) on the
     * VIP screen as the editor's "开通Ai会员" starts it: Alipay order, the provider's notice
     * (TestPayments.markPaid), back from the cashier, "支付已完成": the user's VIP list comes back.
     */
    public static void buyLifetimeVip() {
        Intent i = new Intent(ctx(), cc.norsavio.aiword.activity.RechargeVipActivity.class).putExtra("source", "Ai");
        ActivityController<cc.norsavio.aiword.activity.RechargeVipActivity> c = Robolectric.buildActivity(cc.norsavio.aiword.activity.RechargeVipActivity.class, i).setup();
        cc.norsavio.aiword.activity.RechargeVipActivity vip = c.get();
        shadowOf(vip.webView).getWebViewClient().onPageFinished(vip.webView, "file:///android_asset/vip.html");
        Screens.runUntil(() -> UserSession.vips != null, 15000);
        vip.onMessage("{\"target\":\"GOPAY\",\"data\":{\"payWay\":\"ali\",\"vipId\":3}}");
        Screens.runUntil(() -> shadowOf(vip).peekNextStartedActivity() != null, 15000);
        if (!stubs.server.TestPayments.markPaid(vip.orderCreate.getData().getNo())) throw new IllegalStateException("no order");
        c.pause().resume();
        Screens.runUntil(() -> false, 300);
        PayFixtures.clickInDialog("支付已完成");
        Screens.runUntil(() -> UserSession.user.getVips() != null && !UserSession.user.getVips().isEmpty(), 15000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A blank slide doc in the root folder, made as NewSlideActivity does. */
    public static long newSlideDoc() {
        return DocDbManager.getInstance(ctx()).createDoc(ConfigUtils.generateId("SLIDE"), ConfigUtils.getDefaultName("演示"), 3, 1L);
    }

    /**
     * An AI outline doc (state 7) as the outline screens leave it: its markdown in the disk cache
     * under the doc key; returns its id.
     */
    public static long outlineDoc(String markdown) {
        String key = ConfigUtils.generateId("OUTLINE");
        long id = DocDbManager.getInstance(ctx()).createDoc(key, "大纲", 7, 1L);
        cc.norsavio.obslib.utils.DiskLruCacheUtils.write(ctx(), key, new com.google.gson.Gson().toJson(java.util.Collections.singletonMap("mark", markdown)));
        return id;
    }

    /** A slide doc for template templateId filled from outline outlineId, made as GenerateActivity does. */
    public static long templateSlideDoc(int templateId, long outlineId) {
        return DocDbManager.getInstance(ctx()).insertDoc(ConfigUtils.generateId("SLIDE"), ConfigUtils.getDefaultName("演示"), 3, 1200, 1L, templateId, outlineId);
    }

    /** The editor of a template slide doc as GenerateActivity starts it (the page has loaded). */
    public static Editor openTemplate(long docId, int templateId, long outlineId) {
        return open(docId, "templateId", templateId, "outlineId", outlineId, "use", true);
    }

    /** The editor opened on docId with extra (key, value) pairs; the page has loaded (slide.html's window.onload). */
    public static Editor open(long docId, Object... extras) {
        Intent i = new Intent(ctx(), SlideEditorActivity.class).putExtra("docId", docId);
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof Long) i.putExtra((String) extras[k], (Long) v);
            else if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
            else if (v instanceof Boolean) i.putExtra((String) extras[k], (Boolean) v);
        }
        Editor e = new Editor(Robolectric.buildActivity(SlideEditorActivity.class, i).setup());
        if (!e.activity.isFinishing()) {
            shadowOf(e.web).getWebViewClient().onPageFinished(e.web, "file:///android_asset/slide.html");
            e.page("all", "handle", "loaded");
        }
        return e;
    }

    /** One open editor: its activity, web view and the scripts it sent to the page. */
    public static final class Editor {
        public final ActivityController<SlideEditorActivity> controller;
        public final SlideEditorActivity activity;
        public final SlideWebView web;
        /** Every exec(...) the page received, decoded: {"target": ..., "data": {...}}. */
        public final List<JSONObject> sent = new ArrayList<>();
        private String seen;

        Editor(ActivityController<SlideEditorActivity> c) {
            controller = c;
            activity = c.get();
            web = activity.findViewById(cc.norsavio.slidelib.R.id.slideWebview);
        }

        /** The page calls system.onMessage(JSON {target, data:{target, data}}), as slide.html's send(). */
        public void page(String outer, String inner, String data) {
            try {
                JSONObject m = new JSONObject().put("target", outer).put("data", new JSONObject().put("target", inner).put("data", data));
                SlideBridge.getInstance().onMessage(m.toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Runs the main looper task by task (recording each script) until a sent script matches or time is up. */
        public JSONObject await(Predicate<JSONObject> match, long millis) {
            return await(0, match, millis);
        }

        /** As await, looking only at scripts sent from index from on. */
        public JSONObject await(int from, Predicate<JSONObject> match, long millis) {
            long end = System.currentTimeMillis() + millis;
            while (true) {
                for (int k = from; k < sent.size(); k++) if (match.test(sent.get(k))) return sent.get(k);
                from = sent.size();
                if (System.currentTimeMillis() > end) return null;
                step();
            }
        }

        /** Runs until the condition holds, recording scripts on the way. */
        public boolean until(java.util.function.BooleanSupplier done, long millis) {
            long end = System.currentTimeMillis() + millis;
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > end) return false;
                step();
            }
            return true;
        }

        /** The first script sent for this JS target ("all", "element", "slide") whose data.target is inner. */
        public JSONObject await(String target, String inner, long millis) {
            return await(j -> target.equals(j.optString("exec")) && inner.equals(j.optString("target")), millis);
        }

        private void step() {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) {
                try {
                    Thread.sleep(looper.getNextScheduledTaskTime().isZero() ? 10 : 2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (!looper.isIdle() || !looper.getNextScheduledTaskTime().isZero()) looper.runOneTask();
            record();
        }

        private void record() {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js == null || js == seen) return;
            seen = js;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("javascript:exec\\('(\\w+)','(.*)'\\)").matcher(js);
            if (!m.matches()) return;
            try {
                JSONObject o = new JSONObject(new String(Base64.decode(m.group(2), Base64.DEFAULT), StandardCharsets.UTF_8));
                o.put("exec", m.group(1));
                sent.add(o);
            } catch (Exception ignored) {
            }
        }
    }
}

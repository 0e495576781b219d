package cc.norsavio.aiword;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.ConfigUtils;
import app.util.StringEncryptor;
import org.robolectric.RuntimeEnvironment;
import cc.norsavio.aiword.activity.AccountLoginActivity;
import cc.norsavio.aiword.activity.AccountRegisterActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import common.UserSession;
import jsbridge.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sheet editor test helpers: login through the account screens, the page side of sheet.html. */
final class SheetFixtures {
    private SheetFixtures() {
    }

    /** Records every script the sheet page is given (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }


    /** Registers a new account and signs in with it; returns the user's unionid. */
    static String login() {
        String mobile = "13" + (5 + new Random().nextInt(5)) + String.format("%08d", new Random().nextInt(100000000));
        String pwd = "Sheet#2024";
        AccountRegisterActivity reg = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        reg.findViewById(R.id.llAgreeProtocol).performClick();
        ((EditText) reg.findViewById(R.id.etNickname)).setText("sheet");
        ((EditText) reg.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.etPassword)).setText(pwd);
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(Screens.runUntil(reg::isFinishing, 15000));
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Screens.runUntil(() -> UserSession.user != null && login.isFinishing(), 15000));
        return UserSession.user.getUnionid();
    }

    /** A new sheet as HomeActivity.createDocument(4) makes it, and the intent it starts the editor with. */
    static Intent newSheet(Context ctx) {
        long docId = DocDbManager.getInstance(ctx).createDoc(ConfigUtils.generateId("SHEET"), ConfigUtils.getDefaultName("表格"), 4, 1L);
        return new Intent(ctx, SheetEditActivity.class).putExtra("themeColor", "#1fbb7d").putExtra("docId", docId);
    }

    /** Starts the editor and plays the page's start: page loaded, script loaded, sheet created, ready. */
    static SheetEditActivity open(Intent intent) {
        ScriptLog.SCRIPTS.clear();
        cacheSheetScript(RuntimeEnvironment.getApplication());
        SheetEditActivity a = Robolectric.buildActivity(SheetEditActivity.class, intent).setup().get();
        shadowOf(a.sheetWebView).getWebViewClient().onPageFinished(a.sheetWebView, shadowOf(a.sheetWebView).getLastLoadedUrl());
        assertEquals("NorsavioSheet.loadScript(" + JSONObject.quote(a.sheetScriptPath) + ")", awaitScript("NorsavioSheet.loadScript("));
        page(a, "LOADED", json("{target:'" + a.sheetScriptPath + "',loaded:true}"));
        assertTrue(Screens.runUntil(() -> script("NorsavioSheet.create(") != null || script("NorsavioSheet.importData(") != null
                || a.isFinishing(), 15000));
        page(a, "READY", true);
        page(a, "SHEETFLAGS", new org.json.JSONArray().put(1));
        return a;
    }

    /** The sheet script as an earlier start downloaded it into the files directory. */
    static void cacheSheetScript(Context ctx) {
        File js = new File(ctx.getFilesDir(), "assets/norsavio/sheet/js/" + StringEncryptor.encrypt("js/sheet/1.0.0/android/sheet.min.js") + ".js");
        js.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(js)) {
            out.write("/* sheet */".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message of the page to native, as sheet.html sends it through the "system" object. */
    static void page(SheetEditActivity a, String target, Object data) {
        try {
            JsBridge bridge = (JsBridge) shadowOf(a.sheetWebView).getJavascriptInterface("system");
            bridge.onMessage(new JSONObject().put("target", target).put("data", data).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's sheet data with one sheet whose A1 holds the value. */
    static JSONObject sheets(String a1) {
        return json("{data:[{name:'Sheet1',active:1,index:0,celldata:[{r:0,c:0,v:{v:'" + a1 + "'}}]}]}");
    }

    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last script given to the page that starts with the prefix, or null. */
    static String script(String prefix) {
        String found = null;
        for (String s : ScriptLog.SCRIPTS) {
            if (s.startsWith("javascript:" + prefix)) {
                found = s.substring("javascript:".length());
            }
        }
        return found;
    }

    /** Two fingers spread apart on the view (a pinch to zoom in). */
    static void pinch(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float[][] start = {{100, 100}, {300, 300}};
        v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, 1, start, 0));
        v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, start, 0));
        for (int i = 1; i <= 5; i++) {
            float d = 40 * i;
            v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_MOVE, 2, new float[][]{{100 - d, 100 - d}, {300 + d, 300 + d}}, 20 * i));
        }
        float[][] end = {{-100, -100}, {500, 500}};
        v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, end, 120));
        v.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_UP, 1, end, 140));
    }

    private static android.view.MotionEvent touch(long down, int action, int count, float[][] xy, long at) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[count];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return android.view.MotionEvent.obtain(down, down + at, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Clicks a view and returns the scripts the page then got, joined by ";" (the cell scroll left out). */
    static String js(android.view.View v) {
        ScriptLog.SCRIPTS.clear();
        v.performClick();
        Screens.runUntil(() -> false, 300);
        StringBuilder sb = new StringBuilder();
        for (String s : ScriptLog.SCRIPTS) {
            if (!s.equals("javascript:NorsavioSheet.scrollCell()")) {
                sb.append(sb.length() > 0 ? ";" : "").append(s.substring("javascript:".length()));
            }
        }
        return sb.toString();
    }

    /** Clicks the view showing this text in the latest dialog (XPopup stand-in); false when absent. */
    static boolean clickInDialog(String text) {
        Screens.runUntil(() -> false, 300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
        if (v != null) {
            v.performClick();
        }
        Screens.runUntil(() -> false, 300);
        return v != null;
    }

    /** The text field of the latest dialog, or null. */
    static EditText dialogInput() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? null : first(d.getWindow().getDecorView(), EditText.class);
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v.getParent() instanceof android.widget.RelativeLayout && ((android.view.View) v.getParent()).hasOnClickListeners()
                    ? (android.view.View) v.getParent() : v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static <T> T first(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = first(g.getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits for a script with the prefix, running the main looper. */
    static String awaitScript(String prefix) {
        assertTrue("no script " + prefix, Screens.runUntil(() -> script(prefix) != null, 10000));
        return script(prefix);
    }
}

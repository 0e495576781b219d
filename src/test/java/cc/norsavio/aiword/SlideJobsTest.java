package cc.norsavio.aiword;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.db.NorsavioDoc;
import cc.norsavio.lib.bean.UserBean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import sync.model.DocItem;
import app.sync.DocEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.view.CircleShapView;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

import static cc.norsavio.aiword.SlideFixtures.Editor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Slide editor jobs of JOBS.md §13.3: SL1–SL16, J21. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(shadows = Screens.NumericHosts.class)
public class SlideJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void services() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        Screens.androidHostnameVerifier();
        EventBus.getDefault().register(posts);
    }

    @After
    public void fresh() {
        EventBus.getDefault().unregister(posts);
        Screens.freshProcess();
        SlideFixtures.reset();
    }

    private final Posts posts = new Posts();

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** SL1: a new local slide doc opens; the page gets its title to show. */
    @Test
    public void openLocalDocSendsTitleToPage() throws Exception {
        long docId = SlideFixtures.newSlideDoc();
        NorsavioDoc doc = DocDbManager.getInstance(ctx()).findDocById(docId);
        Editor e = SlideFixtures.open(docId);
        JSONObject json = e.await(j -> "all".equals(j.optString("exec")) && "handle".equals(j.optString("target"))
                && "json".equals(j.optJSONObject("data").optString("type")), 10000);
        assertNotNull("no json sent: " + e.sent, json);
        assertEquals(doc.getPath(), json.getJSONObject("data").getJSONObject("value").getString("title"));
        assertFalse(e.activity.isFinishing());
    }

    /** The first view under root (depth first) whose tag equals tag. */
    private static View tagged(View root, Object tag) {
        if (tag.equals(root.getTag())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = tagged(((ViewGroup) root).getChildAt(i), tag);
                if (v != null) return v;
            }
        return null;
    }

    /** An open blank doc whose page has rendered (slide.html's 'loadslided'), with an element of this type selected. */
    private static Editor editorWith(String type, String attrs) {
        Editor e = SlideFixtures.open(SlideFixtures.newSlideDoc());
        e.page("all", "handle", "loadslided");
        e.page("element", "select", "{\"id\":\"el1\",\"type\":\"" + type + "\"}");
        e.page("element", "attrs", attrs);
        e.until(() -> e.activity.activityReady && e.activity.currentElement != null, 5000);
        return e;
    }

    /** The next script for the page's element target ("create", "command", "shape", "order", "image") after the sent ones so far. */
    private static JSONObject next(Editor e, String target) {
        int from = e.sent.size();
        return e.await(j -> e.sent.indexOf(j) >= from && target.equals(j.optString("target")), 5000);
    }

    /** SL4: the text tool adds a text box; the shape panel's cells add a line or a shape. */
    @Test
    public void insertTextShapeAndLine() throws Exception {
        Editor e = editorWith("text", "{}");
        e.activity.findViewById(R.id.rlToolText).performClick();
        JSONObject text = next(e, "create");
        assertEquals("text", text.getJSONObject("data").getString("type"));
        e.activity.findViewById(R.id.rlToolGraph).performClick();
        assertTrue(e.activity.graphToolbar.isShown());
        tagged(e.activity.graphToolbar, "dashed").performClick();
        JSONObject line = next(e, "create");
        assertEquals("line", line.getJSONObject("data").getString("type"));
        assertEquals("dashed", line.getJSONObject("data").getString("value"));
        tagged(e.activity.graphToolbar, "rect-shape-001").performClick();
        JSONObject shape = next(e, "create");
        assertEquals("shape", shape.getJSONObject("data").getString("type"));
        assertEquals("rect-shape-001", shape.getJSONObject("data").getString("value"));
    }

    /** SL6: bold, a bigger size, italic, a font colour and a font face go to the selected text. */
    @Test
    public void formatText() throws Exception {
        Editor e = editorWith("text", "{\"id\":\"el1\",\"fill\":\"\",\"opacity\":1,\"borderColor\":\"#000000\",\"borderStyle\":\"solid\",\"borderWidth\":0,\"fontsize\":\"24px\",\"fontname\":\"\",\"bold\":false,\"em\":false,\"underline\":false,"
                + "\"strikethrough\":false,\"align\":\"left\",\"bulletList\":false,\"orderedList\":false,\"listStyleType\":\"\",\"color\":\"#000000\",\"lineHeight\":1.2,\"wordSpace\":0,\"paragraphSpace\":0}");
        e.activity.findViewById(R.id.rlToolBold).performClick();
        assertEquals("bold", next(e, "command").getJSONObject("data").getString("command"));
        e.activity.findViewById(R.id.rlToolFontAdd).performClick();
        assertEquals("fontsize-add", next(e, "command").getJSONObject("data").getString("command"));
        e.activity.fontToolbar.findViewById(R.id.rlToolItalic).performClick();
        assertEquals("em", next(e, "command").getJSONObject("data").getString("command"));
        e.activity.findViewById(R.id.rlToolFontColor).performClick();
        e.until(() -> e.activity.colorToolbar.isShown(), 2000);
        View red = tagged(e.activity.colorToolbar, "color:#FF7800");
        assertNotNull(red);
        red.performClick();
        JSONObject color = next(e, "command").getJSONObject("data");
        assertEquals("color", color.getString("command"));
        assertEquals("#FF7800", color.getString("value"));
        e.activity.setFontName("Serif");
        assertEquals("Serif", next(e, "command").getJSONObject("data").getString("value"));
    }

    /** SL7: alignment, bullets, indent and line height go to the selected paragraph. */
    @Test
    public void formatParagraphs() throws Exception {
        Editor e = editorWith("text", "{\"id\":\"el1\",\"fill\":\"\",\"opacity\":1,\"borderColor\":\"#000000\",\"borderStyle\":\"solid\",\"borderWidth\":0,\"fontsize\":\"32px\",\"fontname\":\"\",\"bold\":false,\"em\":false,\"underline\":false,"
                + "\"strikethrough\":false,\"align\":\"left\",\"bulletList\":false,\"orderedList\":false,\"listStyleType\":\"\",\"color\":\"#000000\",\"lineHeight\":1.2,\"wordSpace\":0,\"paragraphSpace\":0}");
        e.activity.findViewById(R.id.rlToolAlignCenter).performClick();
        JSONObject align = next(e, "command").getJSONObject("data");
        assertEquals("align", align.getString("command"));
        assertEquals("center", align.getString("value"));
        e.activity.findViewById(R.id.rlToolListUnorder).performClick();
        assertEquals("disc", next(e, "command").getJSONObject("data").getString("value"));
        e.activity.fontToolbar.findViewById(R.id.rlToolIndent).performClick();
        assertEquals("+1", next(e, "command").getJSONObject("data").getString("value"));
        ViewGroup heights = e.activity.lineHeightToolbar.findViewById(R.id.llLineHeights);
        heights.getChildAt(heights.getChildCount() - 1).performClick();
        JSONObject lh = next(e, "command").getJSONObject("data");
        assertEquals("lineheight", lh.getString("command"));
    }

    /** SL8: border style, fill and layer order go to the selected shape. */
    @Test
    public void styleShapeAndLayerOrder() throws Exception {
        Editor e = editorWith("shape", "{\"id\":\"el1\",\"fill\":\"#ff6454\",\"opacity\":1,\"borderColor\":\"#000000\",\"borderStyle\":\"solid\",\"borderWidth\":0}");
        e.activity.shapeSetToolbar.findViewById(R.id.rlToolBorderDashed).performClick();
        JSONObject style = next(e, "shape").getJSONObject("data");
        assertEquals("style", style.getString("command"));
        assertEquals("dashed", style.getString("value"));
        e.activity.shapeSetToolbar.findViewById(R.id.rlOpacityReduce).performClick();
        assertEquals("99", next(e, "shape").getJSONObject("data").getString("value"));
        e.activity.findViewById(R.id.rlToolFront).performClick();
        assertEquals("top", next(e, "order").getString("data"));
        e.activity.shapeSetToolbar.findViewById(R.id.rlToolBack).performClick();
        assertEquals("bottom", next(e, "order").getString("data"));
    }

    /** SL9: the page's paste request (the editor bar's 粘贴: ('slide','paste','')) sends the clipboard's slide text back; an empty clipboard only warns. */
    @Test
    public void pasteSlideFromClipboard() throws Exception {
        Editor e = editorWith("text", "{}");
        e.page("slide", "paste", "");
        e.until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(e.activity.getString(R.string.paste_no_content), ShadowToast.getTextOfLatestToast());
        String copied = "[{\"id\":\"s9\",\"elements\":[]}]";
        ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("slide", copied));
        e.page("slide", "paste", "");
        JSONObject paste = e.await(j -> "slide".equals(j.optString("exec")), 5000);
        assertEquals(copied, paste.getString("data"));
    }

    /** SL10: the page's play request (the preview bar's 播放: ('all','mode',{type:player,action:switch})) switches to player mode; back in player mode
     *  goes to preview (as the player bar's 退出 asks with {type:preview,action:switch}). */
    @Test
    public void playAndPreview() throws Exception {
        Editor e = editorWith("text", "{}");
        e.page("all", "mode", "{\"type\":\"player\",\"action\":\"switch\"}");
        assertNotNull(e.await(j -> "mode".equals(j.optString("target")) && "player".equals(j.optString("data")), 5000));
        e.page("all", "mode", "{\"type\":\"player\",\"action\":\"complete\"}");
        e.until(() -> e.activity.keyboardShown, 3000);
        e.activity.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(e.await(j -> "mode".equals(j.optString("target")) && "preview".equals(j.optString("data")), 5000));
    }

    /** What the editor posts on the app's event bus (DocItem for H14's cloud sync, DocEvent for the lists). */
    public static class Posts {
        public final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onItem(DocItem item) {
            got.add(item);
        }

        @Subscribe
        public void onEvent(DocEvent event) {
            got.add(event);
        }
    }

    static final String SLIDES = "[{\"id\":\"s1\",\"elements\":[{\"id\":\"t1\",\"type\":\"text\",\"left\":128,\"top\":72,\"width\":384,\"content\":\"<p>Hello</p>\"}]}]";

    /** The page's PPTX export of the slides (base64 of a real .pptx). */
    static String pptx() throws Exception {
        return android.util.Base64.encodeToString(Files.readAllBytes(Paths.get("src/main/assets/pptx_empty.pptx")), android.util.Base64.NO_WRAP);
    }

    /** The storage server's object (its data file, found by the key its .meta names) whose key ends with this name, or null. */
    static Path stored(String suffix) {
        Path root = Paths.get(System.getProperty("stubs.store", "target/stub-store"), "objects");
        try (Stream<Path> all = Files.walk(root)) {
            return all.filter(p -> p.toString().endsWith(".meta")).filter(p -> {
                try {
                    return new JSONObject(new String(Files.readAllBytes(p), "UTF-8")).getString("key").endsWith(suffix);
                } catch (Exception e) {
                    return false;
                }
            }).map(p -> Paths.get(p.toString().replaceAll("\\.meta$", ""))).findFirst().orElse(null);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Plays the page's part of a save: the page's back button (返回 on the editor bar: ('all','handle','back')), then answers the editor's json request with the slides and its pptx request with the file. */
    static void answerSave(Editor e, String slides) throws Exception {
        int from = e.sent.size();
        e.page("all", "handle", "back");
        assertNotNull("no json request", e.await(from, j -> "handle".equals(j.optString("target")) && "update".equals(j.optJSONObject("data").optString("action"))
                && "json".equals(j.optJSONObject("data").optString("type")) && !j.optJSONObject("data").has("value"), 20000));
        e.page("all", "json", slides);
        assertNotNull("no pptx request", e.await(from, j -> "handle".equals(j.optString("target")) && "pptx".equals(j.optJSONObject("data").optString("type")), 20000));
        e.page("all", "pptx", pptx());
    }

    /** The editor has left and reported its saved change (DocItem) for the cloud sync. */
    private boolean saved(Editor e) {
        return e.until(() -> e.activity.isFinishing() && posts.got.stream().anyMatch(o -> o instanceof DocItem), 20000);
    }

    /** SL11, SL12 (no template: no gate): leaving a new doc (the editor bar's 返回, ('all','handle','back')) makes the cloud doc, appends the slides' diff on the storage server,
     *  writes the .PPTX and reports the change for H14; opened again, an edit the page reports is saved by Back (a second diff record), and an unchanged deck closes at once. */
    @Test
    public void backSavesNewDocToCloud() throws Exception {
        UserBean user = SlideFixtures.login();
        long docId = SlideFixtures.newSlideDoc();
        Editor e = SlideFixtures.open(docId);
        e.page("all", "handle", "loadslided");
        answerSave(e, SLIDES);
        String diffKey = user.getUnionid() + "/" + e.activity.slideInfo.getName() + ".DIFF";
        assertTrue(saved(e));
        NorsavioDoc doc = DocDbManager.getInstance(ctx()).findDocById(docId);
        assertTrue(doc.getLastPage() > 0);
        assertTrue(new File(e.activity.pptxDir + doc.getPath() + ".PPTX").isFile());
        Path diff = stored(diffKey);
        String record = app.util.AesCipher.decrypt(doc.getName(), new String(Files.readAllBytes(diff), "UTF-8"));
        assertTrue(record, record.contains("Hello"));
        DocItem item = (DocItem) posts.got.stream().filter(o -> o instanceof DocItem).findFirst().orElse(null);
        assertNotNull(item);
        assertEquals(doc.getName(), item.getKey());
        assertEquals(DocItem.Action.CHANGE, item.getAction());
        assertTrue(item.isUpload());
        String edited = SLIDES.replace("Hello", "World");
        Editor again = SlideFixtures.open(docId);
        again.page("all", "handle", "loadslided");
        assertTrue(again.until(() -> again.activity.activityReady && again.activity.lastData != null, 10000));
        again.page("all", "json", edited);
        assertTrue(again.until(() -> again.activity.dataChanged, 5000));
        posts.got.clear();
        answerSave(again, edited);
        assertTrue(saved(again));
        String[] records = new String(Files.readAllBytes(diff), "UTF-8").split(",");
        assertTrue(app.util.AesCipher.decrypt(doc.getName(), records[records.length - 1]).contains("World"));
        Editor same = SlideFixtures.open(docId);
        same.page("all", "handle", "loadslided");
        int from = same.sent.size();
        same.page("all", "handle", "back");
        assertTrue(same.until(() -> same.activity.isFinishing(), 5000));
        assertEquals(from, same.sent.size());
    }

    /** SL1 (share): a saved cloud doc without its PPTX on the phone (the doc list's share opens the editor then) is exported again in preview and the PPTX handed to the share view.
     *  No page control here: the page reports its loaded deck and answers the save; in preview the bar's ⋯ (('all','handle','more')) starts the same save and share. */
    @Test
    public void shareModeSavesAndOffersPptx() throws Exception {
        SlideFixtures.login();
        long docId = SlideFixtures.newSlideDoc();
        Editor first = SlideFixtures.open(docId);
        first.page("all", "handle", "loadslided");
        answerSave(first, SLIDES);
        assertTrue(saved(first));
        assertTrue(new File(first.activity.pptxDir + first.activity.slideInfo.getPath() + ".PPTX").delete());
        Editor e = SlideFixtures.open(docId, "isShare", true);
        assertNotNull(e.await(j -> "setting".equals(j.optString("target")) && "preview".equals(j.optJSONObject("data").optString("key")) && j.optJSONObject("data").optBoolean("value"), 5000));
        e.page("all", "handle", "loadslided");
        assertNotNull(e.await(j -> "handle".equals(j.optString("target")) && "json".equals(j.optJSONObject("data").optString("type")) && !j.optJSONObject("data").has("value"), 20000));
        e.page("all", "json", SLIDES);
        assertNotNull(e.await(j -> "handle".equals(j.optString("target")) && "pptx".equals(j.optJSONObject("data").optString("type")), 20000));
        e.page("all", "pptx", pptx());
        assertTrue(e.until(() -> e.activity.shareDocView.isShow(), 20000));
        assertEquals(e.activity.pptxDir + e.activity.slideInfo.getPath() + ".PPTX", e.activity.shareDocView.filePath);
        assertTrue(new File(e.activity.shareDocView.filePath).isFile());
    }

    static final String OUTLINE = "# 年度总结\n## 市场\n- **增长**: 两成\n- **客户**: 三百家\n## 产品\n- **发布**: 三款\n";

    /** SL3: template 1 filled from an AI outline: each outline page gets a template page (decrypted page data) with room for its points (sections of 1-4), filled with each point's label and text in the outline's order, sent to the page one by one. */
    @Test
    public void templateFilledFromOutline() throws Exception {
        long outlineId = SlideFixtures.outlineDoc("# 年度总结\n## 市场\n- **增长**: 两成\n- **客户**: 三百家\n- **渠道**: 五条\n## 产品\n### 发布\n- **新品**: 三款\n"
                + "### 质量\n- **返修**: 减半\n- **好评**: 九成\n### 计划\n- **一季**: 立项\n- **二季**: 研发\n- **三季**: 试产\n- **四季**: 上市\n");
        long docId = SlideFixtures.templateSlideDoc(1, outlineId);
        Editor e = SlideFixtures.openTemplate(docId, 1, outlineId);
        String deck = generated(e).toString();
        assertFalse(e.activity.isFinishing());
        assertEquals(8, e.activity.outlines.size());
        int at = 0;
        for (String text : new String[]{"年度总结", "增长", "两成", "客户", "三百家", "渠道", "五条", "新品", "三款", "返修", "减半", "好评", "九成",
                "一季", "立项", "二季", "研发", "三季", "试产", "四季", "上市"})
            assertTrue(text + " in order in " + deck, (at = deck.indexOf(text, at)) >= 0);
        assertEquals("年度总结", DocDbManager.getInstance(ctx()).findDocById(docId).getPath());
    }

    /** Collects the slides the editor sends the page one by one while building a template deck, until it sends the whole deck. */
    static org.json.JSONArray generated(Editor e) {
        org.json.JSONArray deck = new org.json.JSONArray();
        JSONObject last = e.await(j -> {
            JSONObject d = j.optJSONObject("data");
            if (d != null && "slide".equals(d.optString("type"))) {
                try {
                    org.json.JSONArray one = new org.json.JSONArray(d.getJSONObject("value").getString("data"));
                    for (int i = 0; i < one.length(); i++) deck.put(one.get(i));
                } catch (org.json.JSONException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            return d != null && "json".equals(d.optString("type")) && d.has("value") && deck.length() > 0;
        }, 30000);
        assertNotNull("slides: " + deck, last);
        return deck;
    }

    /** SL12 (entitlement: the account's free AI save), SL2: an edited template deck is left: the apply check lets the cloud doc be made, the deck's data goes to the storage server; opened again with no copy on the phone, the deck comes back from the server. */
    @Test
    public void editedTemplateDeckSavedAndFoundAgain() throws Exception {
        SlideFixtures.login();
        long outlineId = SlideFixtures.outlineDoc(OUTLINE);
        long docId = SlideFixtures.templateSlideDoc(1, outlineId);
        Editor e = SlideFixtures.openTemplate(docId, 1, outlineId);
        org.json.JSONArray deck = generated(e);
        deck.getJSONObject(0).getJSONArray("elements").put(new JSONObject("{\"id\":\"mine\",\"type\":\"text\",\"left\":64,\"top\":36,\"width\":256,\"content\":\"<p>我的修改</p>\"}"));
        e.page("all", "handle", "loadslided");
        answerSave(e, deck.toString());
        assertTrue(saved(e));
        NorsavioDoc doc = DocDbManager.getInstance(ctx()).findDocById(docId);
        assertTrue(doc.getLastPage() > 0);
        assertNotNull(stored("/" + doc.getName() + ".DIFF"));
        // another phone: no local copy of the deck
        cc.norsavio.obslib.utils.DiskLruCacheUtils.write(ctx(), doc.getName(), "");
        new File(e.activity.jsonCacheDir + doc.getName() + ".JSON").delete();
        Editor again = SlideFixtures.open(docId);
        JSONObject json = again.await(j -> j.optJSONObject("data") != null && j.optJSONObject("data").optJSONObject("value") != null
                && j.optJSONObject("data").optJSONObject("value").has("data"), 20000);
        assertNotNull("sent: " + again.sent, json);
        String shown = json.getJSONObject("data").getJSONObject("value").getString("data");
        assertTrue(shown, shown.contains("我的修改") && shown.contains("两成") && new org.json.JSONArray(shown).length() == 5);
    }

    /** The first shown view under root whose text is text. */
    private static View text(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The server doc id the app stored for this doc (0 when none). */
    private static long cloudId(long docId) {
        Long id = DocDbManager.getInstance(ctx()).findDocById(docId).getLastPage();
        return id == null ? 0 : id;
    }

    /** A generated template deck left through the page's back button (the AI save check starts). */
    private static Editor leaveNewDeck() {
        long outlineId = SlideFixtures.outlineDoc(OUTLINE);
        Editor e = SlideFixtures.openTemplate(SlideFixtures.templateSlideDoc(1, outlineId), 1, outlineId);
        generated(e);
        e.page("all", "handle", "loadslided");
        e.page("all", "handle", "back");
        return e;
    }

    /** SL13: the account's free AI save used, the second AI deck's save is stopped: buy → Alipay → order/create, pay info, H5 cashier (MyWebPayActivity); back unpaid: "未支付", no cloud doc; paid (provider's notice): the next save finds the order and makes it. */
    @Test
    public void secondAiSaveNeedsPaidOrder() throws Exception {
        SlideFixtures.login();
        Editor first = leaveNewDeck();
        assertTrue(first.until(() -> cloudId(first.activity.docId) > 0, 20000));
        Editor e = leaveNewDeck();
        assertTrue(e.until(() -> e.activity.vipPopup != null && e.activity.vipPopup.isShow(), 20000));
        assertEquals("非Ai会员提醒", ((android.widget.TextView) e.activity.vipTipsView.findViewById(cc.norsavio.aiword.R.id.tvTitle)).getText().toString());
        e.activity.vipTipsView.findViewById(cc.norsavio.aiword.R.id.btnBuyOrUse).performClick();
        e.activity.bottomPayView.findViewById(cc.norsavio.aiword.R.id.tvAlipay).performClick();
        assertTrue(e.until(() -> shadowOf(e.activity).peekNextStartedActivity() != null, 20000));
        android.content.Intent pay = shadowOf(e.activity).getNextStartedActivity();
        assertEquals(cc.norsavio.aiword.activity.MyWebPayActivity.class.getName(), pay.getComponent().getClassName());
        String orderNo = e.activity.orderCreateBean.getData().getNo();
        assertTrue(pay.getStringExtra("url").contains(orderNo));
        // back from the cashier without paying
        e.controller.pause().resume();
        assertTrue(e.until(() -> text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付已完成") != null, 5000));
        text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付已完成").performClick();
        assertTrue(e.until(() -> "未支付，请重新支付！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0L, cloudId(e.activity.docId));
        // the provider's notice marks the order paid: leaving again, the apply check finds the paid order for this deck
        assertTrue(stubs.server.TestPayments.markPaid(orderNo));
        e.page("all", "handle", "back");
        assertTrue(e.until(() -> cloudId(e.activity.docId) > 0, 20000));
        assertEquals((long) e.activity.orderCreateBean.getData().getId(), (long) DocDbManager.getInstance(ctx()).findDocInfoByDocId(e.activity.docId).getExtra());
    }

    /** SL12 (lifetime VIP): a member with the lifetime plan saves an AI deck straight to the cloud: no apply check, no gate. */
    @Test
    public void lifetimeVipSavesAiDeckWithoutGate() {
        SlideFixtures.login();
        SlideFixtures.buyLifetimeVip();
        assertEquals("永久", app.image2.VipUtils.getVipTypeName((cc.norsavio.lib.bean.VipBean) app.image2.VipUtils.findActiveVip(ctx(), common.DateFormats.normalVipType).get("vip")));
        Editor e = leaveNewDeck();
        assertTrue(e.until(() -> cloudId(e.activity.docId) > 0, 20000));
        assertEquals(null, e.activity.userApplyData);
        assertTrue(e.activity.vipPopup == null);
    }

    /** SL1 (cloud): a cloud doc (server id stored) does not open without a login: error toast, screen closed. */
    @Test
    public void cloudDocNeedsLogin() {
        long docId = SlideFixtures.newSlideDoc();
        DocDbManager.getInstance(ctx()).setDocCloudId(docId, 77L);
        Editor e = SlideFixtures.open(docId);
        assertTrue(e.until(() -> e.activity.isFinishing(), 5000));
        assertEquals("数据加载错误!", ShadowToast.getTextOfLatestToast());
    }

    /** SL1 (owner): a doc opened by its owner is kept for them; another account may not open it. */
    @Test
    public void otherAccountMayNotOpenDoc() {
        SlideFixtures.login();
        long docId = SlideFixtures.newSlideDoc();
        Editor mine = SlideFixtures.open(docId);
        assertTrue(DocDbManager.getInstance(ctx()).findDocById(docId).getLastOpenTime() > 0);
        assertFalse(mine.activity.isFinishing());
        SlideFixtures.account();
        Editor other = SlideFixtures.open(docId);
        assertTrue(other.until(() -> other.activity.isFinishing(), 5000));
        assertEquals("无权操作！", ShadowToast.getTextOfLatestToast());
    }

    /** SL1 (history): a saved version opens read-only: the page is told to preview and to offer restoring (its bar then shows 返回 and 恢复, which sends
     *  ('all','handle','restore')); the played back is the bar's 返回 (('all','handle','back')), which only closes here. */
    @Test
    public void historyVersionOpensAsPreview() throws Exception {
        long docId = SlideFixtures.newSlideDoc();
        long historyId = DocDbManager.getInstance(ctx()).addHistoryDoc("v1", "", 10L, 1, System.currentTimeMillis() / 1000, docId).getId();
        Editor e = SlideFixtures.open(docId, "historyDocId", historyId);
        assertNotNull(e.await(j -> "setting".equals(j.optString("target")) && "preview".equals(j.optJSONObject("data").optString("key"))
                && j.optJSONObject("data").optBoolean("value"), 5000));
        assertNotNull(e.await(j -> "setting".equals(j.optString("target")) && "restore".equals(j.optJSONObject("data").optString("key"))
                && j.optJSONObject("data").optBoolean("value"), 5000));
        e.page("all", "handle", "back");
        assertTrue(e.until(() -> e.activity.isFinishing(), 3000));
    }

    /** SL14: an AI deck left without a login (the editor bar's 返回: ('all','handle','back')): the login prompt's "放弃" drops it (root folder 0, not saved) and reports ABAN. */
    @Test
    public void abandonGeneratedDeck() throws Exception {
        long outlineId = SlideFixtures.outlineDoc(OUTLINE);
        long docId = SlideFixtures.templateSlideDoc(1, outlineId);
        Editor e = SlideFixtures.openTemplate(docId, 1, outlineId);
        generated(e);
        e.page("all", "handle", "loadslided");
        e.page("all", "handle", "back");
        assertTrue(e.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃") != null, 5000));
        text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃").performClick();
        assertTrue(e.until(() -> e.activity.isFinishing(), 3000));
        NorsavioDoc doc = DocDbManager.getInstance(ctx()).findDocById(docId);
        assertEquals(0L, (long) doc.getPageCount());
        assertFalse(doc.getStarred());
        DocEvent aban = (DocEvent) posts.got.stream().filter(o -> o instanceof DocEvent && ((DocEvent) o).getAction() == DocEvent.DocAction.ABAN).findFirst().orElse(null);
        assertNotNull(aban);
        assertEquals(doc.getName(), aban.getKey());
    }

    /** The INSERT event of an export and the local doc it names. */
    private app.db.NorsavioLocalDoc exported(Editor e) {
        e.until(() -> posts.got.stream().anyMatch(o -> o instanceof DocEvent && ((DocEvent) o).getAction() == DocEvent.DocAction.INSERT), 10000);
        DocEvent insert = (DocEvent) posts.got.stream().filter(o -> o instanceof DocEvent && ((DocEvent) o).getAction() == DocEvent.DocAction.INSERT).findFirst().orElse(null);
        assertNotNull(insert);
        e.until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(e.activity.getString(cc.norsavio.slideextlib.R.string.kdoc_export_success), ShadowToast.getTextOfLatestToast());
        return DocDbManager.getInstance(ctx()).findLocalDocByKey(insert.getKey());
    }

    /** SL15: the page's PDF export is written under doc/pdf/ and listed as a local PDF doc (type 5). */
    @Test
    public void exportPdf() throws Exception {
        Editor e = editorWith("text", "{}");
        byte[] pdf = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF".getBytes("UTF-8");
        e.page("all", "pdf", android.util.Base64.encodeToString(pdf, android.util.Base64.NO_WRAP));
        app.db.NorsavioLocalDoc doc = exported(e);
        assertEquals(5, doc.getState());
        File file = new File(e.activity.pdfDir + doc.getPath() + "/" + e.activity.slideInfo.getPath() + ".PDF");
        assertTrue(file.getPath(), file.isFile());
        assertEquals(pdf.length, file.length());
    }

    /** SL16: the page's picture export (a data URL) is written under doc/pic/ and listed as a local picture doc (type 6). */
    @Test
    public void exportPicture() throws Exception {
        Editor e = editorWith("text", "{}");
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        e.page("all", "image", "data:image/png;base64," + png);
        app.db.NorsavioLocalDoc doc = exported(e);
        assertEquals(6, doc.getState());
        File file = new File(e.activity.picDir + doc.getPath() + "/" + e.activity.slideInfo.getPath() + ".PNG");
        assertTrue(file.getPath(), file.isFile());
    }

    /**
     * J21: the slide fonts named by the server's config that the phone lacks are downloaded (into
     * fonts/down/, then moved into the editor's font folder by the download listener). No page control: once the editor hands
     * the page the font files it has (('all','fonts')), the page answers ('font','fonts', [{family, url}]) for the font picker.
     */
    @Test
    public void missingFontsAreDownloaded() {
        SlideFixtures.startApp();
        List<String> fonts = app.outline.PrefsStore.getFonts(ctx());
        assertFalse(fonts.isEmpty());
        String name = fonts.get(0).substring(fonts.get(0).lastIndexOf('/') + 1);
        Editor e = SlideFixtures.open(SlideFixtures.newSlideDoc());
        File font = new File(e.activity.fontsDirPath + name), down = new File(e.activity.fontsDirPath + "down/" + name);
        assertTrue(e.until(() -> font.length() > 1000 && !down.exists(), 30000));
    }

    /** SL5: a picture picked from the album goes into the slide (compressed copy, page told to add it) and its encrypted data to the storage server;
     *  with it selected (the page reports its box), the replace button's album pick replaces it. */
    @Test
    public void insertPictureFromAlbum() throws Exception {
        SlideFixtures.login();
        Editor e = SlideFixtures.open(SlideFixtures.newSlideDoc());
        e.page("all", "handle", "loadslided");
        e.activity.findViewById(R.id.rlToolImage).performClick();
        e.activity.imageToolbar.findViewById(R.id.rlToolAlbum).performClick();
        File png = new File(ctx().getCacheDir(), "photo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setRealPath(png.getPath());
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        e.activity.callback.onResult(picked);
        JSONObject create = e.await(j -> "create".equals(j.optString("target")) && "image".equals(j.optJSONObject("data").optString("type")), 5000);
        assertNotNull(create);
        String id = create.getJSONObject("data").getString("id");
        assertTrue(id, id.endsWith(".BASE64"));
        assertTrue(new File(create.getJSONObject("data").getString("value")).isFile());
        assertTrue(e.until(() -> stored("/" + e.activity.slideInfo.getName() + "/" + id) != null, 15000));
        e.page("element", "select", "{\"id\":\"" + id + "\",\"type\":\"image\",\"left\":128,\"top\":144,\"width\":384,\"height\":144,\"rotate\":0}");
        e.activity.shapeSetToolbar.findViewById(R.id.rlReplaceImage).performClick();
        e.activity.imageToolbar.findViewById(R.id.rlToolAlbum).performClick();
        int from = e.sent.size();
        e.activity.callback.onResult(picked);
        // the inserted picture's own upload also ends in a replace under its id (100 ms after the upload): the pick's carries a new id
        JSONObject replace = e.await(from, j -> "image".equals(j.optString("target")) && "replace".equals(j.optJSONObject("data").optString("command"))
                && !id.equals(j.optJSONObject("data").optString("id")), 5000);
        assertNotNull(replace);
        assertEquals(1, e.sent.stream().filter(j -> "create".equals(j.optString("target"))).count());
    }

    /** SL3: an outline without a "# " title line (only chapters and points) still fills the template, and the editor stays open. */
    @Test
    public void outlineWithoutTitleFillsTemplate() throws Exception {
        long outlineId = SlideFixtures.outlineDoc("## 市场\n- **增长**: 两成\n## 产品\n- **发布**: 三款\n");
        long docId = SlideFixtures.templateSlideDoc(1, outlineId);
        Editor e = SlideFixtures.openTemplate(docId, 1, outlineId);
        String deck = generated(e).toString();
        assertFalse(e.activity.isFinishing());
        assertTrue(deck, deck.contains("增长") && deck.contains("三款"));
    }

    /** SL8: the border colour panel of a shape marks the shape's border colour, not its background colour. */
    @Test
    public void borderColorPanelMarksBorderColor() throws Exception {
        Editor e = editorWith("shape", "{\"id\":\"el1\",\"fill\":\"#ff6454\",\"backcolor\":\"#FF7800\",\"opacity\":1,\"borderColor\":\"#0EAAF8\",\"borderStyle\":\"solid\",\"borderWidth\":1}");
        e.activity.shapeSetToolbar.findViewById(R.id.rlToolBorderColorMore).performClick();
        assertTrue(e.until(() -> e.activity.colorToolbar.isShown(), 2000));
        CircleShapView border = (CircleShapView) ((ViewGroup) tagged(e.activity.colorToolbar, "color:#0EAAF8")).getChildAt(0);
        assertTrue(e.until(() -> border.selected, 2000));
        assertFalse(((CircleShapView) ((ViewGroup) tagged(e.activity.colorToolbar, "color:#FF7800")).getChildAt(0)).selected);
    }
}

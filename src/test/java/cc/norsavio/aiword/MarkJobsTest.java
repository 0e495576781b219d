package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import app.db.NorsavioDoc;
import app.db.NorsavioHistoryDoc;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.marklib.R;
import cc.norsavio.marklib.view.MarkDefaultParagraphView;
import cc.norsavio.marklib.view.MarkDefaultTypefaceView;
import cc.norsavio.viewlib.view.ColorCircleShapView;
import stubs.server.StubServer;

import static cc.norsavio.aiword.MarkFixtures.awaitJs;
import static cc.norsavio.aiword.MarkFixtures.clickInDialog;
import static cc.norsavio.aiword.MarkFixtures.jsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Note editor jobs of JOBS.md §13.1 and §14: MK1–MK7, HI1–HI3. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {MarkFixtures.RecordingWebView.class, Screens.NumericHosts.class})
public class MarkJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void services() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        Screens.androidHostnameVerifier();
    }

    @After
    public void fresh() {
        Screens.freshProcess();
    }

    private static DocDbManager db() {
        return DocDbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MarkEditActivity openReady(long docId, String markdown) {
        MarkEditActivity e = MarkFixtures.open(docId, 0).get();
        MarkFixtures.ready(markdown);
        return e;
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** MK1: a new note opens: mark.html loads, the page gets the (empty) note and its ready report ends the loading. */
    @Test
    public void openNoteSendsItsMarkdownToThePage() {
        MarkEditActivity e = MarkFixtures.open(MarkFixtures.newNote(), 0).get();
        assertEquals(View.VISIBLE, e.loadingLayout.getVisibility());
        assertEquals("javascript:NorsavioMark.create(\"\",\"\",0)", awaitJs("NorsavioMark.create("));
        MarkFixtures.ready("");
        assertEquals(View.GONE, e.loadingLayout.getVisibility());
        assertTrue(e.ready);
    }

    /** MK1: an editor script already on disk is loaded into the page; the page's LOADED report for it is taken. */
    @Test
    public void scriptOnDiskIsLoadedIntoThePage() throws Exception {
        MarkEditActivity first = MarkFixtures.open(MarkFixtures.newNote(), 0).get();
        java.io.File script = new java.io.File(first.scriptPath);
        Screens.runUntil(() -> first.scriptLoaded, 10000);
        java.nio.file.Files.write(script.toPath(), "/* editor */".getBytes(StandardCharsets.UTF_8));
        MarkEditActivity e = MarkFixtures.open(MarkFixtures.newNote(), 0).get();
        assertEquals("javascript:NorsavioMark.loadScript(" + JSONObject.quote(e.scriptPath) + ")", awaitJs("NorsavioMark.loadScript("));
        assertFalse(e.scriptLoaded);
        MarkFixtures.page("LOADED", new JSONObject().put("target", e.scriptPath).put("loaded", true));
        assertTrue(e.scriptLoaded);
    }

    /** MK1: a note in the bin does not open: the error dialog's button closes the editor. */
    @Test
    public void noteInTheBinDoesNotOpen() {
        long id = MarkFixtures.newNote();
        db().moveDocToFolder(id, 0);
        MarkEditActivity e = MarkFixtures.open(id, 0).get();
        Screens.runUntil(() -> false, 300);
        assertTrue(clickInDialog("确定"));
        assertTrue(e.isFinishing());
        assertNull(MarkFixtures.findJs("NorsavioMark.create("));
    }

    /** MK3: the typeface panel's buttons send their style calls; a heading the caret already has is not sent again. */
    @Test
    public void typefaceButtonsSendStyleCalls() throws Exception {
        MarkEditActivity e = openReady(MarkFixtures.newNote(), "");
        e.bottomView.findViewById(R.id.rlTypeface).performClick();
        assertEquals(View.VISIBLE, e.typefacePanel.getVisibility());
        int[] ids = {R.id.rlToolBold, R.id.rlToolItalic, R.id.rlToolUnderline, R.id.rlToolStrike, R.id.tvTitleTwo};
        String[] calls = {"setBold()", "setItalic()", "setUnderline()", "setStrike()", "setHeadSize(2)"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("javascript:NorsavioMark." + calls[i], jsOf(e.typefacePanel.findViewById(ids[i])));
        }
        MarkDefaultTypefaceView panel = (MarkDefaultTypefaceView) e.typefacePanel;
        assertEquals("javascript:NorsavioMark.setFontSize(26.0)", jsOf(panel.fontSizeViews.get(0)));
        assertEquals("javascript:NorsavioMark.setFontColor(\"#FF3300\")", jsOf(panel.colorViews.get(2)));
        MarkFixtures.page("STYLES", new JSONArray().put(new JSONObject().put("name", "heading").put("value", "3")));
        assertEquals(panel.defaultColor, ((TextView) panel.findViewById(R.id.tvTitleThree)).getCurrentTextColor());
        assertNull(jsOf(panel.findViewById(R.id.tvTitleThree)));
    }

    /** MK3: a caret colour given as hsl() marks the swatch of that colour. */
    @Test
    public void hslCaretColourMarksItsSwatch() throws Exception {
        MarkEditActivity e = openReady(MarkFixtures.newNote(), "");
        MarkDefaultTypefaceView panel = (MarkDefaultTypefaceView) e.typefacePanel;
        MarkFixtures.page("STYLES", new JSONArray().put(new JSONObject().put("name", "span").put("value", "color:hsl(12,100%,50%)")));
        assertEquals("#FF3300", panel.fontColor);
        assertTrue(((ColorCircleShapView) ((ViewGroup) panel.colorViews.get(2)).getChildAt(0)).isSelected);
    }

    /** MK4: the paragraph panel's buttons send alignment, indent, list, quote and line calls. */
    @Test
    public void paragraphButtonsSendParagraphCalls() {
        MarkEditActivity e = openReady(MarkFixtures.newNote(), "");
        e.bottomView.findViewById(R.id.rlParagraph).performClick();
        assertEquals(View.VISIBLE, e.paragraphPanel.getVisibility());
        int[] ids = {R.id.rlToolLeft, R.id.rlToolCenter, R.id.rlToolRight, R.id.rlToolIndent, R.id.rlToolOutdent,
                R.id.rlToolOrderedList, R.id.rlToolUnorderedList, R.id.rlToolBlockQuote, R.id.rlToolTaskList, R.id.rlToolLine};
        String[] calls = {"setJustify(\"left\")", "setJustify(\"center\")", "setJustify(\"right\")", "setIndent()", "setOutdent()",
                "setOrderedList()", "setUnorderedList()", "setBlockQuote()", "setTaskList()", "setLine()"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("javascript:NorsavioMark." + calls[i], jsOf(e.paragraphPanel.findViewById(ids[i])));
        }
    }

    /** MK5: a picture picked from the album goes into the note as a JPEG data URL. */
    @Test
    public void albumPictureIsInsertedAsDataUrl() throws Exception {
        MarkEditActivity e = openReady(MarkFixtures.newNote(), "");
        e.bottomView.findViewById(R.id.rlAddImage).performClick();
        assertEquals(View.VISIBLE, e.imagePanel.getVisibility());
        assertEquals(View.GONE, e.imagePanel.findViewById(R.id.rlToolScan).getVisibility());
        e.imagePanel.findViewById(R.id.rlToolAlbum).performClick();
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        shadowOf(e.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        MarkFixtures.RecordingWebView.JS.clear();
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        String js = awaitJs("NorsavioMark.insertImage(");
        String src = new String(Base64.getDecoder().decode(js.substring(js.indexOf('"') + 1, js.indexOf("\",\""))), StandardCharsets.UTF_8);
        assertTrue(src, src.startsWith("data:image/jpeg;base64,"));
    }

    /** MK6: the top bar's undo and redo reach the page; AI jumps (scrolls) only once the editor is ready. */
    @Test
    public void topBarUndoRedoAndAi() {
        MarkEditActivity e = MarkFixtures.open(MarkFixtures.newNote(), 0).get();
        e.topView.findViewById(R.id.rlTopAi).performClick();
        assertEquals(0, e.webView.getScrollY());
        MarkFixtures.ready("");
        assertEquals("javascript:NorsavioMark.undo()", jsOf(e.topView.findViewById(R.id.rlTopUndo)));
        assertEquals("javascript:NorsavioMark.redo()", jsOf(e.topView.findViewById(R.id.rlTopRedo)));
        e.topView.findViewById(R.id.rlTopAi).performClick();
        assertEquals(e.refreshDelay, e.webView.getScrollY());
    }

    /** MK7: the first save creates the cloud record and writes the working copy; reopening shows the saved text. */
    @Test
    public void firstSaveCreatesTheCloudRecord() throws Exception {
        MarkFixtures.login();
        long id = MarkFixtures.newNote();
        MarkEditActivity e = openReady(id, "");
        MarkFixtures.save(e, "# Hello");
        NorsavioDoc doc = db().findDocById(id);
        assertTrue(doc.getLastPage() != null && doc.getLastPage() > 0);
        JSONObject server = MarkFixtures.serverDoc(doc.getName());
        assertEquals((long) doc.getLastPage(), server.getLong("id"));
        assertEquals(doc.getPath(), server.getString("name"));
        assertEquals(View.GONE, e.loadingLayout.getVisibility());
        assertFalse(e.isFinishing());
        MarkFixtures.open(id, 0);
        assertEquals("javascript:NorsavioMark.create(" + JSONObject.quote(b64("# Hello")) + ",\"\",0)", awaitJs("NorsavioMark.create("));
    }

    /** MK7: unchanged text is not written again; without login a new note's save asks to log in, and "放弃" on back leaves. */
    @Test
    public void saveRulesWithoutChangesOrLogin() {
        long id = MarkFixtures.newNote();
        MarkEditActivity e = openReady(id, "same");
        e.bottomView.findViewById(R.id.tvSaveMark).performClick();
        Screens.runUntil(() -> false, 300);
        assertTrue(clickInDialog("去登录"));
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        e.getOnBackPressedDispatcher().onBackPressed();
        Screens.runUntil(() -> false, 300);
        assertTrue(clickInDialog("放弃"));
        assertTrue(e.isFinishing());
        assertNull(db().findDocById(id).getLastPage());

        MarkFixtures.login();
        MarkEditActivity e2 = openReady(id, "same");
        MarkFixtures.save(e2, "changed");
        int ver = e2.docVersion;
        MarkFixtures.save(e2, "changed");
        assertEquals(ver, e2.docVersion);
    }

    /** MK7: when the server refuses to create the record (its folder is gone there), the save stops with "保存失败". */
    @Test
    public void refusedCreateStopsTheSave() {
        MarkFixtures.login();
        long id = MarkFixtures.newNote();
        db().moveDocToFolder(id, db().createFolder("gone", 987654L, 1L).getId());
        MarkEditActivity e = openReady(id, "");
        e.bottomView.findViewById(R.id.tvSaveMark).performClick();
        assertTrue(Screens.runUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(MarkFixtures.findJs("NorsavioMark.getMarkdown("));
        assertNull(db().findDocById(id).getLastPage());
        assertFalse(e.saving);
        assertEquals(View.GONE, e.loadingLayout.getVisibility());
    }

    /** MK2: a cloud note whose local copy is gone is loaded from its backup (decrypted) after asking the server. */
    @Test
    public void cloudCopyLoadsWhenLocalCopyIsMissing() throws Exception {
        MarkFixtures.login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        long id = MarkFixtures.newNote();
        MarkFixtures.save(openReady(id, ""), "from the cloud");
        String mkey = MarkFixtures.awaitRemark(id, null);
        MarkFixtures.deleteLocalData();
        MarkEditActivity e = MarkFixtures.open(id, 0).get();
        awaitJs("NorsavioMark.create(" + JSONObject.quote(b64("from the cloud")));
        assertEquals(mkey, db().findDocById(id).getRemark());
        assertEquals(1, e.docVersion);
    }

    /** Saves a note twice with back (each a history point); returns the note id. */
    private static long noteWithHistory() {
        MarkFixtures.login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        long id = MarkFixtures.newNote();
        MarkEditActivity e = openReady(id, "");
        MarkFixtures.back(e, "version one");
        MarkFixtures.awaitRemark(id, null);
        e = openReady(id, "version one");
        MarkFixtures.back(e, "version two");
        assertTrue(Screens.runUntil(() -> db().listHistoryDocs(id, 0, 25).size() == 2, 15000));
        return id;
    }

    /** HI1: the doc menu's history screen lists the note's saved versions, newest first. */
    @Test
    public void historyScreenListsSavedVersions() {
        long id = noteWithHistory();
        HistoryDocActivity h = MarkFixtures.openHistory(id);
        assertTrue(Screens.runUntil(() -> h.items != null && h.items.size() == 2, 15000));
        assertEquals(3, h.items.get(0).getCount() + h.items.get(1).getCount());
        assertEquals(View.GONE, h.emptyView.getVisibility());
    }

    /** HI2: a listed version opens in the note editor read-only, with only the restore button on top. */
    @Test
    public void versionOpensReadOnly() {
        long id = noteWithHistory();
        HistoryDocActivity h = MarkFixtures.openHistory(id);
        assertTrue(Screens.runUntil(() -> h.items != null && h.items.size() == 2, 15000));
        RecyclerView list = h.recyclerView;
        int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 1080, 1080);
        int one = h.items.get(0).getCount() == 1 ? 0 : 1;
        list.findViewHolderForAdapterPosition(one).itemView.findViewById(cc.norsavio.doc.base.R.id.rlDocItem).performClick();
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(MarkEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(h.items.get(one).getId().longValue(), next.getLongExtra("historyDocId", 0));
        MarkEditActivity e = MarkFixtures.open(id, next.getLongExtra("historyDocId", 0)).get();
        assertEquals("javascript:NorsavioMark.create(" + JSONObject.quote(b64("version one")) + ",\"\",0)", awaitJs("NorsavioMark.create("));
        assertNotNull(MarkFixtures.findJs("NorsavioMark.setContenteditable(0)"));
        assertEquals(View.VISIBLE, e.topView.findViewById(R.id.rlTopHistory).getVisibility());
        assertEquals(View.GONE, e.topView.findViewById(R.id.rlTopUndo).getVisibility());
        assertEquals(View.GONE, e.bottomView.getVisibility());
    }

    /** HI3: restoring a version is for members: the VIP tips first, then after buying VIP the version becomes the note's content. */
    @Test
    public void restoreVersionNeedsVip() throws Exception {
        long id = noteWithHistory();
        List<NorsavioHistoryDoc> versions = db().listHistoryDocs(id, 0, 25);
        MarkEditActivity e = MarkFixtures.open(id, versions.get(versions.get(0).getCount() == 1 ? 0 : 1).getId()).get();
        MarkFixtures.ready("version one");
        e.topView.findViewById(R.id.rlTopHistory).performClick();
        Screens.runUntil(() -> false, 300);
        MarkFixtures.buyVip(e);
        e.topView.findViewById(R.id.rlTopHistory).performClick();
        Screens.runUntil(() -> false, 300);
        MarkFixtures.RecordingWebView.JS.clear();
        assertTrue(clickInDialog("恢复"));
        awaitJs("NorsavioMark.getMarkdown(");
        MarkFixtures.page("MARKDOWN", "version one");
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        assertEquals(3, e.docVersion);
        assertTrue(Screens.runUntil(() -> db().listHistoryDocs(id, 0, 25).size() == 3, 15000));
    }

    /** MK3/MK4: when the caret moves into plain text the page reports no styles: the heading and list highlights go and the heading can be set again. */
    @Test
    public void emptyStylesClearThePanels() throws Exception {
        MarkEditActivity e = openReady(MarkFixtures.newNote(), "");
        MarkDefaultTypefaceView panel = (MarkDefaultTypefaceView) e.typefacePanel;
        MarkDefaultParagraphView paragraph = (MarkDefaultParagraphView) e.paragraphPanel;
        MarkFixtures.page("STYLES", new JSONArray().put(new JSONObject().put("name", "heading").put("value", "3"))
                .put(new JSONObject().put("name", "orderedlist")));
        assertEquals(paragraph.defaultColor, paragraph.orderedListIcon.getImageTintList().getDefaultColor());
        MarkFixtures.page("STYLES", new JSONArray());
        assertTrue(paragraph.defaultColor != paragraph.orderedListIcon.getImageTintList().getDefaultColor());
        assertTrue(panel.defaultColor != ((TextView) panel.findViewById(R.id.tvTitleThree)).getCurrentTextColor());
        assertEquals("javascript:NorsavioMark.setHeadSize(3)", jsOf(panel.findViewById(R.id.tvTitleThree)));
    }
}

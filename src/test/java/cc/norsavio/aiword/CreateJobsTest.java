package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import app.db.NorsavioDoc;
import app.db.NorsavioLocalDoc;
import cc.norsavio.aiword.activity.FolderDocsActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.KdocActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.NewSlideActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.aiword.activity.SlideEditorActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.TemplateListsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating documents, JOBS.md §11: H3-H7, H10. */
public class CreateJobsTest extends JobsTestBase {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static DocDbManager db() {
        return DocDbManager.getInstance(ctx());
    }

    /** Opens the create sheet from the Home tab's "new" entry (H3). */
    private static HomeActivity sheet() {
        HomeActivity a = HomeJobsTest.home();
        a.homeFragment.firstEntryLayout.performClick();
        assertTrue(a.createDocsView.isShow());
        return a;
    }

    /** Runs the editor chosen in the sheet and returns the doc row it was given. */
    private static NorsavioDoc created(Activity a, Class<?> editor) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(editor.getName(), next.getComponent().getClassName());
        NorsavioDoc doc = db().findDocById(next.getLongExtra("docId", -1));
        assertNotNull(doc);
        return doc;
    }

    /** H3, H4: the sheet's Word entry closes the sheet, stores a type-1 doc in the root folder and opens the mark editor. */
    @Test
    public void newWordDocOpensMarkEditor() {
        HomeActivity a = sheet();
        a.createDocsView.docxText.performClick();
        assertFalse(a.createDocsView.isShow());
        NorsavioDoc doc = created(a, MarkEditActivity.class);
        assertEquals(1, doc.getState());
        assertEquals(1L, (long) doc.getPageCount());
        assertTrue(doc.getName().startsWith("DOC"));
        assertTrue(doc.getPath().startsWith("文档"));
    }

    /** H5, H6: spreadsheet (type 4, sheet editor in green) and PDF (type 5, mark editor); PPT goes to the slide screen. */
    @Test
    public void newSheetAndPdf() {
        HomeActivity a = sheet();
        a.createDocsView.xlsxText.performClick();
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals("#1fbb7d", next.getStringExtra("themeColor"));
        NorsavioDoc sheet = created(a, SheetEditActivity.class);
        assertEquals(4, sheet.getState());
        assertTrue(sheet.getPath().startsWith("表格"));
        a.showCreateDocsPopup();
        a.createDocsView.pdfText.performClick();
        NorsavioDoc pdf = created(a, MarkEditActivity.class);
        assertEquals(5, pdf.getState());
        assertTrue(pdf.getName().startsWith("PDF"));
        a.showCreateDocsPopup();
        a.createDocsView.pptxText.performClick();
        assertEquals(NewSlideActivity.class.getName(), HomeFixtures.started(a));
    }

    /** H3, H4 in a folder: the folder's create button makes the doc inside that folder. */
    @Test
    public void folderCreateKeepsFolder() {
        FolderDocsActivity f = Robolectric.buildActivity(FolderDocsActivity.class,
                new Intent(ctx(), FolderDocsActivity.class).putExtra("folderId", 7L)).setup().get();
        f.createButton.performClick();
        assertTrue(f.createDocsView.isShow());
        f.createDocsView.docxText.performClick();
        NorsavioDoc doc = created(f, MarkEditActivity.class);
        assertEquals(1, doc.getState());
        assertEquals(7L, (long) doc.getPageCount());
    }

    /** H7: the "blank presentation" card of the slide screen stores a type-3 doc in the given folder and opens the slide editor. */
    @Test
    public void blankPresentationOpensSlideEditor() {
        NewSlideActivity s = Robolectric.buildActivity(NewSlideActivity.class,
                new Intent(ctx(), NewSlideActivity.class).putExtra("folderId", 1L)).setup().get();
        assertTrue(Screens.runUntil(() -> s.recyclerView.findViewById(R.id.rlNewDoc) != null, 5000));
        s.recyclerView.findViewById(R.id.rlNewDoc).performClick();
        NorsavioDoc doc = created(s, SlideEditorActivity.class);
        assertEquals(3, doc.getState());
        assertTrue(doc.getName().startsWith("SLIDE"));
        assertTrue(doc.getPath().startsWith("演示"));
    }

    /** H7: a refresh answered with an error empties the template rows, and a scroll before the next frame does not crash. */
    @Test
    public void failedTemplateRefreshClearsTheRows() {
        NewSlideActivity s = Robolectric.buildActivity(NewSlideActivity.class).setup().get();
        assertTrue(Screens.runUntil(() -> s.recyclerView.getChildCount() > 1, 5000));
        TemplateListsBean failed = new TemplateListsBean();
        failed.setStateCode(1);
        Message reply = new Message();
        reply.what = 20001; // as onResponse tags a template body
        reply.obj = failed;
        s.handler.handleMessage(reply);
        s.recyclerView.scrollBy(0, 3000);
        Screens.runUntil(() -> false, 300);
        assertEquals(1, s.recyclerView.getChildCount());
    }

    /** H10 gates: logged out, import asks to log in; a non-member gets the VIP notice; no chooser opens. */
    @Test
    public void importNeedsLoginThenVip() {
        HomeActivity a = HomeJobsTest.home();
        a.homeFragment.secondEntryLayout.performClick();
        assertTrue(HomeFixtures.dialogText().contains("您未登录，请先登录"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        HomeFixtures.clickDialog("去登录");
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        HomeFixtures.login("普通用户", false);
        a.homeFragment.secondEntryLayout.performClick();
        assertTrue(a.vipTipsView.isShow());
        assertEquals("非会员提醒", a.vipTipsView.titleText.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** H10: a member imports a Word file (local doc + online editor) and a sheet (sheet editor); size and existence are checked. */
    @Test
    public void memberImportsFiles() throws Exception {
        HomeFixtures.login("导入会员", true);
        HomeActivity a = HomeJobsTest.home();
        pick(a, file("季度报告.docx", 2048));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KdocActivity.class.getName(), next.getComponent().getClassName());
        NorsavioLocalDoc local = db().findLocalDocById(next.getLongExtra("docId", -1));
        assertEquals("季度报告", local.getName());
        assertEquals(2, local.getState());
        assertTrue(new File(a.getFilesDir(), "assets/norsavio/doc/docx/" + local.getPath() + "/季度报告.DOCX").isFile());

        pick(a, file("预算.xlsx", 1024));
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SheetEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isImport", false));
        assertEquals(4, db().findDocById(next.getLongExtra("docId", -1)).getState());

        pick(a, file("大文件.pdf", 9 * 1024 * 1024 + 1));
        assertTrue(HomeFixtures.dialogText().contains("选择文件限制9MB以内"));
        assertNull(shadowOf(a).getNextStartedActivity());

        pick(a, file("笔记.txt", 10)); // not an office type: nothing, no message
        assertNull(shadowOf(a).getNextStartedActivity());

        pick(a, new File(ctx().getCacheDir(), "missing.doc"));
        assertEquals("选择文件不存在或已损坏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** H10 from the slide screen: a member's .pptx import becomes a local type-3 doc opened online. */
    @Test
    public void slideScreenImportsPptx() throws Exception {
        HomeFixtures.login("演示会员", true);
        NewSlideActivity s = Robolectric.buildActivity(NewSlideActivity.class).setup().get();
        s.onMoreClick();
        Intent chooser = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).getNextStartedActivity();
        shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("路演.pptx", 4096))));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(KdocActivity.class.getName(), next.getComponent().getClassName());
        NorsavioLocalDoc local = db().findLocalDocById(next.getLongExtra("docId", -1));
        assertEquals(3, local.getState());
        assertEquals("路演", local.getName());
    }

    /** Taps import (logged-in member) and answers the file chooser with the file. */
    private static void pick(HomeActivity a, File f) {
        a.homeFragment.secondEntryLayout.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static File file(String name, long size) throws Exception {
        File f = new File(ctx().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        return f;
    }
}

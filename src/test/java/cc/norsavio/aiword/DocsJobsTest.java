package cc.norsavio.aiword;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.db.NorsavioDoc;
import app.db.NorsavioLocalDoc;
import cc.norsavio.aiword.activity.FolderDocsActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.KdocActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.SearchDocActivity;
import cc.norsavio.aiword.activity.SearchDocListsActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.aiword.adapter.CloudDocAdapter;

import static cc.norsavio.aiword.DocsFixtures.db;
import static cc.norsavio.aiword.DocsFixtures.enter;
import static cc.norsavio.aiword.DocsFixtures.idle;
import static cc.norsavio.aiword.DocsFixtures.menu;
import static cc.norsavio.aiword.DocsFixtures.row;
import static cc.norsavio.aiword.DocsFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Docs tab jobs of JOBS.md §2.3 and doc search of §9: DF1, CD1–CD6, LD1–LD5, SD1–SD3. */
public class DocsJobsTest extends JobsTestBase {

    static RecyclerView cloudList(HomeActivity home) {
        return home.docFragment.cloudDocFragment.getView().findViewById(R.id.recyclerDocs);
    }

    static RecyclerView localList(HomeActivity home) {
        return home.docFragment.localDocFragment.getView().findViewById(R.id.recyclerDocs);
    }

    static RecyclerView list(FolderDocsActivity f, boolean cloud) {
        return (cloud ? f.cloudDocFragment : f.localDocFragment).getView().findViewById(R.id.recyclerDocs);
    }

    /** The recycle bin as a user reaches it: Docs tab -> folder screen -> 回收站. */
    static FolderDocsActivity bin(HomeActivity home) {
        FolderDocsActivity bin = FolderJobsTest.openFolder(FolderJobsTest.manager(home), "回收站");
        assertEquals(0L, bin.folderId);
        return bin;
    }

    /** CD1, CD2, DF1: a server-saved note and an unsynced one both show in the cloud list under the ids=6 banner; the tabs switch. */
    @Test
    public void cloudListMergesServerAndUnsyncedDocs() {
        DocsFixtures.login();
        HomeActivity first = DocsFixtures.homeOnDocs();
        long saved = DocsFixtures.newNote(first, first.docFragment.homeFab);
        long unsynced = DocsFixtures.newNote(first, first.docFragment.homeFab);
        DocsFixtures.saveToServer(saved);

        HomeActivity home = DocsFixtures.homeOnDocs();
        RecyclerView list = cloudList(home);
        assertNotNull(row(list, db().findDocById(saved).getPath()));
        assertNotNull(row(list, db().findDocById(unsynced).getPath()));
        Long serverId = db().findDocById(unsynced).getLastPage();
        assertTrue(serverId == null || serverId == 0);
        assertFalse(((CloudDocAdapter) list.getAdapter()).getBannerItems().isEmpty());

        home.docFragment.tabLayout.getTabAt(1).select();
        idle(300);
        assertEquals(1, home.docFragment.viewPager.getCurrentItem());
        home.docFragment.searchButton.performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchDocActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("isCloud", true));
    }

    /** CD3: a row opens the editor of its type (note -> MarkEditActivity, sheet -> SheetEditActivity). */
    @Test
    public void cloudDocOpensInItsEditor() {
        DocsFixtures.login();
        HomeActivity home = DocsFixtures.homeOnDocs();
        long note = DocsFixtures.newNote(home, home.docFragment.homeFab);
        long sheet = DocsFixtures.create(home, home.docFragment.homeFab, R.id.tvCreateXlsx).getLongExtra("docId", 0);
        assertEquals(4, (int) db().findDocById(sheet).getState());

        row(cloudList(home), db().findDocById(note).getPath()).findViewById(R.id.rlDocItem).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MarkEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note, open.getLongExtra("docId", 0));
        row(cloudList(home), db().findDocById(sheet).getPath()).findViewById(R.id.rlDocItem).performClick();
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(SheetEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sheet, open.getLongExtra("docId", 0));
    }

    /** CD4: rename on the server and in the row; an empty name is refused, a long one is cut to 30. */
    @Test
    public void renameCloudDoc() {
        DocsFixtures.login();
        HomeActivity first = DocsFixtures.homeOnDocs();
        long id = DocsFixtures.newNote(first, first.docFragment.homeFab);
        String old = DocsFixtures.saveToServer(id).getPath();
        HomeActivity home = DocsFixtures.homeOnDocs();

        menu(cloudList(home), old, "重命名");
        enter(" ");
        assertEquals("请输入文档名称", ShadowToast.getTextOfLatestToast());
        assertEquals(old, db().findDocById(id).getPath());

        String name = "季度经营分析报告第一稿季度经营分析报告第一稿季度经营分析报告第一稿"; // 33 characters
        menu(cloudList(home), old, "重命名");
        enter(name);
        String cut = name.substring(0, 30);
        assertTrue(Screens.runUntil(() -> cut.equals(db().findDocById(id).getPath()), 10000));
        assertNotNull(row(cloudList(home), cut));
        // A fresh list takes names from the server (and would rename the row back if it differed).
        HomeActivity again = DocsFixtures.homeOnDocs();
        assertNotNull(row(cloudList(again), cut));
        assertEquals(cut, db().findDocById(id).getPath());
    }

    /** CD5, CD6, CD3 (bin): delete to the bin, restore by opening it, delete another for good. */
    @Test
    public void binDeleteRestoreAndDeleteForGood() {
        DocsFixtures.login();
        HomeActivity first = DocsFixtures.homeOnDocs();
        long keep = DocsFixtures.newNote(first, first.docFragment.homeFab);
        long drop = DocsFixtures.newNote(first, first.docFragment.homeFab);
        String keepName = DocsFixtures.saveToServer(keep).getPath();
        String dropName = DocsFixtures.saveToServer(drop).getPath();
        HomeActivity home = DocsFixtures.homeOnDocs();
        for (String name : new String[]{keepName, dropName}) {
            menu(cloudList(home), name, "删除");
            tap("删除");
        }
        assertTrue(Screens.runUntil(() -> db().findDocById(keep).getPageCount() == 0 && db().findDocById(drop).getPageCount() == 0, 10000));
        assertTrue(Screens.runUntil(() -> DocsFixtures.row(cloudList(home), keepName) == null, 3000));

        FolderDocsActivity bin = bin(home);
        row(list(bin, true), keepName).findViewById(R.id.rlDocItem).performClick();
        idle(200);
        tap("恢复");
        assertTrue(Screens.runUntil(() -> db().findDocById(keep).getPageCount() == 1, 10000));
        assertNull(shadowOf(bin).getNextStartedActivity());

        menu(list(bin, true), dropName, "删除");
        tap("删除");
        assertTrue(Screens.runUntil(() -> db().findDocById(drop).getPageCount() == -1, 10000));

        // The server agrees: the bin lists neither, the root lists the restored one.
        FolderDocsActivity binAgain = bin(home);
        assertNull(row(list(binAgain, true), keepName));
        assertNull(row(list(binAgain, true), dropName));
        assertNotNull(row(cloudList(DocsFixtures.homeOnDocs()), keepName));
    }

    /** LD1, LD2, LD3: imported files list in the local tab, open in KdocActivity, rename (file and row). */
    @Test
    public void localDocsListOpenAndRename() throws Exception {
        DocsFixtures.becomeMember(DocsFixtures.login());
        HomeActivity home = DocsFixtures.homeOnDocs();
        long contract = DocsFixtures.importFile(home, "合同.docx", "docx");
        long invoice = DocsFixtures.importFile(home, "发票.pdf", "%PDF-1.4");
        home.docFragment.tabLayout.getTabAt(1).select();
        RecyclerView list = localList(home);
        assertNotNull(row(list, "发票"));

        row(list, "合同").findViewById(R.id.rlDocItem).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(KdocActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(contract, open.getLongExtra("docId", 0));

        menu(list, "合同", "重命名");
        enter("");
        assertEquals("请输入分页文档名称", ShadowToast.getTextOfLatestToast());
        menu(list, "合同", "重命名");
        enter("租赁合同");
        NorsavioLocalDoc doc = db().findLocalDocById(contract);
        assertEquals("租赁合同", doc.getName());
        assertTrue(new File(home.getFilesDir(), "assets/norsavio/doc/docx/" + doc.getPath() + "/租赁合同.DOCX").exists());
        assertNotNull(row(list, "租赁合同"));
        assertEquals(1L, (long) db().findLocalDocById(invoice).getFolderId());
    }

    /** LD4, LD5: delete to the bin, restore from it, delete with its file for good. */
    @Test
    public void localDocsBinRestoreAndDelete() throws Exception {
        DocsFixtures.becomeMember(DocsFixtures.login());
        HomeActivity home = DocsFixtures.homeOnDocs();
        long a = DocsFixtures.importFile(home, "方案.docx", "docx");
        long b = DocsFixtures.importFile(home, "报价.pdf", "%PDF-1.4");
        home.docFragment.tabLayout.getTabAt(1).select();
        for (String name : new String[]{"方案", "报价"}) {
            menu(localList(home), name, "删除");
            tap("删除");
        }
        assertEquals(0L, (long) db().findLocalDocById(a).getFolderId());
        assertEquals(0L, (long) db().findLocalDocById(b).getFolderId());
        assertTrue(Screens.runUntil(() -> DocsFixtures.row(localList(home), "方案") == null, 3000));

        FolderDocsActivity bin = bin(home);
        bin.tabLayout.getTabAt(1).select();
        menu(list(bin, false), "方案", "恢复");
        tap("恢复");
        assertEquals(1L, (long) db().findLocalDocById(a).getFolderId());

        File file = new File(home.getFilesDir(), "assets/norsavio/doc/pdf/" + db().findLocalDocById(b).getPath() + "/报价.PDF");
        assertTrue(file.exists());
        menu(list(bin, false), "报价", "删除");
        tap("删除");
        assertNull(db().findLocalDocById(b));
        assertFalse(file.exists());
    }

    static void search(SearchDocActivity s, String keyword) {
        android.widget.EditText input = s.findViewById(R.id.etSearch);
        input.setText(keyword);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle(200);
    }

    /** SD1, SD2, SD3: search by keyword (server and unsynced docs), re-run from history, clear history. */
    @Test
    public void searchMyDocsAndHistory() {
        DocsFixtures.login();
        HomeActivity home = DocsFixtures.homeOnDocs();
        long hit = DocsFixtures.newNote(home, home.docFragment.homeFab);
        long other = DocsFixtures.newNote(home, home.docFragment.homeFab);
        String keyword = DocsFixtures.saveToServer(hit).getPath();
        home.docFragment.searchButton.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        SearchDocActivity s = Robolectric.buildActivity(SearchDocActivity.class, open).setup().get();
        search(s, "");
        assertNull(shadowOf(s).getNextStartedActivity());
        search(s, keyword);
        Intent results = shadowOf(s).getNextStartedActivity();
        assertEquals(keyword, results.getStringExtra("keyWord"));
        SearchDocListsActivity lists = Robolectric.buildActivity(SearchDocListsActivity.class, results).setup().get();
        RecyclerView found = lists.findViewById(R.id.recyclerDocs);
        assertNotNull(row(found, keyword));
        assertNull(row(found, db().findDocById(other).getPath()));

        SearchDocActivity again = Robolectric.buildActivity(SearchDocActivity.class, open).setup().get();
        DocsFixtures.find(again.findViewById(R.id.flHistorys), v -> v instanceof android.widget.TextView
                && keyword.equals(((android.widget.TextView) v).getText().toString())).performClick();
        assertEquals(keyword, shadowOf(again).getNextStartedActivity().getStringExtra("keyWord"));
        again.findViewById(R.id.ibtnClearHistory).performClick();
        idle(200);
        tap("确定");
        assertTrue(db().listSearches(1).isEmpty());
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.tvHistoryEmpty).getVisibility());
    }

    /** SD1, LD3: a found local doc renamed to its own name keeps its file. */
    @Test
    public void foundLocalDocRenamedToSameNameKeepsFile() throws Exception {
        DocsFixtures.becomeMember(DocsFixtures.login());
        HomeActivity home = DocsFixtures.homeOnDocs();
        long contract = DocsFixtures.importFile(home, "合同.docx", "docx");
        home.docFragment.tabLayout.getTabAt(1).select();
        idle(300);
        home.docFragment.searchButton.performClick();
        SearchDocActivity s = Robolectric.buildActivity(SearchDocActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        search(s, "合同");
        SearchDocListsActivity lists = Robolectric.buildActivity(SearchDocListsActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        File file = new File(home.getFilesDir(), "assets/norsavio/doc/docx/" + db().findLocalDocById(contract).getPath() + "/合同.DOCX");
        assertTrue(file.exists());

        menu(lists.findViewById(R.id.recyclerDocs), "合同", "重命名");
        enter("合同");
        assertEquals("合同", db().findLocalDocById(contract).getName());
        assertTrue(file.exists());
    }

    /** LD3: renaming a local doc and keeping its name leaves its file in place. */
    @Test
    public void localRenameKeepingNameKeepsFile() throws Exception {
        DocsFixtures.becomeMember(DocsFixtures.login());
        HomeActivity home = DocsFixtures.homeOnDocs();
        long contract = DocsFixtures.importFile(home, "合同.docx", "docx");
        home.docFragment.tabLayout.getTabAt(1).select();
        menu(localList(home), "合同", "重命名");
        enter("合同");
        NorsavioLocalDoc doc = db().findLocalDocById(contract);
        assertEquals("合同", doc.getName());
        assertTrue(new File(home.getFilesDir(), "assets/norsavio/doc/docx/" + doc.getPath() + "/合同.DOCX").exists());
    }

    /** SD1: a search from the keyboard's search key shows no empty-keyword toast. */
    @Test
    public void keyboardSearchShowsNoEmptyKeywordToast() {
        DocsFixtures.login();
        HomeActivity home = DocsFixtures.homeOnDocs();
        home.docFragment.searchButton.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        SearchDocActivity s = Robolectric.buildActivity(SearchDocActivity.class, open).setup().windowFocusChanged(true).get();
        s.findViewById(R.id.etSearch).requestFocus();
        search(s, "方案");
        assertEquals("方案", shadowOf(s).getNextStartedActivity().getStringExtra("keyWord"));
        assertFalse("搜索关键字不能为空！".equals(ShadowToast.getTextOfLatestToast()));
    }
}

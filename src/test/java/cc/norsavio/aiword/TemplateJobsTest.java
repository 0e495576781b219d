package cc.norsavio.aiword;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import app.db.NorsavioLocalDoc;
import app.storage.AppPreferences;

import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.KdocActivity;
import cc.norsavio.aiword.activity.SearchTemplateActivity;
import cc.norsavio.aiword.activity.SearchTemplateListsActivity;
import cc.norsavio.aiword.activity.TemplateDetailsActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.TemplateBean;
import stubs.server.StubServer;
import sync.DocPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Template jobs of JOBS.md §8: TP1–TP7. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TemplateJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void fresh() {
        AiFixtures.closeAll();
        Screens.freshProcess();
    }

    /** The search screen as NewSlideActivity opens it (slide templates of category 1). */
    private static SearchTemplateActivity searchScreen() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SearchTemplateActivity.class)
                .putExtra("categoryId", 1).putExtra("editType", 6).putExtra("folderId", 1L);
        return AiFixtures.start(SearchTemplateActivity.class, it).get();
    }

    /** The search screen as Home's search icon opens it (no extras: category 1, every document kind). */
    private static SearchTemplateActivity homeSearchScreen() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        HomeActivity home = AiFixtures.start(HomeActivity.class, null).get();
        home.homeFragment.headerView.findViewById(R.id.ivSearch).performClick();
        return AiFixtures.open(shadowOf(home).getNextStartedActivity());
    }

    private static void search(SearchTemplateActivity a, String keyword) {
        EditText input = a.findViewById(R.id.etSearch);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static SearchTemplateListsActivity list(Intent it) {
        SearchTemplateListsActivity a = AiFixtures.open(it);
        Screens.runUntil(() -> !a.loading && a.templateListsBean != null, 10000);
        return a;
    }

    private static List<Integer> ids(SearchTemplateListsActivity a) {
        List<Integer> out = new ArrayList<>();
        for (TemplateBean t : a.templates) out.add(t.getId());
        return out;
    }

    /** TP1 from Home: a keyword is kept in the search history (type 2) and lists the matching templates. */
    @Test
    public void keywordSearchSavesHistoryAndListsMatches() {
        SearchTemplateActivity a = homeSearchScreen();
        search(a, "述职");
        assertEquals("述职", DocDbManager.getInstance(a).listSearches(2).get(0).getKeyword());
        assertTrue(a.findViewById(R.id.llHistory).isShown());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("述职", next.getStringExtra("keyWord"));
        SearchTemplateListsActivity list = list(next);
        // editTypes 0,1,2 is every kind: the slide templates (editType 6) of 工作汇报 too
        assertEquals(List.of(1, 2, 12), ids(list));
        assertEquals("述职", ((TextView) list.findViewById(R.id.tvSearch)).getText().toString());
    }

    /** TP1 gate: an empty keyword is refused with a toast; nothing is saved or opened. */
    @Test
    public void emptyKeywordIsRefused() {
        SearchTemplateActivity a = searchScreen();
        search(a, "");
        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(DocDbManager.getInstance(a).listSearches(2).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.llHistory).getVisibility());
    }

    /** TP2: a history chip re-runs its search; the clear button (after confirming) empties the history. */
    @Test
    public void historyChipRerunsAndClearEmptiesHistory() {
        SearchTemplateActivity a = searchScreen();
        search(a, "答辩");
        shadowOf(a).getNextStartedActivity();
        AiFixtures.tapText(a, "答辩");
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals("答辩", again.getStringExtra("keyWord"));
        assertEquals(List.of(6), ids(list(again)));

        a.findViewById(R.id.ibtnClearHistory).performClick();
        AiFixtures.tapText(a, "确定");
        assertTrue(DocDbManager.getInstance(a).listSearches(2).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.llHistory).getVisibility());
    }

    /** TP3 from Home: the categories of the server are shown as titled chip groups; a chip opens its templates. */
    @Test
    public void categoriesAreShownAndOpenTheirTemplates() {
        SearchTemplateActivity a = homeSearchScreen();
        LinearLayout categories = a.findViewById(R.id.llCategorys);
        assertTrue(Screens.runUntil(() -> categories.getChildCount() == 6, 10000));
        assertEquals("综合模板", ((TextView) categories.getChildAt(0)).getText().toString());
        AiFixtures.tapText(a, "工作汇报");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("categoryId", 0));
        assertEquals(101, next.getIntExtra("categoryItemId", 0));
        assertEquals(List.of(1, 2, 12), ids(list(next)));
    }

    /** The list as AiSlideActivity's "more templates" opens it (slide templates of category 1). */
    private static Intent slideTemplates() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchTemplateListsActivity.class)
                .putExtra("categoryId", 1).putExtra("editType", 6).putExtra("folderId", 1L);
    }

    /** TP4: the list loads page by page; a short page marks the bottom, a next page is appended. */
    @Test
    public void templateListIsPaged() {
        SearchTemplateListsActivity a = list(slideTemplates());
        assertEquals(List.of(5, 1, 2, 6, 3, 4), ids(a));
        assertTrue(a.adapter.getReachedBottom());
        assertEquals(View.GONE, a.emptyView.getVisibility());

        a.pageSize = 4;
        a.adapter.setReachedBottom(false);
        a.requestTemplateLists(0);
        Screens.runUntil(() -> a.templates.size() == 4, 10000);
        assertEquals(List.of(5, 1, 2, 6), ids(a));
        a.page = 2;
        a.requestTemplateLists(0);
        Screens.runUntil(() -> a.templates.size() == 6, 10000);
        assertEquals(List.of(5, 1, 2, 6, 3, 4), ids(a));
        assertTrue(a.adapter.getReachedBottom());
    }

    /** TP5: the sort drop-down reorders the list (newest first). */
    @Test
    public void sortByNewest() {
        SearchTemplateListsActivity a = list(slideTemplates());
        a.findViewById(R.id.rlOrder).performClick();
        AiFixtures.tapText(a, "最新");
        Screens.runUntil(() -> "createTime".equals(a.order) && !a.loading && a.templates.get(0).getId() == 6, 10000);
        assertEquals(List.of(6, 5, 4, 3, 2, 1), ids(a));
        assertEquals("最新", a.sortText.getText().toString());
    }

    /** TP6: the category and sub-category drop-downs filter the list. */
    @Test
    public void filterByCategoryAndItem() {
        SearchTemplateListsActivity a = list(new Intent(RuntimeEnvironment.getApplication(), SearchTemplateListsActivity.class)
                .putExtra("categoryId", 2));
        assertEquals(List.of(7, 8, 9), ids(a));
        Screens.runUntil(() -> a.itemDropDown != null, 5000);
        a.findViewById(R.id.rlCategory).performClick();
        AiFixtures.tapText(a, "表格模板");
        Screens.runUntil(() -> a.categoryId == 3 && !a.loading && ids(a).equals(List.of(10, 11)), 10000);
        assertEquals(List.of(10, 11), ids(a));
        assertEquals("表格模板", a.categoryText.getText().toString());

        Screens.runUntil(() -> a.itemDropDown != null && a.category.getId() == 3, 5000);
        a.findViewById(R.id.rlCategoryItem).performClick();
        AiFixtures.tapText(a, "人事行政");
        Screens.runUntil(() -> a.categoryItemId == 302 && !a.loading && ids(a).equals(List.of(11)), 10000);
        assertEquals(List.of(11), ids(a));
        assertEquals("人事行政", a.itemText.getText().toString());
    }

    /** TP7: tapping a template opens its details (title and page images from the server). */
    @Test
    public void templateTapOpensDetails() {
        SearchTemplateListsActivity a = list(slideTemplates());
        AiFixtures.tapText(a, "工作总结汇报");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplateDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
        TemplateDetailsActivity d = AiFixtures.open(next);
        assertTrue(Screens.runUntil(() -> d.template != null, 10000));
        assertEquals("工作总结汇报", d.titleText.getText().toString());
        assertTrue(d.images.size() > 0);
        assertTrue(d.images.get(0).startsWith("https://img.app.example/template/1/"));
    }

    /** TP7 "使用": a document and a sheet template are downloaded as a file of their kind, made from the template, which the office editor opens; the sheet is edited there, keeping its name. */
    @Test
    public void useDocumentAndSheetTemplates() throws Exception {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        AiFixtures.agreeAndLoadConfig();
        AiFixtures.registerAndLogin();
        DocDbManager db = DocDbManager.getInstance(RuntimeEnvironment.getApplication());
        Object[][] uses = {{2, "个人求职简历", 2, "DOCX", "word/document.xml"}, {3, "月度财务报表", 4, "XLSX", "xl/worksheets/sheet1.xml"}};
        for (Object[] use : uses) {
            SearchTemplateListsActivity a = list(new Intent(RuntimeEnvironment.getApplication(), SearchTemplateListsActivity.class).putExtra("categoryId", (int) use[0]));
            AiFixtures.tapText(a, (String) use[1]);
            TemplateDetailsActivity d = AiFixtures.open(shadowOf(a).getNextStartedActivity());
            assertTrue(Screens.runUntil(() -> d.template != null, 10000));
            d.useText.performClick();
            assertTrue(Screens.runUntil(() -> shadowOf(d).peekNextStartedActivity() != null, 15000));
            Intent editor = shadowOf(d).getNextStartedActivity();
            assertEquals(KdocActivity.class.getName(), editor.getComponent().getClassName());
            NorsavioLocalDoc doc = db.findLocalDocById(editor.getLongExtra("docId", 0));
            assertEquals(use[2], doc.getState());
            File file = new File(DocPaths.docDirectory(d, doc.getState()) + doc.getPath() + "/" + doc.getName() + "." + db.findLocalDocInfo(doc.getId()).getSummary());
            assertEquals(use[1] + "." + use[3], file.getName());
            try (ZipFile zip = new ZipFile(file)) {
                assertTrue(new String(zip.getInputStream(zip.getEntry((String) use[4])).readAllBytes(), StandardCharsets.UTF_8).contains((String) use[1]));
            }
            // the editor takes the file on to the WPS authorisation
            KdocActivity k = AiFixtures.open(editor);
            assertTrue(Screens.runUntil(() -> AppPreferences.getAuthorizeUrl(k).equals(shadowOf(k.webView).getLastLoadedUrl()), 10000));
            if (!use[3].equals("XLSX")) continue;
            // the editor page's box holds the sheet's rows, cells apart by tabs; a cell typed there is saved into that cell of the phone's file (KD3)
            String link = KdocJobsTest.openInEditor(k);
            String[] rows = KdocJobsTest.box(link).split("\n");
            assertEquals("月度财务报表", rows[0]);
            assertEquals("财务报表\t财务\t报表\t预算", rows[1]);
            assertEquals("1", rows[2]);
            rows[2] = "1\t房租";
            KdocJobsTest.saveFromPage(k, link, String.join("\n", rows));
            String cells = "<row r=\"3\"><c r=\"A3\"><v>1</v></c><c r=\"B3\" t=\"inlineStr\"><is><t xml:space=\"preserve\">房租</t></is></c></row>";
            assertTrue(Screens.runUntil(() -> KdocJobsTest.part(file, (String) use[4]).contains(cells), 20000));
            assertTrue(KdocJobsTest.part(file, "xl/workbook.xml").contains("<sheet name=\"财务报表\""));
        }
    }
}

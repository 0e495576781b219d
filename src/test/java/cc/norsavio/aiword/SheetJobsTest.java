package cc.norsavio.aiword;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import com.luck.picture.lib.entity.LocalMedia;

import app.db.NorsavioDoc;
import app.sheets.AppPreferences;
import app.util.AesCipher;
import app.util.FileUtils2;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.activity.SheetFormulaActivity;
import cc.norsavio.sheetlib.activity.SheetFormulaIntroActivity;
import common.UserSession;
import stubs.server.StubServer;
import stubs.server.TestStorage;

import static cc.norsavio.aiword.SheetFixtures.awaitScript;
import static cc.norsavio.aiword.SheetFixtures.page;
import static cc.norsavio.aiword.SheetFixtures.sheets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sheet editor jobs of JOBS.md §13.2 (ST1–ST15) and J10. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {SheetFixtures.ScriptLog.class, Screens.NumericHosts.class})
public class SheetJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
        Screens.androidHostnameVerifier();
    }

    @Before
    public void clearScripts() {
        SheetFixtures.ScriptLog.SCRIPTS.clear();
    }

    /** A test's Home screen leaves the EventBus with it; else two Homes sync each saved sheet (two history appends at 0: 404, then 409). */
    @After
    public void fresh() {
        Screens.freshProcess();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sheet data the editor gave the page to show (NorsavioSheet.create's third argument). */
    private static String shownData() {
        String create = SheetFixtures.script("NorsavioSheet.create(");
        String data = create.substring(create.lastIndexOf(",'") + 2, create.length() - 2);
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** ST1, ST3, ST13, J10: a new sheet is typed in, saved to the cloud and found with its data by reopening it. */
    @Test
    public void newSheetTypedSavedAndReopened() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        String uid = SheetFixtures.login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent intent = SheetFixtures.newSheet(ctx());
        long docId = intent.getLongExtra("docId", 0);
        SheetEditActivity a = SheetFixtures.open(intent);
        ((EditText) a.cellView.findViewById(R.id.etCell)).setText("hello");
        assertEquals("NorsavioSheet.setCellValue('" + b64("hello") + "')", awaitScript("NorsavioSheet.setCellValue("));
        page(a, "SHEETDATA", sheets("hello"));
        Screens.runUntil(() -> false, 500);
        a.mainSheetView.findViewById(R.id.rlTopSaveOrBack).performClick();
        awaitScript("NorsavioSheet.save(");
        page(a, "SHEETDATA", sheets("hello"));
        page(a, "XLSXDATA", b64("PK-xlsx"));
        // the first save creates the cloud record, appends the encrypted data to the diff file and,
        // through Home's sync (J10, H14), writes the encrypted data file and backs it up
        assertTrue(Screens.runUntil(() -> DocDbManager.getInstance(ctx()).findDocById(docId).getRemark() != null, 20000));
        NorsavioDoc doc = DocDbManager.getInstance(ctx()).findDocById(docId);
        assertTrue(doc.getLastPage() > 0);
        String key = doc.getName();
        String diff = new String(TestStorage.object("norsavio-data", "data.diff/" + uid + "/" + key + ".DIFF"), StandardCharsets.UTF_8);
        assertFalse(diff.contains("hello"));
        assertTrue(AesCipher.decrypt(key, diff).contains("hello"));
        assertEquals(diff.length(), (long) doc.getModifyTime());
        String dataFile = FileUtils2.readText(a.dataDir + doc.getRemark() + ".JSON", "UTF-8").toString();
        assertTrue(AesCipher.decrypt(key, SheetFixtures.json(dataFile).optString("data")).contains("hello"));
        assertEquals(dataFile, new String(TestStorage.object("norsavio-backups", "data.mkey/" + uid + "/" + doc.getRemark() + ".JSON"), StandardCharsets.UTF_8));
        // back saves the change as a second record appended to the diff file, then closes
        String remark = doc.getRemark();
        page(a, "SHEETDATA", sheets("world"));
        Screens.runUntil(() -> false, 300);
        SheetFixtures.ScriptLog.SCRIPTS.clear();
        a.getOnBackPressedDispatcher().onBackPressed();
        awaitScript("NorsavioSheet.save(");
        page(a, "SHEETDATA", sheets("world"));
        page(a, "XLSXDATA", b64("PK-xlsx"));
        assertTrue(Screens.runUntil(a::isFinishing, 15000));
        assertTrue(Screens.runUntil(() -> !remark.equals(DocDbManager.getInstance(ctx()).findDocById(docId).getRemark()), 20000));
        String diff2 = new String(TestStorage.object("norsavio-data", "data.diff/" + uid + "/" + key + ".DIFF"), StandardCharsets.UTF_8);
        assertTrue(diff2.startsWith(diff + ","));
        // reopened, the sheet checks the cloud copy and is shown with its data
        SheetEditActivity b = SheetFixtures.open(intent);
        assertTrue(shownData().contains("world"));
        assertFalse(b.isFinishing());
        // on a phone without its local copies the sheet is rebuilt from the server's backup and diff file
        b.finish();
        for (File f : new File(b.dataDir).listFiles()) {
            assertTrue(f.delete());
        }
        DiskLruCacheUtils.write(ctx(), key, "");
        SheetFixtures.open(intent);
        assertTrue(shownData().contains("world"));
    }

    /** ST1, ST14: a preview opens read-only; its edit button makes the sheet editable. */
    @Test
    public void previewIsReadOnlyUntilEditIsTapped() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()).putExtra("isPreview", true));
        assertFalse(a.editable);
        assertEquals(View.GONE, a.cellView.getVisibility());
        View edit = ((ViewGroup) a.mainSheetView.findViewById(R.id.llExtNav)).getChildAt(0);
        assertTrue(edit.isShown());
        edit.performClick();
        assertTrue(a.editable);
        assertEquals(View.VISIBLE, a.cellView.getVisibility());
        assertTrue(a.mainSheetView.findViewById(R.id.rlTopUndo).isShown());
    }

    /** ST1: a sheet in the recycle bin does not open; a cloud sheet does not open without login, nor for a user who is not its owner. */
    @Test
    public void cloudSheetOpensOnlyForItsOwner() {
        Intent binned = SheetFixtures.newSheet(ctx());
        DocDbManager.getInstance(ctx()).moveDocToFolder(binned.getLongExtra("docId", 0), 0);
        SheetEditActivity r = Robolectric.buildActivity(SheetEditActivity.class, binned).setup().get();
        assertTrue(Screens.runUntil(r::isFinishing, 5000));
        assertEquals("回收站加载错误", ShadowToast.getTextOfLatestToast());
        SheetFixtures.login();
        Intent intent = SheetFixtures.newSheet(ctx());
        long docId = intent.getLongExtra("docId", 0);
        DocDbManager.getInstance(ctx()).setDocCloudId(docId, 77);
        UserSession.user = null;
        SheetEditActivity a = Robolectric.buildActivity(SheetEditActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(a::isFinishing, 5000));
        assertEquals("表格数据加载错误", ShadowToast.getTextOfLatestToast());
        SheetFixtures.login();
        SheetEditActivity b = Robolectric.buildActivity(SheetEditActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(b::isFinishing, 5000));
        assertEquals("无权操作！", ShadowToast.getTextOfLatestToast());
    }

    /** The scripts the page gets after a tap on a cell: sheet.html reports the cell on the finger's down and up. */
    private static String tap(SheetEditActivity a, String name, String value) {
        SheetFixtures.ScriptLog.SCRIPTS.clear();
        for (int i = 0; i < 2; i++) {
            page(a, "STYLES", SheetFixtures.json("{undo:false,redo:false,rowNum:1,columnNum:1}"));
            page(a, "SELECTION", SheetFixtures.json("{undo:false,redo:false,rowNum:1,columnNum:1}"));
            page(a, "CELLNAME", name);
            page(a, "CELLVALUE", value);
        }
        Screens.runUntil(() -> false, 500);
        StringBuilder sb = new StringBuilder();
        for (String s : SheetFixtures.ScriptLog.SCRIPTS) {
            if (!s.equals("javascript:NorsavioSheet.scrollCell()")) {
                sb.append(sb.length() > 0 ? ";" : "").append(s.substring("javascript:".length()));
            }
        }
        return sb.toString();
    }

    /**
     * ST2: an Excel file imported on Home opens in the editor, which hands it to the page (importData). Tapping its cells
     * saves nothing: the cell bar hands the page back what it reported, which sheet.html answers with nothing.
     */
    @Test
    public void importedExcelIsHandedToThePage() throws Exception {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        File xlsx = new File(ctx().getCacheDir(), "report.xlsx");
        try (FileOutputStream out = new FileOutputStream(xlsx)) {
            out.write("PK-report".getBytes(StandardCharsets.UTF_8));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.importFile(xlsx.getPath());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isImport", false));
        SheetEditActivity a = SheetFixtures.open(next);
        assertEquals("NorsavioSheet.importData(\"" + b64("PK-report") + "\",\"report\")", SheetFixtures.script("NorsavioSheet.importData("));
        page(a, "SHEETDATA", SheetFixtures.json("{data:[{name:'Sheet1',active:1,cells:{'1:3':{v:'120',f:'=B2*C2',s:{}}}}]}"));
        String key = a.docInfo.getName();
        assertTrue(Screens.runUntil(() -> DiskLruCacheUtils.read(ctx(), key).contains("=B2*C2"), 5000));
        String cached = DiskLruCacheUtils.read(ctx(), key);
        assertEquals("NorsavioSheet.setCellValue('" + b64("=B2*C2") + "');NorsavioSheet.setCellValue('" + b64("=B2*C2") + "')", tap(a, "Sheet1!D2", "=B2*C2"));
        assertEquals("NorsavioSheet.clearCell();NorsavioSheet.cancelEnter();NorsavioSheet.clearCell();NorsavioSheet.cancelEnter()", tap(a, "Sheet1!E1", ""));
        assertEquals(cached, DiskLruCacheUtils.read(ctx(), key));
    }

    /** ST3: the cell bar sends what is typed, a line break (enter) and clearing; the page's cell shows in the bar. */
    @Test
    public void cellBarEditsTheCell() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        EditText cell = a.cellView.findViewById(R.id.etCell);
        cell.setText("12");
        Screens.runUntil(() -> false, 200);
        assertEquals("NorsavioSheet.setEnter();NorsavioSheet.setCellValue('" + b64("12\n") + "')", SheetFixtures.js(a.cellView.findViewById(R.id.ibtnEnter)));
        SheetFixtures.ScriptLog.SCRIPTS.clear();
        cell.setText("");
        assertEquals("NorsavioSheet.clearCell();NorsavioSheet.cancelEnter()", SheetFixtures.js(new View(ctx())));
        page(a, "CELLNAME", "Sheet1!B2:C3");
        page(a, "CELLVALUE", "=SUM(A1:A2)");
        assertEquals("B2", cell.getHint().toString());
        assertEquals("=SUM(A1:A2)", cell.getText().toString());
    }

    /** ST4: the font panel formats the cell's text; a format the cell already has is not sent again. */
    @Test
    public void fontPanelFormatsText() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        a.styleTypeView.findViewById(R.id.ibtnFont).performClick();
        View p = a.fontStyleView;
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals("NorsavioSheet.setBold()", SheetFixtures.js(p.findViewById(R.id.ibtnBold)));
        assertEquals("NorsavioSheet.setItalic()", SheetFixtures.js(p.findViewById(R.id.ibtnItalic)));
        assertEquals("NorsavioSheet.setUnderline()", SheetFixtures.js(p.findViewById(R.id.ibtnUnderline)));
        assertEquals("NorsavioSheet.setStrikeThrough()", SheetFixtures.js(p.findViewById(R.id.ibtnStrike)));
        assertEquals("NorsavioSheet.setBackgroundColor(\"#fcf1b4\")", SheetFixtures.js(p.findViewById(R.id.ibtnBackground)));
        assertEquals("NorsavioSheet.setFontSize(14)", SheetFixtures.js(p.findViewWithTag("fontSize:14")));
        assertEquals("NorsavioSheet.setFontColor(\"#ff0000\")", SheetFixtures.js(p.findViewWithTag("fontColor:#ff0000")));
        assertEquals("NorsavioSheet.setJustifyRight()", SheetFixtures.js(p.findViewById(R.id.ibtnRight)));
        assertEquals("NorsavioSheet.setVerticalBottom()", SheetFixtures.js(p.findViewById(R.id.ibtnBottom)));
        page(a, "STYLES", SheetFixtures.json("{justifyType:2,verticalType:2,fontSize:14,backgroundColor:'#fcf1b4'}"));
        assertEquals("", SheetFixtures.js(p.findViewById(R.id.ibtnRight)));
        assertEquals("", SheetFixtures.js(p.findViewWithTag("fontSize:14")));
        assertEquals("NorsavioSheet.setBackgroundColor(\"\")", SheetFixtures.js(p.findViewById(R.id.ibtnBackground)));
        assertEquals("NorsavioSheet.setJustifyCenter()", SheetFixtures.js(p.findViewById(R.id.ibtnCenter)));
        assertEquals("NorsavioSheet.setVerticalTop()", SheetFixtures.js(p.findViewById(R.id.ibtnTop)));
    }

    /** ST5: the border panel sets borders, line styles and colours (setRangeBorder). */
    @Test
    public void borderPanelSetsBorders() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        a.styleTypeView.findViewById(R.id.ibtnCellStyle).performClick();
        View p = a.cellStyleView;
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals("NorsavioSheet.setRangeBorder(\"border-all\",1,\"#41464b\")", SheetFixtures.js(p.findViewById(R.id.ibtnBorderAll)));
        assertEquals("NorsavioSheet.setRangeBorder(\"border-all\",13,\"#41464b\")", SheetFixtures.js(p.findViewById(R.id.tvThickLine)));
        page(a, "STYLES", SheetFixtures.json("{borderType:'border-outside',borderStyle:4,borderColor:'#41464b'}"));
        assertEquals("", SheetFixtures.js(p.findViewById(R.id.ibtnBorderOutline)));
        assertEquals("NorsavioSheet.setRangeBorder(\"border-outside\",4,\"#ff0000\")", SheetFixtures.js(p.findViewWithTag("borderColor:#ff0000")));
        assertEquals("NorsavioSheet.setRangeBorder(\"border-none\",4,\"#41464b\")", SheetFixtures.js(p.findViewById(R.id.ibtnBorderNone)));
    }

    /** ST6: rows and columns are inserted and deleted; cells merge only when several are selected, and merged ones unmerge. */
    @Test
    public void rowsColumnsAndMerging() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        a.styleTypeView.findViewById(R.id.ibtnCellSetting).performClick();
        View p = a.cellSettingView;
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals("NorsavioSheet.insertRow(0,1)", SheetFixtures.js(p.findViewById(R.id.tvAddRowAbove)));
        assertEquals("NorsavioSheet.insertRow(1,1)", SheetFixtures.js(p.findViewById(R.id.tvAddRowBelow)));
        assertEquals("NorsavioSheet.insertColumn(0,1)", SheetFixtures.js(p.findViewById(R.id.tvAddColLeft)));
        assertEquals("NorsavioSheet.insertColumn(1,1)", SheetFixtures.js(p.findViewById(R.id.tvAddColRight)));
        assertEquals("NorsavioSheet.deleteRow()", SheetFixtures.js(p.findViewById(R.id.tvDelRow)));
        assertEquals("NorsavioSheet.deleteColumn()", SheetFixtures.js(p.findViewById(R.id.tvDelCol)));
        page(a, "STYLES", SheetFixtures.json("{rowNum:1,columnNum:1}"));
        assertFalse(p.findViewById(R.id.tvMergeCellAndCancel).isEnabled());
        page(a, "STYLES", SheetFixtures.json("{rowNum:2,columnNum:3,allRowNum:100,allColumnNum:26}"));
        assertEquals("删除2行", ((TextView) p.findViewById(R.id.tvDelRow)).getText().toString());
        assertEquals("NorsavioSheet.setRangeMerge()", SheetFixtures.js(p.findViewById(R.id.tvMergeCellAndCancel)));
        page(a, "STYLES", SheetFixtures.json("{rowNum:2,columnNum:3,merge:true}"));
        assertEquals("NorsavioSheet.cancelRangeMerge()", SheetFixtures.js(p.findViewById(R.id.tvMergeCellAndCancel)));
    }

    /** ST11: undo and redo reach the page only when the page reports them possible. */
    @Test
    public void undoRedoFollowThePage() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        page(a, "STYLES", SheetFixtures.json("{undo:true,redo:false}"));
        assertEquals("NorsavioSheet.undo()", SheetFixtures.js(a.mainSheetView.findViewById(R.id.rlTopUndo)));
        assertEquals("", SheetFixtures.js(a.mainSheetView.findViewById(R.id.rlTopRedo)));
        page(a, "STYLES", SheetFixtures.json("{undo:false,redo:true}"));
        assertEquals("NorsavioSheet.redo()", SheetFixtures.js(a.mainSheetView.findViewById(R.id.rlTopRedo)));
    }

    /** ST12: pinching the sheet zooms it (setSheetZoom) and shows the zoom label; the page's zoom shows in percent. */
    @Test
    public void pinchZoomsTheSheet() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        SheetFixtures.pinch(a.sheetWebView);
        assertEquals(View.VISIBLE, a.zoomScaleText.getVisibility());
        Screens.runUntil(() -> false, 800);
        String end = SheetFixtures.script("NorsavioSheet.setSheetZoom(");
        assertTrue(end, end.endsWith(",1)"));
        assertTrue(Float.parseFloat(end.substring(end.indexOf('(') + 1, end.indexOf(','))) > 1f);
        assertEquals(View.GONE, a.zoomScaleText.getVisibility());
        page(a, "ZOOM", 1.25);
        Screens.runUntil(() -> false, 100);
        assertEquals("125%", a.zoomScaleText.getText().toString());
    }

    /** ST10: tabs follow the page's sheets; tap switches, add stops at the page's maximum, long press renames (unique names) or deletes (not the last). */
    @Test
    public void sheetTabsSwitchAddRenameDelete() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        page(a, "SHEETFLAGS", new JSONArray().put(1).put(1));
        page(a, "SHEETDATA", SheetFixtures.json("{data:[{name:'Sheet1',active:1},{name:'Sheet2',active:1}]}"));
        RecyclerView tabs = a.sheetListView.findViewById(R.id.recyclerSheets);
        assertTrue(Screens.runUntil(() -> tabs.getChildCount() == 2, 5000));
        assertEquals("NorsavioSheet.setSheetIndex(1)", SheetFixtures.js(tabs.getChildAt(1)));
        assertEquals("NorsavioSheet.setSheetIndex(2)", SheetFixtures.js(a.sheetListView.findViewById(R.id.rlAddSheet)));
        page(a, "MAXSHEET", 2);
        page(a, "SHEETINDEX", 1);
        Screens.runUntil(() -> false, 300);
        assertEquals("", SheetFixtures.js(a.sheetListView.findViewById(R.id.rlAddSheet)));
        assertEquals("Sheet表最多创建2张", ShadowToast.getTextOfLatestToast());
        tabs.getChildAt(1).performLongClick();
        Screens.runUntil(() -> false, 300);
        assertTrue(SheetFixtures.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.docInfo.getPath()) != null);
        assertTrue(SheetFixtures.clickInDialog("重命名"));
        assertEquals("Sheet2", SheetFixtures.dialogInput().getText().toString());
        SheetFixtures.dialogInput().setText("Sheet1");
        assertTrue(SheetFixtures.clickInDialog("确定"));
        assertEquals("Sheet名称已存在", ShadowToast.getTextOfLatestToast());
        tabs.getChildAt(1).performLongClick();
        assertTrue(SheetFixtures.clickInDialog("重命名"));
        SheetFixtures.dialogInput().setText("Q2");
        SheetFixtures.ScriptLog.SCRIPTS.clear();
        assertTrue(SheetFixtures.clickInDialog("确定"));
        assertEquals("NorsavioSheet.setSheetName(1,\"Q2\")", awaitScript("NorsavioSheet.setSheetName("));
        page(a, "SHEETRENAME", SheetFixtures.json("{index:1,name:'Q2'}"));
        assertEquals("Q2", a.sheetNames.get(1));
        tabs.getChildAt(1).performLongClick();
        assertTrue(SheetFixtures.clickInDialog("删除"));
        assertTrue(SheetFixtures.clickInDialog("删除"));
        assertEquals("NorsavioSheet.setSheetDelete(1)", awaitScript("NorsavioSheet.setSheetDelete("));
        page(a, "SHEETREMOVED", 1);
        assertEquals(1, a.sheetNames.size());
        Screens.runUntil(() -> tabs.getChildCount() == 1, 2000);
        tabs.getChildAt(0).performLongClick();
        assertTrue(SheetFixtures.clickInDialog("删除"));
        assertEquals("Sheet表仅一张无法删除！", ShadowToast.getTextOfLatestToast());
    }

    /** ST13: saving a new sheet without login asks to log in and opens the login screen. */
    @Test
    public void savingNeedsLogin() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        page(a, "SHEETDATA", sheets("x"));
        Screens.runUntil(() -> false, 300);
        a.mainSheetView.findViewById(R.id.rlTopSaveOrBack).performClick();
        assertTrue(SheetFixtures.clickInDialog("去登录"));
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** ST13: when the app goes to the background the sheet asks the page for its data and keeps it; reopened, it shows it. */
    @Test
    public void backgroundAutosaveIsShownOnReopening() {
        Intent intent = SheetFixtures.newSheet(ctx());
        SheetEditActivity a = SheetFixtures.open(intent);
        page(a, "SHEETDATA", sheets("first"));
        Screens.runUntil(() -> false, 300);
        SheetFixtures.ScriptLog.SCRIPTS.clear();
        a.lifecycleObserver.onStop(ProcessLifecycleOwner.get());
        awaitScript("NorsavioSheet.getSheetData(");
        page(a, "SHEETDATA", sheets("autosaved"));
        Screens.runUntil(() -> false, 300);
        a.finish();
        SheetFixtures.open(intent);
        assertTrue(shownData().contains("autosaved"));
    }

    /** ST15: closing an unsaved new sheet without login offers to give it up; giving up takes it out of its folder and closes. */
    @Test
    public void unsavedNewSheetIsDiscarded() {
        Intent intent = SheetFixtures.newSheet(ctx());
        long docId = intent.getLongExtra("docId", 0);
        SheetEditActivity a = SheetFixtures.open(intent);
        page(a, "SHEETDATA", sheets("x"));
        Screens.runUntil(() -> false, 300);
        a.mainSheetView.findViewById(R.id.rlTopClose).performClick();
        assertTrue(SheetFixtures.clickInDialog("放弃"));
        assertTrue(a.isFinishing());
        assertEquals(0L, (long) DocDbManager.getInstance(ctx()).findDocById(docId).getPageCount());
    }

    /** ST8, ST9: the formula button lists the formulas (with help); the chosen one asks for its range and goes to the page; no range, no formula. */
    @Test
    public void formulaIsChosenAndApplied() {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        a.cellView.findViewById(R.id.ibtnFormula).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SheetFormulaActivity.class.getName(), request.intent.getComponent().getClassName());
        SheetFormulaActivity list = Robolectric.buildActivity(SheetFormulaActivity.class, request.intent).setup().get();
        ListView rows = list.findViewById(R.id.lvFormulas);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.ivHelp).performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        SheetFormulaIntroActivity intro = Robolectric.buildActivity(SheetFormulaIntroActivity.class, help).setup().get();
        assertEquals("=SUM(A2:A10)", ((TextView) intro.findViewById(R.id.tvExample)).getText().toString());
        rows.performItemClick(row, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(a).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Screens.runUntil(() -> false, 300);
        View ok = a.formulaView.findViewById(R.id.tvOk);
        assertTrue(ok.isShown());
        ok.performClick();
        assertEquals("请输入取值区域", ShadowToast.getTextOfLatestToast());
        ((EditText) a.formulaView.findViewById(R.id.etNumber1)).setText("a2");
        ((EditText) a.formulaView.findViewById(R.id.etNumber2)).setText("e5");
        assertEquals("NorsavioSheet.formula(\"sum\",\"A2:E5\")", SheetFixtures.js(ok));
    }

    /** ST7: without login the album asks to log in; signed in, the picked picture goes into the cell, is stored encrypted on the server and shown from its local copy; delete removes it. */
    @Test
    public void pictureGoesIntoACell() throws Exception {
        SheetEditActivity a = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        a.styleTypeView.findViewById(R.id.ibtnCellImg).performClick();
        assertEquals(View.VISIBLE, a.addImageView.getVisibility());
        a.addImageView.findViewById(R.id.tvSelectPhoto).performClick();
        assertTrue(SheetFixtures.clickInDialog("您未登录，请登录使用相册"));
        assertTrue(SheetFixtures.clickInDialog("取消"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        String uid = SheetFixtures.login();
        SheetEditActivity b = SheetFixtures.open(SheetFixtures.newSheet(ctx()));
        b.addImageView.findViewById(R.id.tvSelectPhoto).performClick();
        assertTrue(shadowOf(b).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib"));
        File png = new File(ctx().getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(png.getPath());
        b.mediaResultListener.onResult(new ArrayList<>(Collections.singletonList(picked)));
        String set = awaitScript("NorsavioSheet.setCellImage(");
        String name = set.substring(set.indexOf('"') + 1, set.indexOf('"', set.indexOf('"') + 1));
        assertTrue(set.endsWith(",'" + b64(AppPreferences.getUploadingImageUrl(b)) + "')"));
        String replaced = awaitScript("NorsavioSheet.replaceCellImage(");
        assertTrue(replaced.startsWith("NorsavioSheet.replaceCellImage(\"" + name + "\""));
        String stored = new String(TestStorage.object("norsavio-img-base64", "img.base64/" + uid + "/" + b.docInfo.getName() + "/" + name), StandardCharsets.UTF_8);
        String local = b.imagePathMap.get(name);
        assertTrue(stored.startsWith(local.substring(0, local.indexOf(',') + 1)));
        assertEquals(local.substring(local.indexOf(',') + 1), AesCipher.decrypt(b.docInfo.getName(), stored.substring(stored.indexOf(',') + 1)));
        page(b, "STYLES", SheetFixtures.json("{isSelectEditImg:true}"));
        assertEquals("NorsavioSheet.delCellImage()", SheetFixtures.js(b.addImageView.findViewById(R.id.tvDelPhoto)));
    }

    /** ST1: on a phone whose language writes decimals with a comma, the page gets the theme colour's light shade. */
    @Test
    public void themeShadeOnACommaDecimalPhone() {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            SheetFixtures.open(SheetFixtures.newSheet(ctx()));
            assertEquals("NorsavioSheet.setThemeColor(\"#1fbb7d\",\"RGBA(31,187,125,0.15)\")", awaitScript("NorsavioSheet.setThemeColor("));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** ST13, J10: each save of an open sheet takes the next version: a second save in the same session is version 2 in its diff record and in the sheet's file. */
    @Test
    public void secondSaveTakesNextVersion() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
        String uid = SheetFixtures.login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent intent = SheetFixtures.newSheet(ctx());
        long docId = intent.getLongExtra("docId", 0);
        SheetEditActivity a = SheetFixtures.open(intent);
        page(a, "SHEETDATA", sheets("one"));
        Screens.runUntil(() -> false, 300);
        a.mainSheetView.findViewById(R.id.rlTopSaveOrBack).performClick();
        awaitScript("NorsavioSheet.save(");
        page(a, "SHEETDATA", sheets("one"));
        page(a, "XLSXDATA", b64("PK-xlsx"));
        assertTrue(Screens.runUntil(() -> DocDbManager.getInstance(ctx()).findDocById(docId).getRemark() != null, 20000));
        page(a, "SHEETDATA", sheets("two"));
        Screens.runUntil(() -> false, 300);
        SheetFixtures.ScriptLog.SCRIPTS.clear();
        a.getOnBackPressedDispatcher().onBackPressed();
        awaitScript("NorsavioSheet.save(");
        page(a, "SHEETDATA", sheets("two"));
        page(a, "XLSXDATA", b64("PK-xlsx"));
        assertTrue(Screens.runUntil(a::isFinishing, 15000));
        String key = a.docInfo.getName();
        String[] records = new String(TestStorage.object("norsavio-data", "data.diff/" + uid + "/" + key + ".DIFF"), StandardCharsets.UTF_8).split(",");
        assertEquals(2, records.length);
        assertTrue(AesCipher.decrypt(key, records[0]).contains("\"v\":1"));
        assertTrue(AesCipher.decrypt(key, records[1]).contains("\"v\":2"));
        assertEquals(2, SheetFixtures.json(FileUtils2.readText(a.dataDir + key + ".JSON", "UTF-8").toString()).optInt("ver"));
    }
}

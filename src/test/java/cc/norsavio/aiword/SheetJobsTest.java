package cc.norsavio.aiword;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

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

import java.nio.charset.StandardCharsets;

import app.db.NorsavioDoc;
import app.util.AesCipher;
import app.util.FileUtils2;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import stubs.server.StubServer;
import stubs.server.TestStorage;

import static cc.norsavio.aiword.SheetFixtures.awaitScript;
import static cc.norsavio.aiword.SheetFixtures.page;
import static cc.norsavio.aiword.SheetFixtures.sheets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sheet editor jobs of JOBS.md §13.2 (ST1–ST15) and J10. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {SheetFixtures.ScriptLog.class, SheetFixtures.NumericHosts.class})
public class SheetJobsTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
        SheetFixtures.androidHostnameVerifier();
    }

    @Before
    public void clearScripts() {
        SheetFixtures.ScriptLog.SCRIPTS.clear();
    }

    @After
    public void fresh() {
        Screens.freshProcess();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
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
        ((EditText) a.cellView.findViewById(cc.norsavio.sheetlib.R.id.etCell)).setText("hello");
        assertEquals("NorsavioSheet.setCellValue('" + b64("hello") + "')", awaitScript("NorsavioSheet.setCellValue("));
        page(a, "SHEETDATA", sheets("hello"));
        Screens.runUntil(() -> false, 500);
        a.mainSheetView.findViewById(cc.norsavio.sheetlib.R.id.rlTopSaveOrBack).performClick();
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
        a.finish();
        // reopened, the sheet checks the cloud copy and is shown with its data
        SheetEditActivity b = SheetFixtures.open(intent);
        String create = SheetFixtures.script("NorsavioSheet.create(");
        String data = create.substring(create.lastIndexOf(",'") + 2, create.length() - 2);
        assertTrue(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8).contains("hello"));
        assertFalse(b.isFinishing());
    }
}

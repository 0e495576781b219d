package cc.norsavio.aiword;

import android.content.Context;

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
import cc.norsavio.dblib.dao.DocDbManager;
import stubs.server.StubServer;

import static cc.norsavio.aiword.SlideFixtures.Editor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Slide editor jobs of JOBS.md §13.3: SL1–SL16, J21. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SlideJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void services() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void fresh() {
        Screens.freshProcess();
    }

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
}

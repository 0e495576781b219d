package cc.norsavio.aiword;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.LaunchActivity;
import cc.norsavio.aiword.activity.MyWebBrowseActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up jobs of JOBS.md §1: A1, L1–L5. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void fresh() {
        Screens.freshProcess();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A1: the Application stores an install id and opens the database with its root folder. */
    @Test
    public void applicationStartStoresInstallIdAndRootFolder() {
        String codeId = AppPrefs.getCodeId(ctx());
        assertFalse(TextUtils.isEmpty(codeId));
        assertTrue(codeId.startsWith("CODE"));
        assertNotNull(DocDbManager.getInstance(ctx()).findFolderById(1L));
    }

    /** L1: the service agreement span opens the web page with the agreement URL. */
    @Test
    public void agreementLinkOpensTheTermsPage() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView policy = activity.findViewById(R.id.tvPrivacyDesc);
        ClickableSpan[] spans = ((Spanned) policy.getText()).getSpans(0, policy.getText().length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        spans[0].onClick(policy);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebBrowseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("/m/app/protocol.html"));
    }

    /** L3: declining closes the screen and saves nothing. */
    @Test
    public void declineClosesWithoutSaving() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.rlPrivacy).isShown());
        activity.findViewById(R.id.tvAgreeNo).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppPrefs.isAgreed(ctx()));
    }

    /** L2, L4, L5: agreeing saves the flag, logs in silently, stores the config and opens Home. */
    @Test
    public void agreeLoadsConfigAndOpensHome() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        activity.findViewById(R.id.btnAgreeYes).performClick();
        assertTrue(AppPrefs.isAgreed(ctx()));
        assertTrue(Screens.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // L5: the config reply of the replacement server (stubs/data/project.json) is stored.
        assertTrue(Screens.runUntil(() -> "ICP-STUB-0001".equals(AppPrefs.getAppIcp(ctx())), 10000));
        assertEquals("https://api.app.example/", AppPrefs.getBaseUrl(ctx()));
    }
}

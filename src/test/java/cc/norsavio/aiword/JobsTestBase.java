package cc.norsavio.aiword;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubs.server.StubServer;

/**
 * What most job tests share: the replacement server for the class, the download service bound
 * before each test, a fresh process after it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobsTestBase {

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
}

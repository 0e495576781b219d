package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a phone would do it (not a test; left out of the normal run):
 * {@code mvn -q test -Dtest=AppLauncher [-Dlaunch.seconds=N] [-Dlaunch.agree=true]}.
 * Starts the replacement servers of stubs/, asks the package manager for the manifest's launcher
 * activity, starts it (the Application first), runs the main looper with real background threads
 * and saves the screen to target/screenshots/launch.png. With launch.agree=true it taps "agree" on
 * the consent panel and photographs the next screen as target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        stubs.server.StubServer.start();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Screens.bindServices(RuntimeEnvironment.getApplication());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setClassName(ctx, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        long seconds = Long.getLong("launch.seconds", 3);
        run(seconds);
        File shot = save(activity, "launch");
        System.out.println("[launcher] started " + name + ", resumed=" + !activity.isFinishing() + ", screen saved to " + shot.getAbsolutePath());
        if (Boolean.getBoolean("launch.agree")) {
            View agree = activity.findViewById(R.id.btnAgreeYes);
            if (agree != null && agree.isShown()) {
                agree.performClick();
            }
            run(seconds);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity home = Robolectric.buildActivity(nextCls, next).setup().get();
                run(seconds);
                System.out.println("[launcher] then " + nextCls.getName() + ", screen saved to " + save(home, "home").getAbsolutePath());
            }
        }
    }

    /** Runs the main looper for the given time while background threads work for real. */
    static void run(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

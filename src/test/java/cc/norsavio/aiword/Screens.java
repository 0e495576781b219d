package cc.norsavio.aiword;

import android.os.Looper;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the paused main looper while background threads (network, disk) work. */
public final class Screens {
    private Screens() {
    }

    /** Classes that cache preferences or a singleton in static fields. */
    private static final String[] CACHES = {"app.image2.AppPrefs", "app.mark.PrefsStore", "app.outline.PrefsStore",
            "app.storage.AppPreferences", "app.sheets.AppPreferences", "keyboard.KeyboardUtils", "customer2.CustomerPrefs",
            "cc.norsavio.obslib.utils.SharedObsUtils", "cc.norsavio.dblib.dao.DocDbManager", "common.UserSession",
            "org.greenrobot.eventbus.EventBus"};

    /**
     * Robolectric gives each test a new Application but keeps the classes loaded, so static caches
     * of one test's preferences, database, session and event bus (its Home screens) are dropped after it (@After), so the next
     * test's Application starts without them, as a new process would.
     */
    public static void freshProcess() {
        for (String name : CACHES) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                            && (f.getType() == SharedPreferences.class || f.getType().getName().equals(name) || name.equals("common.UserSession"))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // The front-activity tracker registers once per process (app.util.ActivityUtils.init): the
        // next test's Application must register it again, or it keeps naming an old test's screen.
        try {
            Field registered = Class.forName("app.util.ActivityUtils").getDeclaredField("registered");
            registered.setAccessible(true);
            registered.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does the system's part for the services the app binds (FileDownloader's download service):
     * creates each declared service and hands its binder to whoever binds it.
     */
    public static void bindServices(android.app.Application app) {
        // On a phone the service runs in its own process; here it shares the app's snapshot flow, and
        // a new service takes over the flow's receiver: give it back to the app's side (set once, at
        // the downloader's first use in this JVM), or no later test sees a download's callbacks.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow flow = com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl();
        try {
            Field receiver = flow.getClass().getDeclaredField("receiver");
            receiver.setAccessible(true);
            Object appReceiver = receiver.get(flow);
            Class<?>[] services = {com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class,
                    com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class};
            for (Class<?> cls : services) {
                @SuppressWarnings("unchecked")
                android.app.Service service = org.robolectric.Robolectric.buildService((Class<android.app.Service>) cls).create().get();
                android.content.ComponentName name = new android.content.ComponentName(app, cls);
                shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new android.content.Intent().setComponent(name)));
            }
            if (appReceiver != null) {
                flow.setReceiver((com.liulishuo.filedownloader.message.MessageSnapshotFlow.MessageReceiver) appReceiver);
            }
            // Its message station hands callbacks to the main thread a batch at a time and takes no
            // new batch while one is on its way; Robolectric drops the main looper's messages after a
            // test, so an earlier test's batch would stay "on its way" and hold every later callback.
            Object station = com.liulishuo.filedownloader.FileDownloadMessageStation.getImpl();
            for (String name : new String[]{"disposingList", "waitingQueue"}) {
                Field f = station.getClass().getDeclaredField(name);
                f.setAccessible(true);
                ((java.util.Collection<?>) f.get(station)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric answers InetAddresses.isNumericAddress by resolving the name (the hosts file
     * knows every stand-in host), so the OSS client took "oss.storage.example" for an IP address
     * and refused it; a phone answers false for a host name.
     */
    @org.robolectric.annotation.Implements(android.net.InetAddresses.class)
    public static class NumericHosts {
        @org.robolectric.annotation.Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+") || address.contains(":");
        }
    }

    /**
     * The OSS client checks host names with HttpsURLConnection's default verifier; on a phone that
     * is OkHttp's certificate check, on the JVM it refuses every name.
     */
    public static void androidHostnameVerifier() {
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
    }

    /** Idles the main looper, advancing its clock, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }
}

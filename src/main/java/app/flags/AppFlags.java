package app.flags;

/**
 * Process-wide switch that HomeActivity turns on once the main screen has started.
 */
public class AppFlags {

    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}

package cc.norsavio.sheetlib;

/**
 * Color resource IDs for the sheet module. Because these are compile-time constants, javac copies
 * each value into every class that reads it, so a changed ID only takes effect in code that is
 * recompiled.
 */
public final class R$color {
    public static final int appBackground = 2131034148;
    public static final int color_transparent_0B = 2131034177;
    public static final int color_warn = 2131034183;
    public static final int default_blue_theme_selected_color = 2131034184;
    public static final int default_green_theme_selected_color = 2131034185;
    public static final int default_theme_color = 2131034190;
    public static final int default_tool_color = 2131034191;
    public static final int default_tool_un_color = 2131034193;
    public static final int white = 2131034980;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$color() {
    }
}

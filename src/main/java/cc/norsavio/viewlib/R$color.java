package cc.norsavio.viewlib;

/**
 * Color resource ids, with type byte 0x04. Look them up through Resources or ContextCompat, never
 * use them as ARGB values.
 */
public final class R$color {
    public static final int appBackground = 2131034148;
    public static final int color_transparent = 2131034174;
    public static final int color_transparent_08 = 2131034176;
    public static final int color_transparent_0B = 2131034177;
    public static final int color_transparent_10 = 2131034178;
    public static final int emptyText = 2131034236;
    public static final int notNetWork = 2131034868;
    public static final int themeBlue = 2131034940;
    public static final int titleBlack = 2131034946;
    public static final int titleMore = 2131034947;
    public static final int white = 2131034980;
    /**
     * Private constructor, because the class only holds constants.
     */
    private R$color() {
    }
}

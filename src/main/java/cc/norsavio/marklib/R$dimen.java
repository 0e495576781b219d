package cc.norsavio.marklib;

/**
 * Dimension ids for the editor title bar and bottom navigation heights.
 */
public final class R$dimen {
    public static final int mark_bottom_nav_height = 2131100192;
    public static final int mark_title_height = 2131100193;

    private R$dimen() {}
}

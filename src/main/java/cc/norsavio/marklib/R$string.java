package cc.norsavio.marklib;

/**
 * String ids for toolbar labels, including heading levels 1 to 6 with body text and restore
 * history; values come from resource generation.
 */
public final class R$string {
    public static final int toolbar_mark_album = 2131820919;
    public static final int toolbar_mark_body = 2131820920;
    public static final int toolbar_mark_camera = 2131820921;
    public static final int toolbar_mark_draw = 2131820922;
    public static final int toolbar_mark_line = 2131820923;
    public static final int toolbar_mark_scan = 2131820924;
    public static final int toolbar_mark_title_1 = 2131820925;
    public static final int toolbar_mark_title_2 = 2131820926;
    public static final int toolbar_mark_title_3 = 2131820927;
    public static final int toolbar_mark_title_4 = 2131820928;
    public static final int toolbar_mark_title_5 = 2131820929;
    public static final int toolbar_mark_title_6 = 2131820930;
    public static final int top_restore_history = 2131820931;

    private R$string() {}
}

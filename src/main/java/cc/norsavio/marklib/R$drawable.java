package cc.norsavio.marklib;

/**
 * Drawable ids for editor buttons and menus; each save selector goes with the matching normal and
 * pressed images.
 */
public final class R$drawable {
    public static final int btn_mark_menu_selector = 2131165344;
    public static final int btn_mark_save_blue_n = 2131165345;
    public static final int btn_mark_save_blue_p = 2131165346;
    public static final int btn_mark_save_blue_selector = 2131165347;
    public static final int btn_mark_save_yellow_n = 2131165348;
    public static final int btn_mark_save_yellow_p = 2131165349;
    public static final int btn_mark_save_yellow_selector = 2131165350;
    public static final int mark_menu_radius_bg = 2131165530;
    public static final int mark_menu_radius_bg_p = 2131165531;
    public static final int mark_menu_selected_radius_bg = 2131165532;
    public static final int mark_toolbar_white_radius_bg = 2131165533;

    private R$drawable() {}
}

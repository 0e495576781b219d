package cc.norsavio.sheetlib;

/**
 * Layout resource IDs passed to setContentView or an inflater. Each name must match a layout file
 * of the same name in the module's resources.
 */
public final class R$layout {
    /**
     * This is the screen layout for the sheet activity. The view IDs it contains are the ones
     * listed in R$id.
     */
    public static final int activity_base_sheet = 2131427383;
    public static final int activity_sheet_formula = 2131427404;
    public static final int activity_sheet_formula_intro = 2131427405;
    public static final int sheet_default_add_img_view = 2131427549;
    public static final int sheet_default_bottom_view = 2131427550;
    public static final int sheet_default_cell_setting_view = 2131427551;
    public static final int sheet_default_cell_style_view = 2131427552;
    public static final int sheet_default_font_style_view = 2131427553;
    public static final int sheet_default_input_view = 2131427554;
    public static final int sheet_default_item = 2131427555;
    public static final int sheet_default_list_view = 2131427556;
    public static final int sheet_default_top_view = 2131427557;
    public static final int sheet_formula_item = 2131427558;
    /**
     * The sheet_ layouts are smaller pieces that are inflated into the base screen for its menus,
     * toolbars and list rows.
     */
    public static final int sheet_formula_view = 2131427559;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$layout() {
    }
}

package cc.norsavio.sheetlib;

/**
 * Mipmap resource IDs for the sheet toolbar icons. Each icon has its own ID, so swapping a picture
 * in the resources needs no change here as long as its name stays the same.
 */
public final class R$mipmap {
    /**
     * The IDs run in strict name order. Adding or removing an icon therefore shifts every ID after
     * it when they are generated again.
     */
    public static final int icon_sheet_formula_help = 2131624054;
    public static final int icon_sheet_tool_add_column_left = 2131624055;
    public static final int icon_sheet_tool_add_column_right = 2131624056;
    public static final int icon_sheet_tool_add_row_above = 2131624057;
    public static final int icon_sheet_tool_add_row_below = 2131624058;
    public static final int icon_sheet_tool_album = 2131624059;
    public static final int icon_sheet_tool_align_bottom = 2131624060;
    public static final int icon_sheet_tool_align_center = 2131624061;
    public static final int icon_sheet_tool_align_left = 2131624062;
    public static final int icon_sheet_tool_align_midden = 2131624063;
    public static final int icon_sheet_tool_align_right = 2131624064;
    public static final int icon_sheet_tool_align_top = 2131624065;
    public static final int icon_sheet_tool_back = 2131624066;
    public static final int icon_sheet_tool_background = 2131624067;
    public static final int icon_sheet_tool_bold = 2131624068;
    public static final int icon_sheet_tool_border_all = 2131624069;
    public static final int icon_sheet_tool_border_bottom = 2131624070;
    public static final int icon_sheet_tool_border_inside = 2131624071;
    public static final int icon_sheet_tool_border_left = 2131624072;
    public static final int icon_sheet_tool_border_none = 2131624073;
    public static final int icon_sheet_tool_border_outline = 2131624074;
    public static final int icon_sheet_tool_border_right = 2131624075;
    public static final int icon_sheet_tool_border_top = 2131624076;
    public static final int icon_sheet_tool_camera = 2131624077;
    public static final int icon_sheet_tool_cell_format = 2131624078;
    public static final int icon_sheet_tool_close = 2131624079;
    public static final int icon_sheet_tool_delete_column = 2131624080;
    public static final int icon_sheet_tool_delete_img = 2131624081;
    public static final int icon_sheet_tool_delete_row = 2131624082;
    public static final int icon_sheet_tool_edit = 2131624083;
    public static final int icon_sheet_tool_enter = 2131624084;
    public static final int icon_sheet_tool_font = 2131624085;
    public static final int icon_sheet_tool_fx = 2131624086;
    public static final int icon_sheet_tool_img = 2131624087;
    public static final int icon_sheet_tool_italic = 2131624088;
    public static final int icon_sheet_tool_keyboard = 2131624089;
    /**
     * The merge icons come in pairs, and the _no entry is a separate image from its enabled
     * partner. Code that shows whether merging is available has to choose between the two IDs.
     */
    public static final int icon_sheet_tool_merge_cancel = 2131624090;
    public static final int icon_sheet_tool_merge_cancel_no = 2131624091;
    public static final int icon_sheet_tool_merge_cell = 2131624092;
    public static final int icon_sheet_tool_merge_cell_no = 2131624093;
    public static final int icon_sheet_tool_more = 2131624094;
    public static final int icon_sheet_tool_redo = 2131624095;
    public static final int icon_sheet_tool_save = 2131624096;
    public static final int icon_sheet_tool_selected = 2131624097;
    public static final int icon_sheet_tool_settings = 2131624098;
    public static final int icon_sheet_tool_sheet_add = 2131624099;
    public static final int icon_sheet_tool_strike = 2131624100;
    public static final int icon_sheet_tool_underline = 2131624101;
    public static final int icon_sheet_tool_undo = 2131624102;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$mipmap() {
    }
}

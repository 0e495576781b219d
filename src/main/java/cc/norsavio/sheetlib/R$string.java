package cc.norsavio.sheetlib;

/**
 * String resource IDs for the sheet menu labels. These share one ID range with
 * cc.norsavio.sheetextlib.R$string, so the two classes must never assign the same number to different
 * names.
 */
public final class R$string {
    public static final int add_col_left = 2131820575;
    public static final int add_col_right = 2131820576;
    public static final int add_row_above = 2131820577;
    public static final int add_row_below = 2131820578;
    public static final int delete_col = 2131820612;
    public static final int delete_img = 2131820613;
    public static final int delete_row = 2131820614;
    public static final int insert_album = 2131820645;
    public static final int insert_camera = 2131820646;
    public static final int merge_cell = 2131820705;
    public static final int merge_cell_cancel = 2131820706;
    public static final int replace_album = 2131820866;
    public static final int replace_camera = 2131820867;
    public static final int sheet_formula = 2131820895;
    /**
     * Like every constant here, this value is copied into callers when they compile, so it is kept
     * exactly as generated.
     */
    public static final int top_restore_history = 2131820931;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$string() {
    }
}

package cc.norsavio.sheetlib;

/**
 * Drawable resource IDs. The IDs rise in the same order as the names sort, and they must stay in
 * step with the resource table they were generated from.
 */
public final class R$drawable {
    public static final int btn_sheet_done_n = 2131165357;
    public static final int btn_sheet_done_p = 2131165358;
    /**
     * The selector is the entry to reference from views. The plain and pressed images above are
     * the states it switches between, not separate buttons.
     */
    public static final int btn_sheet_done_selector = 2131165359;
    public static final int btn_sheet_formalu_selector = 2131165360;
    public static final int sheet_border = 2131165678;
    public static final int sheet_edit_text_border = 2131165679;
    public static final int sheet_formula_cancel_border = 2131165680;
    public static final int sheet_formula_edit_bg = 2131165681;
    public static final int sheet_formula_n = 2131165682;
    public static final int sheet_formula_p = 2131165683;
    public static final int sheet_zoom_bg = 2131165684;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$drawable() {
    }
}

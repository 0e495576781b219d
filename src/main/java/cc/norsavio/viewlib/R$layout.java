package cc.norsavio.viewlib;

/**
 * Layout resource ids that the library views inflate. The id of each child view looked up after
 * inflating must exist in that layout.
 */
public final class R$layout {
    public static final int bottom_handle_list_view = 2131427411;
    public static final int declaration_use_view = 2131427416;
    public static final int drop_down_fitter_view = 2131427436;
    public static final int empty_view = 2131427437;
    public static final int loading_view = 2131427455;
    public static final int permission_view = 2131427521;
    public static final int top_msg_view = 2131427573;
    public static final int top_title_view = 2131427574;
    public static final int upgrade_app_view = 2131427584;
    /**
     * Private constructor, because the class only holds constants.
     */
    private R$layout() {
    }
}

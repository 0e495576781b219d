package cc.norsavio.viewlib;

/**
 * Mipmap image ids used as default icons when the view attributes give none.
 */
public final class R$mipmap {
    public static final int ic_search_clear = 2131623941;
    public static final int icon_back = 2131623948;
    public static final int icon_customer_avatar = 2131623959;
    public static final int icon_fitter_selected = 2131623971;
    public static final int icon_loading_ic = 2131623985;
    public static final int icon_loading_outer = 2131623986;
    public static final int icon_more = 2131624017;
    public static final int icon_no_wifi = 2131624020;
    /**
     * Private constructor, because the class only holds constants.
     */
    private R$mipmap() {
    }
}

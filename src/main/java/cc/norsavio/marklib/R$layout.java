package cc.norsavio.marklib;

public final class R$layout {
    /**
     * Layout ids: the editor activity plus the default top, bottom, paragraph, typeface and
     * add-image views.
     */
    public static final int activity_base_mark = 2131427382;
    public static final int mark_default_add_image_view = 2131427463;
    public static final int mark_default_bottom_view = 2131427464;
    public static final int mark_default_paragraph_view = 2131427465;
    public static final int mark_default_top_view = 2131427466;
    public static final int mark_default_typeface_view = 2131427467;

    private R$layout() {}
}

package cc.norsavio.viewlib;

/**
 * Drawable resource ids, including selector drawables for touch and tag states.
 */
public final class R$drawable {
    public static final int btn_tag_selector = 2131165365;
    public static final int btn_touch_selector = 2131165367;
    public static final int tag_border = 2131165689;
    public static final int tag_border_pressed = 2131165690;
    public static final int white_bottom_dialog_bg = 2131165726;
    public static final int white_dialog_bg = 2131165728;
    /**
     * Private constructor, because the class only holds constants.
     */
    private R$drawable() {
    }
}

package cc.norsavio.customerlib;

/**
 * Drawable resource id. It must match the packaged mipmap.
 */
public final class R$mipmap {
    public static final int icon_down_arrow = 2131623966;

    private R$mipmap() {
    }
}

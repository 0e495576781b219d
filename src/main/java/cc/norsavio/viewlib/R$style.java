package cc.norsavio.viewlib;

/**
 * Style id, used as the default style when obtaining LoadingIndicatorView attributes.
 */
public final class R$style {
    public static final int LoadingIndicatorView = 2131886372;
    private R$style() {
    }
}

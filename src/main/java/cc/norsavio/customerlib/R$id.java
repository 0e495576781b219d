package cc.norsavio.customerlib;

/**
 * Resource id constants. They must match the ids packaged with the app.
 */
public final class R$id {
    public static final int progressBar = 2131231415;
    public static final int topTitleView = 2131231719;

    private R$id() {
    }

    public static final int webCustomer = 2131231966;
}

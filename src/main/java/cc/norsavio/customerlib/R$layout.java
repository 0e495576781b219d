package cc.norsavio.customerlib;

/**
 * Layout resource id. It must match the packaged layout.
 */
public final class R$layout {
    public static final int activity_base_customer_online = 2131427379;

    private R$layout() {
    }
}

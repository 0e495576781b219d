package cc.norsavio.customerlib;

/**
 * XML resource id. It must match the packaged network security config.
 */
public final class R$xml {
    public static final int network_security_config = 2132017156;

    private R$xml() {
    }
}

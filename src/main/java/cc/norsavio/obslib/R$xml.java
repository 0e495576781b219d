package cc.norsavio.obslib;

public final class R$xml {
    public static final int network_security_config = 2132017156;

    private R$xml() {}
}

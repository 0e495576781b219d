package cc.norsavio.obslib;

public final class R {

    public static final class xml {
        public static final int network_security_config = 2132017156;

        private xml() {}
    }
}

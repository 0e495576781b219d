package cc.norsavio.customerlib;

public final class R {

    /**
     * Resource id constants. They must match the ids packaged with the app.
     */
    public static final class id {
        public static final int progressBar = 2131231415;
        public static final int topTitleView = 2131231719;

        private id() {
        }

        public static final int webCustomer = 2131231966;
    }

    /**
     * Layout resource id. It must match the packaged layout.
     */
    public static final class layout {
        public static final int activity_base_customer_online = 2131427379;

        private layout() {
        }
    }

    /**
     * Drawable resource id. It must match the packaged mipmap.
     */
    public static final class mipmap {
        public static final int icon_down_arrow = 2131623966;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name;
        public static final int customer_title;

        static {
            app_name = 2131820587;
            customer_title = 2131820607;
        }


        private string() {
        }
    }

    /**
     * XML resource id. It must match the packaged network security config.
     */
    public static final class xml {
        public static final int network_security_config = 2132017156;

        private xml() {
        }
    }
}

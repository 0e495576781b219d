package cc.norsavio.customerlib;

public final class R$string {
    public static final int app_name;
    public static final int customer_title;

    static {
        app_name = 2131820587;
        customer_title = 2131820607;
    }


    private R$string() {
    }
}

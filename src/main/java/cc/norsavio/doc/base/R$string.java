package cc.norsavio.doc.base;

/**
 * String resource ids for the history screen's title, empty state and the two load failure toasts.
 */
public final class R$string {
    public static final int data_load_err = 2131820608;
    public static final int data_load_fail = 2131820609;
    public static final int history_doc = 2131820639;
    public static final int history_empty_doc = 2131820640;

    private R$string() {
    }
}

package cc.norsavio.doc.base;

/**
 * Layout resource ids; activity_history_doc is the screen inflated by HistoryDocActivity.
 */
public final class R$layout {
    public static final int activity_history_doc = 2131427388;
    public static final int history_doc_item = 2131427447;
    public static final int norsavio_footer_loading = 2131427568;

    private R$layout() {
    }
}

package cc.norsavio.doc.base;

/**
 * View ids looked up by the history activity's layouts; the values must match the generated
 * resources or findViewById returns null.
 */
public final class R$id {
    public static final int emptyView = 2131230946;
    public static final int ivIcon = 2131231101;
    public static final int ivLoading = 2131231104;
    public static final int llLoading = 2131231250;
    public static final int loadingView = 2131231286;
    public static final int recyclerHistorys = 2131231441;
    public static final int rlDocItem = 2131231483;
    public static final int rlLoading = 2131231494;
    public static final int swipeHistoryRefresh = 2131231670;
    public static final int topTitleView = 2131231719;
    public static final int tvCycleTime = 2131231772;
    public static final int tvDocInfo = 2131231786;
    public static final int tvDocName = 2131231788;
    public static final int tvLoading = 2131231817;
    public static final int viewLine = 2131231943;

    private R$id() {
    }
}

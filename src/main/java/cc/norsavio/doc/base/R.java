package cc.norsavio.doc.base;

public final class R {

    /**
     * Holds drawable resource ids; the constructor is private so the class is never instantiated.
     */
    public static final class drawable {
        public static final int norsavio_footer_loading = 2131165688;

        private drawable() {
        }
    }

    /**
     * View ids looked up by the history activity's layouts; the values must match the generated
     * resources or findViewById returns null.
     */
    public static final class id {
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

        private id() {
        }
    }

    /**
     * Layout resource ids; activity_history_doc is the screen inflated by HistoryDocActivity.
     */
    public static final class layout {
        public static final int activity_history_doc = 2131427388;
        public static final int history_doc_item = 2131427447;
        public static final int norsavio_footer_loading = 2131427568;

        private layout() {
        }
    }

    /**
     * Icon resource ids. The loading frames are numbered 001 to 017 and have consecutive ids, and each
     * document type has its own icon, with unknown as the fallback.
     */
    public static final class mipmap {
        public static final int icon_norsavio_docx = 2131624140;
        public static final int icon_norsavio_empty = 2131624141;
        public static final int icon_norsavio_loading_001 = 2131624142;
        public static final int icon_norsavio_loading_002 = 2131624143;
        public static final int icon_norsavio_loading_003 = 2131624144;
        public static final int icon_norsavio_loading_004 = 2131624145;
        public static final int icon_norsavio_loading_005 = 2131624146;
        public static final int icon_norsavio_loading_006 = 2131624147;
        public static final int icon_norsavio_loading_007 = 2131624148;
        public static final int icon_norsavio_loading_008 = 2131624149;
        public static final int icon_norsavio_loading_009 = 2131624150;
        public static final int icon_norsavio_loading_010 = 2131624151;
        public static final int icon_norsavio_loading_011 = 2131624152;
        public static final int icon_norsavio_loading_012 = 2131624153;
        public static final int icon_norsavio_loading_013 = 2131624154;
        public static final int icon_norsavio_loading_014 = 2131624155;
        public static final int icon_norsavio_loading_015 = 2131624156;
        public static final int icon_norsavio_loading_016 = 2131624157;
        public static final int icon_norsavio_loading_017 = 2131624158;
        public static final int icon_norsavio_markdown = 2131624159;
        public static final int icon_norsavio_outline = 2131624160;
        public static final int icon_norsavio_pdf = 2131624161;
        public static final int icon_norsavio_pic = 2131624162;
        public static final int icon_norsavio_pptx = 2131624163;
        public static final int icon_norsavio_txt = 2131624164;
        public static final int icon_norsavio_unknown = 2131624165;
        public static final int icon_norsavio_xlsx = 2131624166;

        private mipmap() {
        }
    }

    /**
     * String resource ids for the history screen's title, empty state and the two load failure toasts.
     */
    public static final class string {
        public static final int data_load_err = 2131820608;
        public static final int data_load_fail = 2131820609;
        public static final int history_doc = 2131820639;
        public static final int history_empty_doc = 2131820640;

        private string() {
        }
    }
}

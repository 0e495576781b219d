package cc.norsavio.viewlib;

public final class R {

    /**
     * Attribute ids used by the custom views in this library. Each value is a 32-bit resource id: 0x7f
     * is the app package, 0x03 is the attr type, and the low bits are the entry. For example,
     * 2130903178 is 0x7f03008a.
     */
    public static final class attr {

        /**
         * The value must match the matching entry in R.styleable. TopTitleView[0] holds 0x7f03008a, so
         * a change here without a change there breaks the lookup.
         */
        public static final int bgcolor = 2130903178;//标题栏背景颜色
        public static final int blinkInterval = 2130903180;//光标闪烁间隔时间
        public static final int borderColor = 2130903181;
        public static final int cursorColor = 2130903416;//光标颜色
        public static final int cursorHeight = 2130903418;//光标高度
        public static final int cursorWidth = 2130903419;//光标宽度
        /**
         * The fl* attributes feed the FlowLayout styleable, at indexes 1 to 8.
         */
        public static final int flChildSpacing = 2130903540;
        public static final int flChildSpacingForLastRow = 2130903541;
        public static final int flFlow = 2130903542;
        public static final int flMaxRows = 2130903543;
        public static final int flMinChildSpacing = 2130903544;
        public static final int flRowSpacing = 2130903545;
        public static final int flRowVerticalGravity = 2130903546;
        public static final int flRtl = 2130903547;
        public static final int iconBack = 2130903625;//左侧返回图标
        public static final int iconClear = 2130903626;
        public static final int iconColor = 2130903627;
        public static final int iconEmpty = 2130903628;
        public static final int iconHeight = 2130903631;
        public static final int iconLoading = 2130903632;
        public static final int iconMore = 2130903633;//右侧更多图标
        public static final int iconWidth = 2130903639;
        public static final int indicatorColor = 2130903650;
        public static final int indicatorName = 2130903654;
        public static final int isEnabled = 2130903658;
        public static final int isSelected = 2130903663;
        public static final int maxHeight = 2130903858;
        public static final int maxWidth = 2130903863;
        public static final int minHeight = 2130903869;
        public static final int minWidth = 2130903873;
        public static final int more = 2130903880;//右侧更多文本
        public static final int moreColor = 2130903881;//更多名称颜色
        public static final int moreSize = 2130903882;//更多名称字号
        public static final int paintColor = 2130903961;
        public static final int text = 2130904167;
        public static final int textColor = 2130904211;
        public static final int textSize = 2130904229;
        public static final int title = 2130904262;//标题名称
        public static final int titleBold = 2130904263;//是否加粗
        public static final int titleColor = 2130904266;//标题颜色
        public static final int titleSize = 2130904275;//标题字号
        /**
         * Private constructor, because the class only holds constants.
         */
        private attr() {
        }
    }

    /**
     * Color resource ids, with type byte 0x04. Look them up through Resources or ContextCompat, never
     * use them as ARGB values.
     */
    public static final class color {
        public static final int appBackground = 2131034148;
        public static final int color_transparent = 2131034174;
        public static final int color_transparent_08 = 2131034176;
        public static final int color_transparent_0B = 2131034177;
        public static final int color_transparent_10 = 2131034178;
        public static final int emptyText = 2131034236;
        public static final int notNetWork = 2131034868;
        public static final int themeBlue = 2131034940;
        public static final int titleBlack = 2131034946;
        public static final int titleMore = 2131034947;
        public static final int white = 2131034980;
        /**
         * Private constructor, because the class only holds constants.
         */
        private color() {
        }
    }

    /**
     * Dimension resource ids. Resolve them with getDimension or getDimensionPixelSize, so the size
     * scales with screen density.
     */
    public static final class dimen {
        public static final int cornerRadius = 2131099741;
        public static final int line = 2131099809;
        public static final int lrMargin = 2131099810;
        public static final int titleHeight = 2131100508;
        public static final int titleMoreSize = 2131100509;
        public static final int titleSize = 2131100510;
        /**
         * Private constructor, because the class only holds constants.
         */
        private dimen() {
        }
    }

    /**
     * Drawable resource ids, including selector drawables for touch and tag states.
     */
    public static final class drawable {
        public static final int btn_tag_selector = 2131165365;
        public static final int btn_touch_selector = 2131165367;
        public static final int tag_border = 2131165689;
        public static final int tag_border_pressed = 2131165690;
        public static final int white_bottom_dialog_bg = 2131165726;
        public static final int white_dialog_bg = 2131165728;
        /**
         * Private constructor, because the class only holds constants.
         */
        private drawable() {
        }
    }

    /**
     * View ids, written in hex, with type byte 0x08 under package 0x7f. findViewById returns null when
     * the inflated layout has no view with the id.
     */
    public static final class id {
        private id() {
        }

        /**
         * align, auto, bottom, center and top look like enum or flag values for attributes, not view
         * ids.
         */
        public static final int align = 0x7f080049;
        public static final int auto = 0x7f080056;
        public static final int bottom = 0x7f080068;
        public static final int btnComply = 0x7f080076;
        public static final int btnUpgrade = 0x7f080081;
        public static final int cardMsg = 0x7f08008b;
        public static final int cardPermission = 0x7f08008c;
        public static final int center = 0x7f080090;
        /**
         * The iv/tv/rl/ll prefixes tell ImageView, TextView, RelativeLayout and LinearLayout lookups
         * apart. Casting to the wrong view type throws ClassCastException.
         */
        public static final int ivAppBack = 0x7f08016a;
        public static final int ivAppIcon = 0x7f08016b;
        public static final int ivAppLogo = 0x7f08016c;
        public static final int ivAppMore = 0x7f08016d;
        public static final int ivCustomerAvatar = 0x7f080174;
        public static final int ivEmptyIcon = 0x7f080177;
        public static final int ivLoading = 0x7f080180;
        public static final int ivLoadingIcon = 0x7f080181;
        public static final int llDropDownFitter = 0x7f080202;
        public static final int llHandleList = 0x7f08020b;
        public static final int llNoWifi = 0x7f080218;
        public static final int rlAppBack = 0x7f0802e8;
        public static final int rlAppMore = 0x7f0802e9;
        public static final int rlAppTitle = 0x7f0802eb;
        public static final int rlLoading = 0x7f080306;
        public static final int top = 0x7f0803e4;
        public static final int tvAppMore = 0x7f080401;
        public static final int tvAppName = 0x7f080402;
        public static final int tvAppTitle = 0x7f080403;
        public static final int tvCustomerName = 0x7f08041b;
        public static final int tvDeclarationDesc = 0x7f08041d;
        public static final int tvDeclarationTitle = 0x7f08041e;
        public static final int tvEmptyTxt = 0x7f08042e;
        public static final int tvHandleCancel = 0x7f08043e;
        public static final int tvHandleTitle = 0x7f08043f;
        public static final int tvMsgContent = 0x7f08044e;
        public static final int tvPermissionHint = 0x7f08045b;
        public static final int tvPermissionTitle = 0x7f08045c;
        public static final int tvReason = 0x7f080463;
        public static final int tvSeeMsg = 0x7f08046b;
    }

    /**
     * Layout resource ids that the library views inflate. The id of each child view looked up after
     * inflating must exist in that layout.
     */
    public static final class layout {
        public static final int bottom_handle_list_view = 2131427411;
        public static final int declaration_use_view = 2131427416;
        public static final int drop_down_fitter_view = 2131427436;
        public static final int empty_view = 2131427437;
        public static final int loading_view = 2131427455;
        public static final int permission_view = 2131427521;
        public static final int top_msg_view = 2131427573;
        public static final int top_title_view = 2131427574;
        public static final int upgrade_app_view = 2131427584;
        /**
         * Private constructor, because the class only holds constants.
         */
        private layout() {
        }
    }

    /**
     * Mipmap image ids used as default icons when the view attributes give none.
     */
    public static final class mipmap {
        public static final int ic_search_clear = 2131623941;
        public static final int icon_back = 2131623948;
        public static final int icon_customer_avatar = 2131623959;
        public static final int icon_fitter_selected = 2131623971;
        public static final int icon_loading_ic = 2131623985;
        public static final int icon_loading_outer = 2131623986;
        public static final int icon_more = 2131624017;
        public static final int icon_no_wifi = 2131624020;
        /**
         * Private constructor, because the class only holds constants.
         */
        private mipmap() {
        }
    }

    /**
     * Style id, used as the default style when obtaining LoadingIndicatorView attributes.
     */
    public static final class style {
        public static final int LoadingIndicatorView = 2131886372;
        private style() {
        }
    }

    /**
     * Each int[] lists the attribute ids passed to obtainStyledAttributes. The list must stay sorted
     * in ascending order. Each Name_attr constant is the position of its attribute in that list, used
     * as the index into the TypedArray.
     */
    public static final class styleable {
        /**
         * 0x7f03008c is blinkInterval (2130903180), so BlinkingCursorTextView_blinkInterval is 0.
         */
        public static final int[] BlinkingCursorTextView = {0x7f03008c, 0x7f030178,
                0x7f03017a, 0x7f03017b};
        public static final int BlinkingCursorTextView_blinkInterval = 0;
        public static final int BlinkingCursorTextView_cursorColor = 1;
        public static final int BlinkingCursorTextView_cursorHeight = 2;
        public static final int BlinkingCursorTextView_cursorWidth = 3;
        /**
         * A one-element list: iconClear is read at index 0.
         */
        public static final int[] ClearEditText = {0x7f03024a};
        public static final int ClearEditText_iconClear = 0;
        public static final int[] ColorCircleShapView = {0x7f03008d, 0x7f03026a, 0x7f03026f, 0x7f030399};
        public static final int ColorCircleShapView_borderColor = 0;
        public static final int ColorCircleShapView_isEnabled = 1;
        public static final int ColorCircleShapView_isSelected = 2;
        public static final int ColorCircleShapView_paintColor = 3;
        public static final int[] EmptyView = {0x7f03024c, 0x7f03024f, 0x7f030257, 0x7f030467, 0x7f030493,
                0x7f0304a5};
        public static final int EmptyView_iconEmpty = 0;
        public static final int EmptyView_iconHeight = 1;
        public static final int EmptyView_iconWidth = 2;
        public static final int EmptyView_text = 3;
        public static final int EmptyView_textColor = 4;
        public static final int EmptyView_textSize = 5;
        /**
         * 0x010100af is a framework attribute (android:gravity). It sorts before the 0x7f ids, which
         * is why FlowLayout_android_gravity is 0.
         */
        public static final int[] FlowLayout = {0x010100af, 0x7f0301f4, 0x7f0301f5, 0x7f0301f6, 0x7f0301f7, 0x7f0301f8, 0x7f0301f9, 0x7f0301fa, 0x7f0301fb, 0x7f030285, 0x7f0302e6};
        public static final int FlowLayout_android_gravity = 0;
        public static final int FlowLayout_flChildSpacing = 1;
        public static final int FlowLayout_flChildSpacingForLastRow = 2;
        public static final int FlowLayout_flFlow = 3;
        public static final int FlowLayout_flMaxRows = 4;
        public static final int FlowLayout_flMinChildSpacing = 5;
        public static final int FlowLayout_flRowSpacing = 6;
        public static final int FlowLayout_flRowVerticalGravity = 7;
        public static final int FlowLayout_flRtl = 8;
        /**
         * itemSpacing and lineSpacing sit after the fl* entries because their ids are higher.
         */
        public static final int FlowLayout_itemSpacing = 9;
        public static final int FlowLayout_lineSpacing = 10;
        /**
         * maxHeight and the other size attributes follow indicatorColor and indicatorName in id order,
         * not in name order.
         */
        public static final int[] LoadingIndicatorView = {0x7f030262, 0x7f030266, 0x7f030332, 0x7f030337, 0x7f03033d, 0x7f030341};
        public static final int LoadingIndicatorView_indicatorColor = 0;
        public static final int LoadingIndicatorView_indicatorName = 1;
        public static final int LoadingIndicatorView_maxHeight = 2;
        public static final int LoadingIndicatorView_maxWidth = 3;
        public static final int LoadingIndicatorView_minHeight = 4;
        public static final int LoadingIndicatorView_minWidth = 5;
        public static final int[] LoadingView = {0x7f030250};
        public static final int LoadingView_iconLoading = 0;
        /**
         * 0x7f03008a is bgcolor (2130903178), so it comes first at index 0. titleSize, 0x7f0304d3, is
         * last at index 10.
         */
        public static final int[] TopTitleView = {0x7f03008a, 0x7f030249, 0x7f03024b, 0x7f030251, 0x7f030348,
                0x7f030349, 0x7f03034a, 0x7f0304c6, 0x7f0304c7, 0x7f0304ca, 0x7f0304d3};
        public static final int TopTitleView_bgcolor = 0;
        public static final int TopTitleView_iconBack = 1;
        public static final int TopTitleView_iconColor = 2;
        public static final int TopTitleView_iconMore = 3;
        public static final int TopTitleView_more = 4;
        public static final int TopTitleView_moreColor = 5;
        public static final int TopTitleView_moreSize = 6;
        public static final int TopTitleView_title = 7;
        public static final int TopTitleView_titleBold = 8;
        public static final int TopTitleView_titleColor = 9;
        public static final int TopTitleView_titleSize = 10;
        /**
         * Private constructor, because the class only holds constants.
         */
        private styleable() {
        }
    }
}

package cc.norsavio.viewlib;

/**
 * Each int[] lists the attribute ids passed to obtainStyledAttributes. The list must stay sorted
 * in ascending order. Each Name_attr constant is the position of its attribute in that list, used
 * as the index into the TypedArray.
 */
public final class R$styleable {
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
    private R$styleable() {
    }
}

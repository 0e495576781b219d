package cc.norsavio.viewlib;

/**
 * Attribute ids used by the custom views in this library. Each value is a 32-bit resource id: 0x7f
 * is the app package, 0x03 is the attr type, and the low bits are the entry. For example,
 * 2130903178 is 0x7f03008a.
 */
public final class R$attr {

    /**
     * The value must match the matching entry in R$styleable. TopTitleView[0] holds 0x7f03008a, so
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
    private R$attr() {
    }
}

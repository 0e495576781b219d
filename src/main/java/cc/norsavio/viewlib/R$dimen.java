package cc.norsavio.viewlib;

/**
 * Dimension resource ids. Resolve them with getDimension or getDimensionPixelSize, so the size
 * scales with screen density.
 */
public final class R$dimen {
    public static final int cornerRadius = 2131099741;
    public static final int line = 2131099809;
    public static final int lrMargin = 2131099810;
    public static final int titleHeight = 2131100508;
    public static final int titleMoreSize = 2131100509;
    public static final int titleSize = 2131100510;
    /**
     * Private constructor, because the class only holds constants.
     */
    private R$dimen() {
    }
}

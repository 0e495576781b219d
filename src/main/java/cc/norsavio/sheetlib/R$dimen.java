package cc.norsavio.sheetlib;

/**
 * Dimension resource ID used to size the sheet title bar. It is resolved through the platform
 * resources, so the actual size is set by the resource and not by this number.
 */
public final class R$dimen {
    public static final int sheet_title_height = 2131100492;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$dimen() {
    }
}

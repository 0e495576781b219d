package cc.norsavio.sheetlib;

/**
 * View IDs used with findViewById in the sheet layouts. Each value must match the ID in the
 * inflated layout, or the lookup returns null. Keep the names exactly as they stand, because they
 * are the keys the generated resource table uses.
 */
public final class R$id {
    /**
     * Reading an ID from here only succeeds after a layout that declares it has been inflated into
     * the view being searched.
     */
    public static final int etCell = 2131230951;
    public static final int etNumber1 = 2131230961;
    public static final int etNumber2 = 2131230962;
    public static final int ibtnBackground = 2131231022;
    public static final int ibtnBold = 2131231023;
    public static final int ibtnBorderAll = 2131231024;
    public static final int ibtnBorderBottom = 2131231025;
    public static final int ibtnBorderInside = 2131231026;
    public static final int ibtnBorderLeft = 2131231027;
    public static final int ibtnBorderNone = 2131231028;
    public static final int ibtnBorderOutline = 2131231029;
    public static final int ibtnBorderRight = 2131231030;
    public static final int ibtnBorderTop = 2131231031;
    public static final int ibtnBottom = 2131231032;
    public static final int ibtnCellImg = 2131231033;
    public static final int ibtnCellSetting = 2131231034;
    public static final int ibtnCellStyle = 2131231035;
    public static final int ibtnCenter = 2131231036;
    /**
     * Neighbouring IDs are not always consecutive, so code must never derive one ID by adding to
     * another.
     */
    public static final int ibtnEnter = 2131231038;
    public static final int ibtnFont = 2131231039;
    public static final int ibtnFormula = 2131231040;
    public static final int ibtnItalic = 2131231041;
    public static final int ibtnKeyboard = 2131231042;
    public static final int ibtnLeft = 2131231043;
    public static final int ibtnMidden = 2131231044;
    public static final int ibtnRight = 2131231046;
    public static final int ibtnStrike = 2131231047;
    public static final int ibtnTop = 2131231048;
    public static final int ibtnUnderline = 2131231049;
    public static final int ivHelp = 2131231100;
    public static final int ivTopRedo = 2131231171;
    public static final int ivTopSaveOrBack = 2131231172;
    public static final int ivTopUndo = 2131231173;
    /**
     * Prefixes follow the widget kind: ll for linear layouts, rl for relative layouts, tv for text
     * views, iv for image views, ibtn for image buttons and view for plain views. A lookup cast to
     * a different type than the layout declares fails at run time.
     */
    public static final int llAddCol = 2131231211;
    public static final int llAddRow = 2131231212;
    public static final int llBottomMenu = 2131231222;
    public static final int llCellBorderColors = 2131231226;
    public static final int llDelCol = 2131231231;
    public static final int llDelPhoto = 2131231232;
    public static final int llDelRow = 2131231233;
    public static final int llExtNav = 2131231237;
    public static final int llFontColors = 2131231239;
    public static final int llFontSizes = 2131231240;
    public static final int llMerge = 2131231252;
    public static final int llTopMenu = 2131231275;
    public static final int llTopNav = 2131231276;
    public static final int llWebContainer = 2131231281;
    public static final int lvFormulas = 2131231288;
    /**
     * Both the list of sheets and the web view that draws the sheet are looked up through these
     * IDs, so renaming either one in a layout breaks its lookup here.
     */
    public static final int recyclerSheets = 2131231444;
    public static final int rlAddSheet = 2131231460;
    public static final int rlAddSheetContainer = 2131231461;
    public static final int rlBottomToolbar = 2131231473;
    public static final int rlBottomToolbarContainer = 2131231474;
    public static final int rlContainer = 2131231477;
    public static final int rlItem = 2131231492;
    public static final int rlSheetItem = 2131231516;
    public static final int rlTopClose = 2131231575;
    public static final int rlTopHistory = 2131231576;
    public static final int rlTopMore = 2131231577;
    public static final int rlTopRedo = 2131231578;
    public static final int rlTopSaveOrBack = 2131231579;
    public static final int rlTopUndo = 2131231580;
    public static final int rlWebView = 2131231587;
    /**
     * These constants are inlined into the classes that use them, so every caller must be
     * recompiled whenever the IDs are generated again.
     */
    public static final int sheetWebview = 2131231625;
    public static final int topTitleView = 2131231719;
    public static final int tvAddColLeft = 2131231737;
    public static final int tvAddColRight = 2131231738;
    public static final int tvAddRowAbove = 2131231739;
    public static final int tvAddRowBelow = 2131231740;
    public static final int tvCameraPhoto = 2131231752;
    public static final int tvCancel = 2131231753;
    public static final int tvDelCol = 2131231775;
    public static final int tvDelPhoto = 2131231776;
    public static final int tvDelRow = 2131231777;
    public static final int tvDesc = 2131231778;
    public static final int tvDescTitle = 2131231779;
    public static final int tvDottedLine = 2131231789;
    public static final int tvExample = 2131231791;
    public static final int tvExampleTitle = 2131231792;
    public static final int tvExplain = 2131231794;
    public static final int tvExplainTitle = 2131231795;
    public static final int tvFormulaName = 2131231804;
    public static final int tvMergeCellAndCancel = 2131231820;
    public static final int tvName = 2131231824;
    public static final int tvOk = 2131231829;
    public static final int tvSelectPhoto = 2131231852;
    public static final int tvSheetText = 2131231856;
    public static final int tvThickLine = 2131231865;
    public static final int tvThinLine = 2131231866;
    public static final int tvTopHistory = 2131231883;
    public static final int tvTopTitle = 2131231885;
    public static final int tvZoomScale = 2131231898;
    public static final int viewCellImg = 2131231935;
    public static final int viewCellSetting = 2131231936;
    public static final int viewCellStyle = 2131231937;
    public static final int viewFont = 2131231941;
    public static final int viewKeyboard = 2131231942;
    public static final int viewLine = 2131231943;

    /**
     * This class only holds constants and is never instantiated.
     */
    private R$id() {
    }
}

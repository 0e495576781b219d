package cc.norsavio.marklib;

/**
 * View ids in the mark editor layouts. Tools come in pairs: an rlTool container and an ivTool icon
 * with the same suffix, such as rlToolBold and ivToolBold. Camera, draw and scan have no ivTool id
 * here. Instead they have viewTool ids next to their rlTool ids. Top bar actions use rlTop ids.
 * Heading choices use tvTitle ids for One to Six and Body. Values are generated and must match the
 * layout XML.
 */
public final class R$id {
    public static final int ivToolAlbum = 2131231120;
    public static final int ivToolBlockQuote = 2131231126;
    public static final int ivToolBold = 2131231127;
    public static final int ivToolCamera = 2131231131;
    public static final int ivToolCenter = 2131231132;
    public static final int ivToolDraw = 2131231133;
    public static final int ivToolIndent = 2131231142;
    public static final int ivToolItalic = 2131231143;
    public static final int ivToolLeft = 2131231145;
    public static final int ivToolLine = 2131231146;
    public static final int ivToolOrderedList = 2131231153;
    public static final int ivToolOutdent = 2131231154;
    public static final int ivToolRight = 2131231155;
    public static final int ivToolScan = 2131231156;
    public static final int ivToolStrike = 2131231157;
    public static final int ivToolTaskList = 2131231158;
    public static final int ivToolUnderline = 2131231160;
    public static final int ivToolUnorderedList = 2131231165;
    public static final int llBottomMenu = 2131231222;
    public static final int llColorLists = 2131231227;
    public static final int llExtNav = 2131231237;
    public static final int llFontSizes = 2131231240;
    public static final int llLoading = 2131231250;
    public static final int llTopMenu = 2131231275;
    public static final int llWebContainer = 2131231281;
    public static final int markWebview = 2131231291;
    public static final int rlAddImage = 2131231458;
    public static final int rlBottomToolbar = 2131231473;
    public static final int rlBottomToolbarContainer = 2131231474;
    public static final int rlContainer = 2131231477;
    public static final int rlParagraph = 2131231504;
    public static final int rlSoftKeyboard = 2131231517;
    public static final int rlToolAlbum = 2131231520;
    public static final int rlToolBackground = 2131231525;
    public static final int rlToolBlockQuote = 2131231528;
    public static final int rlToolBold = 2131231529;
    public static final int rlToolCamera = 2131231534;
    public static final int rlToolCenter = 2131231535;
    public static final int rlToolDraw = 2131231536;
    public static final int rlToolIndent = 2131231546;
    public static final int rlToolItalic = 2131231547;
    public static final int rlToolLeft = 2131231549;
    public static final int rlToolLine = 2131231550;
    public static final int rlToolOrderedList = 2131231557;
    public static final int rlToolOutdent = 2131231558;
    public static final int rlToolRight = 2131231559;
    public static final int rlToolScan = 2131231560;
    public static final int rlToolStrike = 2131231561;
    public static final int rlToolTaskList = 2131231562;
    public static final int rlToolUnderline = 2131231564;
    public static final int rlToolUnorderedList = 2131231569;
    public static final int rlTopAi = 2131231573;
    public static final int rlTopBack = 2131231574;
    public static final int rlTopHistory = 2131231576;
    public static final int rlTopMore = 2131231577;
    public static final int rlTopRedo = 2131231578;
    public static final int rlTopUndo = 2131231580;
    public static final int rlTypeface = 2131231582;
    public static final int tvLoading = 2131231817;
    public static final int tvSaveMark = 2131231849;
    public static final int tvTitleBody = 2131231869;
    public static final int tvTitleFive = 2131231870;
    public static final int tvTitleFour = 2131231871;
    public static final int tvTitleOne = 2131231872;
    public static final int tvTitleSix = 2131231873;
    public static final int tvTitleThree = 2131231874;
    public static final int tvTitleTwo = 2131231875;
    public static final int tvTopHistory = 2131231883;
    public static final int viewToolCamera = 2131231947;
    public static final int viewToolDraw = 2131231948;
    public static final int viewToolScan = 2131231950;

    private R$id() {}
}

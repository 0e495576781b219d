package cc.norsavio.slidelib;

/**
 * View ids used with findViewById; each must match an id declared in the layouts.
 */
public final class R$id {
   public static final int colorToolbarView = 2131230885;
   public static final int expandToolbarView = 2131230971;
   public static final int fontToolbarView = 2131230993;
   public static final int fontsSelectToolbarView = 2131230994;
   public static final int graphToolbarView = 2131231007;
   public static final int imageToolbarView = 2131231056;
   /**
    * Kept under its short name as declared in the layout.
    */
   public static final int iv1 = 2131231075;
   public static final int ivBorderReduce = 2131231088;
   public static final int ivFontReduce = 2131231098;
   public static final int ivFontSpaceReduce = 2131231099;
   public static final int ivOpacityAdd = 2131231106;
   public static final int ivOpacityReduce = 2131231107;
   public static final int ivParagraphSpaceReduce = 2131231109;
   public static final int ivToolAlbum = 2131231120;
   public static final int ivToolAlignCenter = 2131231121;
   public static final int ivToolAlignLeft = 2131231122;
   public static final int ivToolAlignRight = 2131231123;
   public static final int ivToolBack = 2131231124;
   public static final int ivToolBackward = 2131231125;
   public static final int ivToolBold = 2131231127;
   public static final int ivToolBorderCancel = 2131231128;
   public static final int ivToolBorderDashed = 2131231129;
   public static final int ivToolBorderSolid = 2131231130;
   public static final int ivToolCamera = 2131231131;
   public static final int ivToolFontAdd = 2131231134;
   public static final int ivToolFontColor = 2131231135;
   public static final int ivToolFontReduce = 2131231136;
   public static final int ivToolForward = 2131231137;
   public static final int ivToolFront = 2131231138;
   public static final int ivToolGraph = 2131231139;
   /**
    * The spelling "Mune" recurs in several ids and must match the layout declarations exactly.
    */
   public static final int ivToolHandleMune = 2131231140;
   public static final int ivToolImage = 2131231141;
   public static final int ivToolItalic = 2131231143;
   public static final int ivToolKeyboard = 2131231144;
   public static final int ivToolListI = 2131231147;
   public static final int ivToolListLetter = 2131231148;
   public static final int ivToolListNumber = 2131231149;
   public static final int ivToolListUnorder = 2131231150;
   public static final int ivToolMune = 2131231151;
   public static final int ivToolOrderCancel = 2131231152;
   public static final int ivToolStrike = 2131231157;
   public static final int ivToolText = 2131231159;
   public static final int ivToolUnderline = 2131231160;
   public static final int ivToolUnorder = 2131231161;
   public static final int ivToolUnorderCancel = 2131231162;
   public static final int ivToolUnorderNone = 2131231163;
   public static final int ivToolUnorderSquare = 2131231164;
   public static final int ivToolbarGraph = 2131231166;
   public static final int ivToolbarImage = 2131231167;
   public static final int ivToolbarText = 2131231168;
   public static final int lineHeightSetToolbarView = 2131231207;
   public static final int llBgColorContainer = 2131231217;
   public static final int llBgColors = 2131231218;
   public static final int llBorderColors = 2131231220;
   public static final int llCommonColors = 2131231228;
   public static final int llFontColors = 2131231239;
   public static final int llFonts = 2131231241;
   public static final int llGraphs = 2131231242;
   public static final int llLineHeights = 2131231249;
   public static final int llLoading = 2131231250;
   public static final int llMune = 2131231253;
   public static final int llStandardColors = 2131231264;
   /**
    * Container ids carry an "ll" prefix and tool buttons an "rl" prefix; each rl entry usually has
    * an iv icon partner, but not every one does, as with rlToolIndent and rlToolOutdent.
    */
   public static final int llToolBottomExpand = 2131231269;
   public static final int llToolDefault = 2131231270;
   public static final int llToolShape = 2131231271;
   public static final int llToolShapeContainer = 2131231272;
   public static final int llToolStyle = 2131231273;
   public static final int llToolText = 2131231274;
   public static final int llWebContainer = 2131231281;
   public static final int rlBorderAdd = 2131231469;
   public static final int rlBorderReduce = 2131231470;
   public static final int rlBottomExpandToolbar = 2131231472;
   public static final int rlBottomToolbar = 2131231473;
   public static final int rlContainer = 2131231477;
   public static final int rlFontAdd = 2131231486;
   public static final int rlFontFace = 2131231487;
   public static final int rlFontReduce = 2131231488;
   public static final int rlFontSpace = 2131231489;
   public static final int rlFontSpaceAdd = 2131231490;
   public static final int rlFontSpaceReduce = 2131231491;
   public static final int rlLineHeight = 2131231493;
   public static final int rlOpacityAdd = 2131231499;
   public static final int rlOpacityContainer = 2131231500;
   public static final int rlOpacityReduce = 2131231501;
   public static final int rlParagraphSpace = 2131231505;
   public static final int rlParagraphSpaceAdd = 2131231506;
   public static final int rlParagraphSpaceReduce = 2131231507;
   public static final int rlReplaceImage = 2131231513;
   public static final int rlReplaceImageContainer = 2131231514;
   public static final int rlToolAlbum = 2131231520;
   public static final int rlToolAlignCenter = 2131231521;
   public static final int rlToolAlignLeft = 2131231522;
   public static final int rlToolAlignRight = 2131231523;
   public static final int rlToolBack = 2131231524;
   public static final int rlToolBackward = 2131231526;
   public static final int rlToolBgColorMore = 2131231527;
   public static final int rlToolBold = 2131231529;
   public static final int rlToolBorderCancel = 2131231530;
   public static final int rlToolBorderColorMore = 2131231531;
   public static final int rlToolBorderDashed = 2131231532;
   public static final int rlToolBorderSolid = 2131231533;
   public static final int rlToolCamera = 2131231534;
   public static final int rlToolFontAdd = 2131231537;
   public static final int rlToolFontColor = 2131231538;
   public static final int rlToolFontColorMore = 2131231539;
   public static final int rlToolFontReduce = 2131231540;
   public static final int rlToolForward = 2131231541;
   public static final int rlToolFront = 2131231542;
   public static final int rlToolGraph = 2131231543;
   public static final int rlToolHandleMune = 2131231544;
   public static final int rlToolImage = 2131231545;
   public static final int rlToolIndent = 2131231546;
   public static final int rlToolItalic = 2131231547;
   public static final int rlToolKeyboard = 2131231548;
   public static final int rlToolListI = 2131231551;
   public static final int rlToolListLetter = 2131231552;
   public static final int rlToolListNumber = 2131231553;
   public static final int rlToolListUnorder = 2131231554;
   public static final int rlToolMune = 2131231555;
   public static final int rlToolOrderCancel = 2131231556;
   public static final int rlToolOutdent = 2131231558;
   public static final int rlToolStrike = 2131231561;
   public static final int rlToolText = 2131231563;
   public static final int rlToolUnderline = 2131231564;
   public static final int rlToolUnorder = 2131231565;
   public static final int rlToolUnorderCancel = 2131231566;
   public static final int rlToolUnorderNone = 2131231567;
   public static final int rlToolUnorderSquare = 2131231568;
   public static final int rlToolbarGraph = 2131231570;
   public static final int rlToolbarImage = 2131231571;
   public static final int rlToolbarText = 2131231572;
   public static final int shapeSetToolbarView = 2131231622;
   public static final int slideWebview = 2131231634;
   public static final int svBottomExpandToolbar = 2131231669;
   public static final int tvBorderWidth = 2131231748;
   public static final int tvFontFace = 2131231800;
   public static final int tvFontSize = 2131231801;
   public static final int tvFontSpace = 2131231802;
   public static final int tvLineHeight = 2131231816;
   public static final int tvLoading = 2131231817;
   public static final int tvOpacity = 2131231830;
   public static final int tvParagraphSpaceReduce = 2131231834;
   public static final int tvToolAdd = 2131231876;
   public static final int tvToolColorName = 2131231877;
   public static final int tvToolExt = 2131231878;
   public static final int tvToolFont = 2131231879;
   public static final int tvToolShape = 2131231880;
   public static final int tvToolStyleName = 2131231881;
   public static final int tvToolWidthName = 2131231882;
   public static final int viewToolFontColor = 2131231949;

   /**
    * Private constructor keeps this constants holder from being instantiated.
    */
   private R$id() {
   }
}

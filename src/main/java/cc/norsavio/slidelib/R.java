package cc.norsavio.slidelib;

public final class R {

    /**
     * Resource ids for custom view attributes; CircleShapView reads them through the R$styleable
     * array, which repeats these two values.
     */
    public static final class attr {
       public static final int isSelected = 2130903663;
       public static final int paintSelectColor = 2130903962;

       /**
        * Private constructor so this holder of constants is never instantiated.
        */
       private attr() {
       }
    }

    /**
     * Color resource ids; each int is a lookup key into the resources, not a color value itself.
     */
    public static final class color {
       public static final int appBackground = 2131034148;
       public static final int ban_tool_icon_color = 2131034153;
       public static final int color_transparent = 2131034174;
       public static final int color_transparent_10 = 2131034178;
       public static final int default_theme_color = 2131034190;
       public static final int default_tool_icon_color = 2131034192;
       public static final int graph_shape_color = 2131034241;
       public static final int select_tool_icon_color = 2131034929;
       public static final int tool_font_color = 2131034948;
       public static final int tool_icon_color = 2131034949;
       public static final int white = 2131034980;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private color() {
       }
    }

    /**
     * Dimension resource ids for toolbar and slide sizes; the actual sizes are resolved from resources
     * at runtime.
     */
    public static final class dimen {
       public static final int slide_title_height = 2131100493;
       public static final int slide_tool_size = 2131100494;
       /**
        * The misspelled name must stay as it is, since code and layouts refer to it by this exact
        * identifier.
        */
       public static final int toolbar_defalut_font_size = 2131100512;
       public static final int toolbar_font_size = 2131100513;
       public static final int toolbar_height = 2131100514;
       public static final int toolbar_icon_size = 2131100515;
       public static final int toolbar_margin = 2131100516;
       public static final int toolbar_nav_font_size = 2131100517;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private dimen() {
       }
    }

    /**
     * Drawable resource ids, grouped by name prefix into arrow, common, line, other and rect shape
     * sets plus toolbar backgrounds.
     */
    public static final class drawable {
       /**
        * The numbered arrow shapes run from 001 to 024 with consecutive ids; code that steps through
        * them by arithmetic on the id would depend on that run staying unbroken.
        */
       public static final int arrow_shape_001 = 2131165310;
       public static final int arrow_shape_002 = 2131165311;
       public static final int arrow_shape_003 = 2131165312;
       public static final int arrow_shape_004 = 2131165313;
       public static final int arrow_shape_005 = 2131165314;
       public static final int arrow_shape_006 = 2131165315;
       public static final int arrow_shape_007 = 2131165316;
       public static final int arrow_shape_008 = 2131165317;
       public static final int arrow_shape_009 = 2131165318;
       public static final int arrow_shape_010 = 2131165319;
       public static final int arrow_shape_011 = 2131165320;
       public static final int arrow_shape_012 = 2131165321;
       public static final int arrow_shape_013 = 2131165322;
       public static final int arrow_shape_014 = 2131165323;
       public static final int arrow_shape_015 = 2131165324;
       public static final int arrow_shape_016 = 2131165325;
       public static final int arrow_shape_017 = 2131165326;
       public static final int arrow_shape_018 = 2131165327;
       public static final int arrow_shape_019 = 2131165328;
       public static final int arrow_shape_020 = 2131165329;
       public static final int arrow_shape_021 = 2131165330;
       public static final int arrow_shape_022 = 2131165331;
       public static final int arrow_shape_023 = 2131165332;
       public static final int arrow_shape_024 = 2131165333;
       public static final int btn_touch_selector = 2131165367;
       /**
        * The common shapes 001 to 050 also have consecutive ids, but the ids jump between groups, so
        * no single offset spans more than one set.
        */
       public static final int comm_shape_001 = 2131165369;
       public static final int comm_shape_002 = 2131165370;
       public static final int comm_shape_003 = 2131165371;
       public static final int comm_shape_004 = 2131165372;
       public static final int comm_shape_005 = 2131165373;
       public static final int comm_shape_006 = 2131165374;
       public static final int comm_shape_007 = 2131165375;
       public static final int comm_shape_008 = 2131165376;
       public static final int comm_shape_009 = 2131165377;
       public static final int comm_shape_010 = 2131165378;
       public static final int comm_shape_011 = 2131165379;
       public static final int comm_shape_012 = 2131165380;
       public static final int comm_shape_013 = 2131165381;
       public static final int comm_shape_014 = 2131165382;
       public static final int comm_shape_015 = 2131165383;
       public static final int comm_shape_016 = 2131165384;
       public static final int comm_shape_017 = 2131165385;
       public static final int comm_shape_018 = 2131165386;
       public static final int comm_shape_019 = 2131165387;
       public static final int comm_shape_020 = 2131165388;
       public static final int comm_shape_021 = 2131165389;
       public static final int comm_shape_022 = 2131165390;
       public static final int comm_shape_023 = 2131165391;
       public static final int comm_shape_024 = 2131165392;
       public static final int comm_shape_025 = 2131165393;
       public static final int comm_shape_026 = 2131165394;
       public static final int comm_shape_027 = 2131165395;
       public static final int comm_shape_028 = 2131165396;
       public static final int comm_shape_029 = 2131165397;
       public static final int comm_shape_030 = 2131165398;
       public static final int comm_shape_031 = 2131165399;
       public static final int comm_shape_032 = 2131165400;
       public static final int comm_shape_033 = 2131165401;
       public static final int comm_shape_034 = 2131165402;
       public static final int comm_shape_035 = 2131165403;
       public static final int comm_shape_036 = 2131165404;
       public static final int comm_shape_037 = 2131165405;
       public static final int comm_shape_038 = 2131165406;
       public static final int comm_shape_039 = 2131165407;
       public static final int comm_shape_040 = 2131165408;
       public static final int comm_shape_041 = 2131165409;
       public static final int comm_shape_042 = 2131165410;
       public static final int comm_shape_043 = 2131165411;
       public static final int comm_shape_044 = 2131165412;
       public static final int comm_shape_045 = 2131165413;
       public static final int comm_shape_046 = 2131165414;
       public static final int comm_shape_047 = 2131165415;
       public static final int comm_shape_048 = 2131165416;
       public static final int comm_shape_049 = 2131165417;
       public static final int comm_shape_050 = 2131165418;
       public static final int line_dashed = 2131165502;
       public static final int line_dashed_arrow_graph = 2131165503;
       public static final int line_dashed_graph = 2131165504;
       /**
        * The line shapes go 001 to 008 and then straight to 015, so a loop over the numbers 001 to 015
        * would hit names that are not defined here.
        */
       public static final int line_shape_001 = 2131165505;
       public static final int line_shape_002 = 2131165506;
       public static final int line_shape_003 = 2131165507;
       public static final int line_shape_004 = 2131165508;
       public static final int line_shape_005 = 2131165509;
       public static final int line_shape_006 = 2131165510;
       public static final int line_shape_007 = 2131165511;
       public static final int line_shape_008 = 2131165512;
       public static final int line_shape_015 = 2131165513;
       public static final int line_solid = 2131165514;
       public static final int line_solid_arrow_graph = 2131165515;
       public static final int line_solid_graph = 2131165516;
       /**
        * The other shapes skip 002, so numbering in this set is not contiguous either.
        */
       public static final int other_shape_001 = 2131165597;
       public static final int other_shape_003 = 2131165598;
       public static final int other_shape_004 = 2131165599;
       public static final int other_shape_005 = 2131165600;
       public static final int rect_shape_001 = 2131165666;
       public static final int rect_shape_002 = 2131165667;
       public static final int rect_shape_003 = 2131165668;
       public static final int rect_shape_004 = 2131165669;
       public static final int rect_shape_005 = 2131165670;
       public static final int rect_shape_006 = 2131165671;
       public static final int rect_shape_007 = 2131165672;
       public static final int rect_shape_008 = 2131165673;
       public static final int rect_shape_009 = 2131165674;
       public static final int rect_shape_010 = 2131165675;
       public static final int slide_toolbar_bg = 2131165685;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private drawable() {
       }
    }

    /**
     * View ids used with findViewById; each must match an id declared in the layouts.
     */
    public static final class id {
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
       private id() {
       }
    }

    /**
     * Layout resource ids, one for the base activity and one for each toolbar sub-view, passed when
     * inflating those views.
     */
    public static final class layout {
       public static final int activity_base_slide = 2131427384;
       public static final int slide_color_toolbar_view = 2131427560;
       public static final int slide_expand_toolbar_view = 2131427561;
       public static final int slide_font_toolbar_view = 2131427562;
       public static final int slide_fonts_select_toolbar_view = 2131427563;
       public static final int slide_graph_toolbar_view = 2131427564;
       public static final int slide_image_toolbar_view = 2131427565;
       public static final int slide_lineheight_set_toolbar_view = 2131427566;
       public static final int slide_shape_set_toolbar_view = 2131427567;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private layout() {
       }
    }

    /**
     * Mipmap icon ids for the toolbar buttons; several names carry misspellings such as "mune" and
     * "unoreder" that must be kept as they are to resolve.
     */
    public static final class mipmap {
       public static final int icon_slide_tool_align_center = 2131624103;
       public static final int icon_slide_tool_align_left = 2131624104;
       public static final int icon_slide_tool_align_right = 2131624105;
       public static final int icon_slide_tool_bold = 2131624106;
       public static final int icon_slide_tool_brush = 2131624107;
       public static final int icon_slide_tool_camera = 2131624108;
       public static final int icon_slide_tool_cancel = 2131624109;
       public static final int icon_slide_tool_color_more = 2131624110;
       public static final int icon_slide_tool_font = 2131624111;
       public static final int icon_slide_tool_font_decrease = 2131624112;
       public static final int icon_slide_tool_font_increase = 2131624113;
       public static final int icon_slide_tool_graph = 2131624114;
       public static final int icon_slide_tool_i_list = 2131624115;
       public static final int icon_slide_tool_image = 2131624116;
       public static final int icon_slide_tool_indent = 2131624117;
       public static final int icon_slide_tool_italic = 2131624118;
       public static final int icon_slide_tool_keyboard = 2131624119;
       public static final int icon_slide_tool_layer_back = 2131624120;
       public static final int icon_slide_tool_layer_backward = 2131624121;
       public static final int icon_slide_tool_layer_forward = 2131624122;
       public static final int icon_slide_tool_layer_front = 2131624123;
       public static final int icon_slide_tool_letter_list = 2131624124;
       public static final int icon_slide_tool_mune = 2131624125;
       public static final int icon_slide_tool_none_unoreder_list = 2131624126;
       public static final int icon_slide_tool_number_list = 2131624127;
       public static final int icon_slide_tool_outdent = 2131624128;
       public static final int icon_slide_tool_square_unoreder_list = 2131624129;
       public static final int icon_slide_tool_strike = 2131624130;
       public static final int icon_slide_tool_text = 2131624131;
       public static final int icon_slide_tool_underline = 2131624132;
       public static final int icon_slide_tool_unoreder_list = 2131624133;
       public static final int icon_slide_toolbar_add = 2131624134;
       public static final int icon_slide_toolbar_arrow_left = 2131624135;
       public static final int icon_slide_toolbar_back_arrow = 2131624136;
       public static final int icon_slide_toolbar_down_arrow = 2131624137;
       public static final int icon_slide_toolbar_reduce = 2131624138;
       public static final int icon_slide_toolbar_select = 2131624139;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private mipmap() {
       }
    }

    /**
     * String resource ids for toolbar labels and messages; the text itself is resolved per locale at
     * runtime.
     */
    public static final class string {
       public static final int common_color = 2131820605;
       public static final int font_color = 2131820631;
       public static final int font_face = 2131820632;
       public static final int font_size = 2131820633;
       public static final int font_space = 2131820634;
       public static final int line_height = 2131820663;
       public static final int paragraph_space = 2131820780;
       public static final int paste_no_content = 2131820782;
       public static final int replace_image = 2131820868;
       public static final int shape_bgcolor = 2131820881;
       public static final int shape_border_color = 2131820882;
       public static final int shape_border_style = 2131820883;
       public static final int shape_border_width = 2131820884;
       public static final int shape_line_color = 2131820885;
       public static final int shape_line_style = 2131820886;
       public static final int shape_line_width = 2131820887;
       public static final int shape_opacity = 2131820888;
       public static final int shape_order = 2131820889;
       public static final int shape_order_back = 2131820890;
       public static final int shape_order_backward = 2131820891;
       public static final int shape_order_forward = 2131820892;
       public static final int shape_order_front = 2131820893;
       public static final int standard_color = 2131820901;
       public static final int tool_add = 2131820911;
       public static final int tool_album = 2131820912;
       public static final int tool_camera = 2131820913;
       public static final int tool_image = 2131820914;
       public static final int tool_level = 2131820915;
       public static final int tool_line = 2131820916;
       public static final int tool_shape = 2131820917;
       public static final int tool_text = 2131820918;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private string() {
       }
    }

    public static final class styleable {
       /**
        * The array elements equal R.attr.isSelected and R.attr.paintSelectColor in that order; the
        * index constants below select from the obtained TypedArray by position.
        */
       public static final int[] CircleShapView = new int[]{2130903663, 2130903962};
       /**
        * Index 0 refers to isSelected; reordering the array without updating these indexes would read
        * the wrong attribute.
        */
       public static final int CircleShapView_isSelected = 0;
       public static final int CircleShapView_paintSelectColor = 1;

       /**
        * Private constructor keeps this constants holder from being instantiated.
        */
       private styleable() {
       }
    }
}

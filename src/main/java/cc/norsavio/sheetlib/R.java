package cc.norsavio.sheetlib;

public final class R {

    /**
     * Color resource IDs for the sheet module. Because these are compile-time constants, javac copies
     * each value into every class that reads it, so a changed ID only takes effect in code that is
     * recompiled.
     */
    public static final class color {
        public static final int appBackground = 2131034148;
        public static final int color_transparent_0B = 2131034177;
        public static final int color_warn = 2131034183;
        public static final int default_blue_theme_selected_color = 2131034184;
        public static final int default_green_theme_selected_color = 2131034185;
        public static final int default_theme_color = 2131034190;
        public static final int default_tool_color = 2131034191;
        public static final int default_tool_un_color = 2131034193;
        public static final int white = 2131034980;

        /**
         * This class only holds constants and is never instantiated.
         */
        private color() {
        }
    }

    /**
     * Dimension resource ID used to size the sheet title bar. It is resolved through the platform
     * resources, so the actual size is set by the resource and not by this number.
     */
    public static final class dimen {
        public static final int sheet_title_height = 2131100492;

        /**
         * This class only holds constants and is never instantiated.
         */
        private dimen() {
        }
    }

    /**
     * Drawable resource IDs. The IDs rise in the same order as the names sort, and they must stay in
     * step with the resource table they were generated from.
     */
    public static final class drawable {
        public static final int btn_sheet_done_n = 2131165357;
        public static final int btn_sheet_done_p = 2131165358;
        /**
         * The selector is the entry to reference from views. The plain and pressed images above are
         * the states it switches between, not separate buttons.
         */
        public static final int btn_sheet_done_selector = 2131165359;
        public static final int btn_sheet_formalu_selector = 2131165360;
        public static final int sheet_border = 2131165678;
        public static final int sheet_edit_text_border = 2131165679;
        public static final int sheet_formula_cancel_border = 2131165680;
        public static final int sheet_formula_edit_bg = 2131165681;
        public static final int sheet_formula_n = 2131165682;
        public static final int sheet_formula_p = 2131165683;
        public static final int sheet_zoom_bg = 2131165684;

        /**
         * This class only holds constants and is never instantiated.
         */
        private drawable() {
        }
    }

    /**
     * View IDs used with findViewById in the sheet layouts. Each value must match the ID in the
     * inflated layout, or the lookup returns null. Keep the names exactly as they stand, because they
     * are the keys the generated resource table uses.
     */
    public static final class id {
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
        private id() {
        }
    }

    /**
     * Layout resource IDs passed to setContentView or an inflater. Each name must match a layout file
     * of the same name in the module's resources.
     */
    public static final class layout {
        /**
         * This is the screen layout for the sheet activity. The view IDs it contains are the ones
         * listed in R.id.
         */
        public static final int activity_base_sheet = 2131427383;
        public static final int activity_sheet_formula = 2131427404;
        public static final int activity_sheet_formula_intro = 2131427405;
        public static final int sheet_default_add_img_view = 2131427549;
        public static final int sheet_default_bottom_view = 2131427550;
        public static final int sheet_default_cell_setting_view = 2131427551;
        public static final int sheet_default_cell_style_view = 2131427552;
        public static final int sheet_default_font_style_view = 2131427553;
        public static final int sheet_default_input_view = 2131427554;
        public static final int sheet_default_item = 2131427555;
        public static final int sheet_default_list_view = 2131427556;
        public static final int sheet_default_top_view = 2131427557;
        public static final int sheet_formula_item = 2131427558;
        /**
         * The sheet_ layouts are smaller pieces that are inflated into the base screen for its menus,
         * toolbars and list rows.
         */
        public static final int sheet_formula_view = 2131427559;

        /**
         * This class only holds constants and is never instantiated.
         */
        private layout() {
        }
    }

    /**
     * Mipmap resource IDs for the sheet toolbar icons. Each icon has its own ID, so swapping a picture
     * in the resources needs no change here as long as its name stays the same.
     */
    public static final class mipmap {
        /**
         * The IDs run in strict name order. Adding or removing an icon therefore shifts every ID after
         * it when they are generated again.
         */
        public static final int icon_sheet_formula_help = 2131624054;
        public static final int icon_sheet_tool_add_column_left = 2131624055;
        public static final int icon_sheet_tool_add_column_right = 2131624056;
        public static final int icon_sheet_tool_add_row_above = 2131624057;
        public static final int icon_sheet_tool_add_row_below = 2131624058;
        public static final int icon_sheet_tool_album = 2131624059;
        public static final int icon_sheet_tool_align_bottom = 2131624060;
        public static final int icon_sheet_tool_align_center = 2131624061;
        public static final int icon_sheet_tool_align_left = 2131624062;
        public static final int icon_sheet_tool_align_midden = 2131624063;
        public static final int icon_sheet_tool_align_right = 2131624064;
        public static final int icon_sheet_tool_align_top = 2131624065;
        public static final int icon_sheet_tool_back = 2131624066;
        public static final int icon_sheet_tool_background = 2131624067;
        public static final int icon_sheet_tool_bold = 2131624068;
        public static final int icon_sheet_tool_border_all = 2131624069;
        public static final int icon_sheet_tool_border_bottom = 2131624070;
        public static final int icon_sheet_tool_border_inside = 2131624071;
        public static final int icon_sheet_tool_border_left = 2131624072;
        public static final int icon_sheet_tool_border_none = 2131624073;
        public static final int icon_sheet_tool_border_outline = 2131624074;
        public static final int icon_sheet_tool_border_right = 2131624075;
        public static final int icon_sheet_tool_border_top = 2131624076;
        public static final int icon_sheet_tool_camera = 2131624077;
        public static final int icon_sheet_tool_cell_format = 2131624078;
        public static final int icon_sheet_tool_close = 2131624079;
        public static final int icon_sheet_tool_delete_column = 2131624080;
        public static final int icon_sheet_tool_delete_img = 2131624081;
        public static final int icon_sheet_tool_delete_row = 2131624082;
        public static final int icon_sheet_tool_edit = 2131624083;
        public static final int icon_sheet_tool_enter = 2131624084;
        public static final int icon_sheet_tool_font = 2131624085;
        public static final int icon_sheet_tool_fx = 2131624086;
        public static final int icon_sheet_tool_img = 2131624087;
        public static final int icon_sheet_tool_italic = 2131624088;
        public static final int icon_sheet_tool_keyboard = 2131624089;
        /**
         * The merge icons come in pairs, and the _no entry is a separate image from its enabled
         * partner. Code that shows whether merging is available has to choose between the two IDs.
         */
        public static final int icon_sheet_tool_merge_cancel = 2131624090;
        public static final int icon_sheet_tool_merge_cancel_no = 2131624091;
        public static final int icon_sheet_tool_merge_cell = 2131624092;
        public static final int icon_sheet_tool_merge_cell_no = 2131624093;
        public static final int icon_sheet_tool_more = 2131624094;
        public static final int icon_sheet_tool_redo = 2131624095;
        public static final int icon_sheet_tool_save = 2131624096;
        public static final int icon_sheet_tool_selected = 2131624097;
        public static final int icon_sheet_tool_settings = 2131624098;
        public static final int icon_sheet_tool_sheet_add = 2131624099;
        public static final int icon_sheet_tool_strike = 2131624100;
        public static final int icon_sheet_tool_underline = 2131624101;
        public static final int icon_sheet_tool_undo = 2131624102;

        /**
         * This class only holds constants and is never instantiated.
         */
        private mipmap() {
        }
    }

    /**
     * String resource IDs for the sheet menu labels. These share one ID range with
     * cc.norsavio.sheetextlib.R$string, so the two classes must never assign the same number to different
     * names.
     */
    public static final class string {
        public static final int add_col_left = 2131820575;
        public static final int add_col_right = 2131820576;
        public static final int add_row_above = 2131820577;
        public static final int add_row_below = 2131820578;
        public static final int delete_col = 2131820612;
        public static final int delete_img = 2131820613;
        public static final int delete_row = 2131820614;
        public static final int insert_album = 2131820645;
        public static final int insert_camera = 2131820646;
        public static final int merge_cell = 2131820705;
        public static final int merge_cell_cancel = 2131820706;
        public static final int replace_album = 2131820866;
        public static final int replace_camera = 2131820867;
        public static final int sheet_formula = 2131820895;
        /**
         * Like every constant here, this value is copied into callers when they compile, so it is kept
         * exactly as generated.
         */
        public static final int top_restore_history = 2131820931;

        /**
         * This class only holds constants and is never instantiated.
         */
        private string() {
        }
    }
}

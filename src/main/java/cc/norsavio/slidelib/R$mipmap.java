package cc.norsavio.slidelib;

/**
 * Mipmap icon ids for the toolbar buttons; several names carry misspellings such as "mune" and
 * "unoreder" that must be kept as they are to resolve.
 */
public final class R$mipmap {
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
   private R$mipmap() {
   }
}

package cc.norsavio.slidelib;

/**
 * String resource ids for toolbar labels and messages; the text itself is resolved per locale at
 * runtime.
 */
public final class R$string {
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
   private R$string() {
   }
}

package cc.norsavio.slidelib;

/**
 * Color resource ids; each int is a lookup key into the resources, not a color value itself.
 */
public final class R$color {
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
   private R$color() {
   }
}

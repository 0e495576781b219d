package cc.norsavio.slidelib;

/**
 * Dimension resource ids for toolbar and slide sizes; the actual sizes are resolved from resources
 * at runtime.
 */
public final class R$dimen {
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
   private R$dimen() {
   }
}

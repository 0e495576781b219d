package cc.norsavio.slidelib;

/**
 * Layout resource ids, one for the base activity and one for each toolbar sub-view, passed when
 * inflating those views.
 */
public final class R$layout {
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
   private R$layout() {
   }
}

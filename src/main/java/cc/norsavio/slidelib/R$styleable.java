package cc.norsavio.slidelib;

public final class R$styleable {
   /**
    * The array elements equal R$attr.isSelected and R$attr.paintSelectColor in that order; the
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
   private R$styleable() {
   }
}

package cc.norsavio.slidelib;

/**
 * Resource ids for custom view attributes; CircleShapView reads them through the R$styleable
 * array, which repeats these two values.
 */
public final class R$attr {
   public static final int isSelected = 2130903663;
   public static final int paintSelectColor = 2130903962;

   /**
    * Private constructor so this holder of constants is never instantiated.
    */
   private R$attr() {
   }
}

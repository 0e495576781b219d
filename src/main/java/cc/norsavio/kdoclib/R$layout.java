package cc.norsavio.kdoclib;

public final class R$layout {
   public static final int activity_base_kdoc = 2131427381;

   private R$layout() {
   }
}

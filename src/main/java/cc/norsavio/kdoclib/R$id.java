package cc.norsavio.kdoclib;

public final class R$id {
   public static final int topTitleView = 2131231719;
   public static final int webKdoc = 2131231967;

   private R$id() {
   }
}

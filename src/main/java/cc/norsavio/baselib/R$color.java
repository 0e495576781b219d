/*
 * Named int ids for three color resources; the class cannot be instantiated.
 */
package cc.norsavio.baselib;

public final class R$color {
  public static final int color999 = 2131034170;

  public static final int colorAAA = 2131034171;

  public static final int colorBBB = 2131034172;

  private R$color() {}
}

package cc.norsavio.sharelib;

/**
 * Resource id constants; each value must match the id assigned to the resource in the built
 * package.
 */
public final class R$color {
  public static final int color_transparent = 2131034174;

  public static final int color_transparent_10 = 2131034178;

  private R$color() {
  }
}

package cc.norsavio.sharelib;

/**
 * View ids looked up by ShareDocView; renaming one requires the matching change in its layout.
 */
public final class R$id {
  public static final int llShareMenu = 2131231263;

  public static final int tvShareTitle = 2131231855;

  public static final int viewSeize = 2131231944;

  private R$id() {
  }
}

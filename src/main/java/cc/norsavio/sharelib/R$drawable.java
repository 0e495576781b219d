package cc.norsavio.sharelib;

/**
 * Drawable resource ids; a value that no longer matches the packaged resource breaks the share
 * menu backgrounds.
 */
public final class R$drawable {
  public static final int btn_share_selector = 2131165356;

  public static final int share_gray_circle_border = 2131165677;

  public static final int white_bottom_dialog_bg = 2131165726;

  private R$drawable() {
  }
}

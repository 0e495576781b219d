package cc.norsavio.baselib;

public final class R$drawable {
  public static final int add_pic_border_bg = 2131165303;

  public static final int common_border_bg = 2131165419;

  private R$drawable() {}
}

package cc.norsavio.sharelib;

/**
 * Icon ids for share targets; icon_share_more is used directly for the fixed "more" entry appended
 * to every menu.
 */
public final class R$mipmap {
  public static final int icon_share_dingding = 2131624041;

  public static final int icon_share_docs = 2131624042;

  public static final int icon_share_mail = 2131624043;

  public static final int icon_share_mobimail = 2131624044;

  public static final int icon_share_more = 2131624045;

  public static final int icon_share_qq = 2131624046;

  public static final int icon_share_qq_mail = 2131624047;

  public static final int icon_share_tim = 2131624048;

  public static final int icon_share_wework = 2131624049;

  public static final int icon_share_wps = 2131624050;

  public static final int icon_share_wx = 2131624051;

  public static final int icon_share_wxcircle = 2131624052;

  public static final int icon_share_zone = 2131624053;

  private R$mipmap() {
  }
}

package cc.norsavio.sharelib;

/**
 * Layout resource ids; ShareDocView inflates share_doc_view through getImplLayoutId.
 */
public final class R$layout {
  public static final int share_doc_view = 2131427547;

  public static final int share_link_view = 2131427548;

  private R$layout() {
  }
}

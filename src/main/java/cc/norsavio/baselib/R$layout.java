/*
 * Named int ids for two baselib activity layouts; not instantiable.
 */
package cc.norsavio.baselib;

public final class R$layout {
  public static final int activity_report = 2131427398;

  public static final int activity_web_browse = 2131427408;

  private R$layout() {}
}

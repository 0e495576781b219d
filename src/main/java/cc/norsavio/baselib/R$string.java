/*
 * Named int id for one baselib string resource; not instantiable.
 */
package cc.norsavio.baselib;

public final class R$string {
  public static final int my_report = 2131820773;

  private R$string() {}
}

/*
 * Named int ids for three baselib mipmap images; not instantiable.
 */
package cc.norsavio.baselib;

public final class R$mipmap {
  public static final int icon_add_pic = 2131623943;

  public static final int icon_not_null = 2131624021;

  public static final int icon_upload = 2131624177;

  private R$mipmap() {}
}

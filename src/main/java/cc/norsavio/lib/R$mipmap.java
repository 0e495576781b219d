package cc.norsavio.lib;

/**
 * Mipmap resource ids; names are used as they stand in the resource files, so renaming here alone
 * breaks the lookup.
 */
public final class R$mipmap {
	public static final int defalut_template_bg;
	public static final int defalut_template_cover_bg;
	public static final int ico_loading_ic = 2131623942;
	public static final int icon_detalut_avatar;

	static {
		defalut_template_bg = 2131623937;
		defalut_template_cover_bg = 2131623938;
		icon_detalut_avatar = 2131623961;
	}

	private R$mipmap() {
	}
}

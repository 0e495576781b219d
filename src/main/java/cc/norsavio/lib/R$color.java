package cc.norsavio.lib;

/**
 * Resource ids for colors; each value must match the id generated for the resource table, so edit
 * the resource, not these numbers.
 */
public final class R$color {
	public static final int appBackground = 2131034148;
	public static final int barBackground;

	static {
		barBackground = 2131034154;
	}

	public static final int color444 = 2131034167;
	public static final int color555 = 2131034168;
	public static final int color888 = 2131034169;
	public static final int color999 = 2131034170;
	public static final int colorBBB = 2131034172;
	public static final int color_transparent = 2131034174;
	public static final int color_transparent_10 = 2131034178;

	/**
	 * Holds only constants, so instances are never created.
	 */
	private R$color() {
	}

}

package cc.norsavio.lib;

/**
 * View ids used to look up views in layouts; values must match the generated resource table.
 */
public final class R$id {
	public static final int loadingView = 2131231286;
	public static final int topTitleView = 2131231719;

	private R$id() {
	}
}

package cc.norsavio.lib;

public final class R {

    /**
     * Resource ids for colors; each value must match the id generated for the resource table, so edit
     * the resource, not these numbers.
     */
    public static final class color {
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
    	private color() {
    	}

    }

    /**
     * Resource ids for dimensions; the numeric suffix in each name is part of the resource name, and
     * the ids run in the sorted order of those names, not numeric order.
     */
    public static final class dimen {
    	public static final int dp_0 = 2131099793;
    	public static final int line = 2131099809;
    	public static final int panding_1 = 2131100447;
    	public static final int panding_10 = 2131100448;
    	public static final int panding_11 = 2131100449;
    	public static final int panding_12 = 2131100450;
    	public static final int panding_13 = 2131100451;
    	public static final int panding_14 = 2131100452;
    	public static final int panding_15 = 2131100453;
    	public static final int panding_16 = 2131100454;
    	public static final int panding_17 = 2131100455;
    	public static final int panding_18 = 2131100456;
    	public static final int panding_19 = 2131100457;

    	/**
    	 * Sorting is by string, which is why panding_2 follows panding_19 and panding_20 follows
    	 * panding_2.
    	 */
    	public static final int panding_2 = 2131100458;
    	public static final int panding_20 = 2131100459;
    	public static final int panding_21 = 2131100460;
    	public static final int panding_22 = 2131100461;
    	public static final int panding_23 = 2131100462;
    	public static final int panding_24 = 2131100463;
    	public static final int panding_25 = 2131100464;
    	public static final int panding_26 = 2131100465;
    	public static final int panding_27 = 2131100466;
    	public static final int panding_28 = 2131100467;
    	public static final int panding_3 = 2131100468;
    	public static final int panding_30 = 2131100469;
    	public static final int panding_32 = 2131100470;
    	public static final int panding_33 = 2131100471;
    	public static final int panding_34 = 2131100472;
    	public static final int panding_35 = 2131100473;
    	public static final int panding_37 = 2131100474;
    	public static final int panding_4 = 2131100475;
    	public static final int panding_40 = 2131100476;
    	public static final int panding_41 = 2131100477;
    	public static final int panding_42 = 2131100478;
    	public static final int panding_43 = 2131100479;
    	public static final int panding_45 = 2131100480;
    	public static final int panding_46 = 2131100481;
    	public static final int panding_47 = 2131100482;
    	public static final int panding_48 = 2131100483;
    	public static final int panding_5 = 2131100484;
    	public static final int panding_50 = 2131100485;
    	public static final int panding_55 = 2131100486;
    	public static final int panding_6 = 2131100487;
    	public static final int panding_60 = 2131100488;
    	public static final int panding_7 = 2131100489;
    	public static final int panding_8 = 2131100490;
    	public static final int panding_9 = 2131100491;
    	public static final int textsize_10 = 2131100495;
    	public static final int textsize_11 = 2131100496;
    	public static final int textsize_12 = 2131100497;
    	public static final int textsize_13 = 2131100498;
    	public static final int textsize_14 = 2131100499;
    	public static final int textsize_15 = 2131100500;
    	public static final int textsize_16 = 2131100501;
    	public static final int textsize_17 = 2131100502;
    	public static final int textsize_18 = 2131100503;
    	public static final int textsize_19 = 2131100504;
    	public static final int textsize_20 = 2131100505;
    	public static final int textsize_28 = 2131100506;
    	public static final int textsize_9 = 2131100507;
    	public static final int title_height = 2131100511;

    	/**
    	 * Holds only constants, so instances are never created.
    	 */
    	private dimen() {
    	}
    }

    /**
     * View ids used to look up views in layouts; values must match the generated resource table.
     */
    public static final class id {
    	public static final int loadingView = 2131231286;
    	public static final int topTitleView = 2131231719;

    	private id() {
    	}
    }

    /**
     * Mipmap resource ids; names are used as they stand in the resource files, so renaming here alone
     * breaks the lookup.
     */
    public static final class mipmap {
    	public static final int defalut_template_bg;
    	public static final int defalut_template_cover_bg;
    	public static final int ico_loading_ic = 2131623942;
    	public static final int icon_detalut_avatar;

    	static {
    		defalut_template_bg = 2131623937;
    		defalut_template_cover_bg = 2131623938;
    		icon_detalut_avatar = 2131623961;
    	}

    	private mipmap() {
    	}
    }
}

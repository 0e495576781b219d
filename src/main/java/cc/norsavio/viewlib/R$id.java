package cc.norsavio.viewlib;

/**
 * View ids, written in hex, with type byte 0x08 under package 0x7f. findViewById returns null when
 * the inflated layout has no view with the id.
 */
public final class R$id {
    private R$id() {
    }

    /**
     * align, auto, bottom, center and top look like enum or flag values for attributes, not view
     * ids.
     */
    public static final int align = 0x7f080049;
    public static final int auto = 0x7f080056;
    public static final int bottom = 0x7f080068;
    public static final int btnComply = 0x7f080076;
    public static final int btnUpgrade = 0x7f080081;
    public static final int cardMsg = 0x7f08008b;
    public static final int cardPermission = 0x7f08008c;
    public static final int center = 0x7f080090;
    /**
     * The iv/tv/rl/ll prefixes tell ImageView, TextView, RelativeLayout and LinearLayout lookups
     * apart. Casting to the wrong view type throws ClassCastException.
     */
    public static final int ivAppBack = 0x7f08016a;
    public static final int ivAppIcon = 0x7f08016b;
    public static final int ivAppLogo = 0x7f08016c;
    public static final int ivAppMore = 0x7f08016d;
    public static final int ivCustomerAvatar = 0x7f080174;
    public static final int ivEmptyIcon = 0x7f080177;
    public static final int ivLoading = 0x7f080180;
    public static final int ivLoadingIcon = 0x7f080181;
    public static final int llDropDownFitter = 0x7f080202;
    public static final int llHandleList = 0x7f08020b;
    public static final int llNoWifi = 0x7f080218;
    public static final int rlAppBack = 0x7f0802e8;
    public static final int rlAppMore = 0x7f0802e9;
    public static final int rlAppTitle = 0x7f0802eb;
    public static final int rlLoading = 0x7f080306;
    public static final int top = 0x7f0803e4;
    public static final int tvAppMore = 0x7f080401;
    public static final int tvAppName = 0x7f080402;
    public static final int tvAppTitle = 0x7f080403;
    public static final int tvCustomerName = 0x7f08041b;
    public static final int tvDeclarationDesc = 0x7f08041d;
    public static final int tvDeclarationTitle = 0x7f08041e;
    public static final int tvEmptyTxt = 0x7f08042e;
    public static final int tvHandleCancel = 0x7f08043e;
    public static final int tvHandleTitle = 0x7f08043f;
    public static final int tvMsgContent = 0x7f08044e;
    public static final int tvPermissionHint = 0x7f08045b;
    public static final int tvPermissionTitle = 0x7f08045c;
    public static final int tvReason = 0x7f080463;
    public static final int tvSeeMsg = 0x7f08046b;
}

package cc.norsavio.lib.bean;

/**
 * A coupon applied to an order. The app reads none of its values; it is kept so the order
 * parses whole.
 */
public class UserCouponBean {
}

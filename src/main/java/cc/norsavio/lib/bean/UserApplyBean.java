package cc.norsavio.lib.bean;

/**
 * @ClassName: UserApplyBean
 * @Description: 用户申领
 */
public class UserApplyBean {

    /**
     * A primitive int, so an absent value reads as 0.
     */
    private int expireDay;
    /**
     * Defaults to false when the response omits the flag.
     */
    private boolean isApply = false; // 申领状态
    /**
     * The nested objects below are each null when their key is missing, so check them before use.
     */
    private UserApplyPayBean pay;
    private FreeBean free;
    private OrderBean order;
    private VipBean vip;

    /**
     * 获取过期天数
     * @return 过期天数
     */
    public int getExpireDay() {
        return expireDay;
    }

    /**
     * 获取免费数据
     * @return 免费数据
     */
    public FreeBean getFree() {
        return free;
    }

    /**
     * 获取订单数据
     * @return 订单数据
     */
    public OrderBean getOrder() {
        return order;
    }

    /**
     * 获取付费数据
     * @return 付费数据
     */
    public UserApplyPayBean getPay() {
        return pay;
    }

    /**
     * 获取领取会员数据
     * @return 领取会员数据
     */
    public VipBean getVip() {
        return vip;
    }

    /**
     * 获取申领状态
     * @return 申领状态
     */
    public boolean isApply() {
        // Named isApply, so a bean-based mapper may look for the key "apply" rather than
        // "isApply".
        return isApply;
    }

    /**
     * 设置申领状态
     * @param apply 申领状态
     */
    public void setApply(boolean apply) {
        // Written without this., since the parameter name differs from the field.
        isApply = apply;
    }

    /**
     * 设置过期天数
     * @param expireDay 过期天数
     */
    public void setExpireDay(int expireDay) {
        this.expireDay = expireDay;
    }

    /**
     * 设置免费数据
     * @param free 免费数据
     */
    public void setFree(FreeBean free) {
        this.free = free;
    }

    /**
     * 设置订单数据
     * @param order 订单数据
     */
    public void setOrder(OrderBean order) {
        this.order = order;
    }

    /**
     * 设置付费数据
     * @param pay 付费数据
     */
    public void setPay(UserApplyPayBean pay) {
        this.pay = pay;
    }

    /**
     * 设置会员数据
     * @param vip 会员数据
     */
    public void setVip(VipBean vip) {
        this.vip = vip;
    }
}

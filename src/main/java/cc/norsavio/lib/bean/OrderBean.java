/*
 * Carries one order as plain fields: identifiers, int codes for type, sign and status, timestamps
 * kept as text, and nested beans for the item details, vip entries, template and coupon. No method
 * validates or derives anything; each getter returns the stored value or reference and each setter
 * overwrites it. This class is the data payload of OrderCreateBean, OrderDetailsBean,
 * OrderQueryBean and PayInfoBean.DataBean, so a change to a field here reaches all of them.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class OrderBean {
    private long id;
    private String no;
    private String payNo;
    /**
     * The accessor pair getOut_trade_no/setOut_trade_no mirrors this underscored name, so the
     * field and both accessors must be renamed together.
     */
    private String out_trade_no;
    private long keyId;
    private int type;
    private int sign;
    private int status;
    private long couponId;
    private String source;
    /**
     * createTime and updateTime are stored as unparsed strings with no format enforced here, so
     * any ordering or date arithmetic has to parse them first.
     */
    private String createTime;
    private String updateTime;
    private long userId;
    private OrderInfoBean info;

    public UserCouponBean getCoupon() {
        return coupon;
    }

    public long getCouponId() {
        return couponId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public OrderInfoBean getInfo() {
        return info;
    }

    public long getKeyId() {
        return keyId;
    }

    public String getNo() {
        return no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPayNo() {
        return payNo;
    }

    public int getSign() {
        return sign;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public TemplateBean getTemplate() {
        return template;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public VipBean getVip() {
        return vip;
    }

    /**
     * Returns the list reference itself rather than a copy, so edits made by the caller change
     * this bean. It is null until setVips runs.
     */
    public List<UserVipBean> getVips() {
        return vips;
    }

    public void setCoupon(UserCouponBean coupon) {
        this.coupon = coupon;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(OrderInfoBean info) {
        this.info = info;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplate(TemplateBean template) {
        this.template = template;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVip(VipBean vip) {
        this.vip = vip;
    }

    public void setVips(List<UserVipBean> vips) {
        this.vips = vips;
    }

    /**
     * These four fields sit after the accessors that use them. Java resolves instance fields by
     * name regardless of where they are declared, so they can be moved freely.
     */
    private VipBean vip;
    private List<UserVipBean> vips;
    private TemplateBean template;
    private UserCouponBean coupon;

}

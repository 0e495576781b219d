package cc.norsavio.lib.bean;

/**
 * @ClassName: VipConfBean
 * @Description: vip信息
 */
public class VipConfBean {

    /**
     * isLongVip : true
     * vipInterImgUrl :
     */

    private boolean isLongVip;              // 是否是长期VIP
    /**
     * May be empty.
     */
    private String vipInterImgUrl;          // VIP图片链接

    /**
     * 获取长期VIP状态
     * @return 长期VIP状态
     */
    public boolean isLongVip() {
        // With an is-prefixed field, the expected JSON key is "isLongVip", as the sample shows.
        return isLongVip;
    }

    /**
     * 获取VIP图片链接
     * @return VIP图片链接
     */
    public String getVipInterImgUrl() {
        return vipInterImgUrl;
    }

    /**
     * 设置长期VIP状态
     * @param longVip 长期VIP状态
     */
    public void setLongVip(boolean longVip) {
        isLongVip = longVip;
    }

    /**
     * 设置VIP图片链接
     * @param vipInterImgUrl VIP图片链接
     */
    public void setVipInterImgUrl(String vipInterImgUrl) {
        this.vipInterImgUrl = vipInterImgUrl;
    }
}

package cc.norsavio.lib.bean;

/**
 * @ClassName: WxConfBean
 * @Description: 微信配置
 */
public class WxConfBean {

    /**
     * baseWxPayUrl : http://203.0.113.10:13004/wap
     * merchant : <MERCHANT_ID>
     * mpAppId : <MP_APP_ID>
     * mpId : <MP_ID>
     * payWap : 0
     */

    private String baseWxPayUrl;     // 基础微信支付URL
    /**
     * The sample is a full http URL with a port; the caller appends paths to it.
     */
    private String merchant;         // 商户号
    private String mpAppId;          // AppID
    private String mpId;             // 原始ID
    /**
     * The sample sends 0.
     */
    private int payWap;

    /**
     * 获取基础微信支付URL
     * @return 基础微信支付URL
     */
    public String getBaseWxPayUrl() {
        return baseWxPayUrl;
    }

    /**
     * 获取商户号
     * @return 商户号
     */
    public String getMerchant() {
        // A configuration identifier; keep it out of logs.
        return merchant;
    }

    /**
     * 获取AppID
     * @return AppID
     */
    public String getMpAppId() {
        return mpAppId;
    }

    /**
     * 获取ID
     * @return ID
     */
    public String getMpId() {
        return mpId;
    }

    /**
     * 获取用户支付
     * @return 用户支付id
     */
    public int getPayWap() {
        // The comment says payment id, but this int is the payWap value as sent.
        return payWap;
    }

    /**
     * 设置基础微信支付URL
     * @param baseWxPayUrl 基础微信支付URL
     */
    public void setBaseWxPayUrl(String baseWxPayUrl) {
        this.baseWxPayUrl = baseWxPayUrl;
    }

    /**
     * 设置商户号
     * @param merchant 商户号
     */
    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    /**
     * 设置AppID
     * @param mpAppId AppID
     */
    public void setMpAppId(String mpAppId) {
        this.mpAppId = mpAppId;
    }

    /**
     * 设置ID
     * @param mpId ID
     */
    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    /**
     * 设置用户支付
     * @param payWap 用户支付
     */
    public void setPayWap(int payWap) {
        this.payWap = payWap;
    }
}

/*
 * Groups the project's configuration into one object. Each field is a separate config bean for one
 * area, and ProjectInfoBean carries the whole object as its data payload. The class only stores
 * and returns those references; it does not merge, default or validate them, so any section the
 * caller never set reads null. Callers reach nested values in two steps, for example getObs() then
 * getConfidence(), and must handle a null section before making the second call.
 */
package cc.norsavio.lib.bean;

public class ProjectConfBean {
    /**
     * Each of these eighteen fields is an independent object reference, and setting one section
     * leaves the others untouched. The getters return the same instance that was set rather than a
     * copy, so changes made through it are seen by every holder of this bean.
     */
    private AiConfBean ai;
    private AliConfBean ali;
    private BaseUrlsConfBean baseUrls;
    private CustomerConfBean customer;
    private IcpsConfBean icps;
    private ImgSuffixsBean imgSuffixs;
    private KdocConfBean kdoc;
    private LlmConfBean llm;
    private MarkConfBean mark;
    private ObsConfBean obs;
    private ShareConfBean share;
    private SheetConfBean sheet;
    private SlideConfBean slide;
    private SmsConfBean sms;
    private UpgradeBean upgrade;
    private VersionBean version;
    private VipConfBean vip;
    private WxConfBean wx;

    public AiConfBean getAi() {
        return ai;
    }

    public AliConfBean getAli() {
        return ali;
    }

    public BaseUrlsConfBean getBaseUrls() {
        return baseUrls;
    }

    public CustomerConfBean getCustomer() {
        return customer;
    }

    public IcpsConfBean getIcps() {
        return icps;
    }

    public ImgSuffixsBean getImgSuffixs() {
        return imgSuffixs;
    }

    public KdocConfBean getKdoc() {
        return kdoc;
    }

    public LlmConfBean getLlm() {
        return llm;
    }

    public MarkConfBean getMark() {
        return mark;
    }

    /**
     * Returns the same ObsConfBean that setObs stored. When none was set the result is null, and
     * chaining getConfidence() on it throws NullPointerException.
     */
    public ObsConfBean getObs() {
        return obs;
    }

    public ShareConfBean getShare() {
        return share;
    }

    public SheetConfBean getSheet() {
        return sheet;
    }

    public SlideConfBean getSlide() {
        return slide;
    }

    public SmsConfBean getSms() {
        return sms;
    }

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public VersionBean getVersion() {
        return version;
    }

    public VipConfBean getVip() {
        return vip;
    }

    public WxConfBean getWx() {
        return wx;
    }

    public void setAi(AiConfBean ai) {
        this.ai = ai;
    }

    public void setAli(AliConfBean ali) {
        this.ali = ali;
    }

    public void setBaseUrls(BaseUrlsConfBean baseUrls) {
        this.baseUrls = baseUrls;
    }

    public void setCustomer(CustomerConfBean customer) {
        this.customer = customer;
    }

    public void setIcps(IcpsConfBean icps) {
        this.icps = icps;
    }

    public void setImgSuffixs(ImgSuffixsBean imgSuffixs) {
        this.imgSuffixs = imgSuffixs;
    }

    public void setKdoc(KdocConfBean kdoc) {
        this.kdoc = kdoc;
    }

    public void setLlm(LlmConfBean llm) {
        this.llm = llm;
    }

    public void setMark(MarkConfBean mark) {
        this.mark = mark;
    }

    public void setObs(ObsConfBean obs) {
        this.obs = obs;
    }

    public void setShare(ShareConfBean share) {
        this.share = share;
    }

    public void setSheet(SheetConfBean sheet) {
        this.sheet = sheet;
    }

    public void setSlide(SlideConfBean slide) {
        this.slide = slide;
    }

    public void setSms(SmsConfBean sms) {
        this.sms = sms;
    }

    public void setUpgrade(UpgradeBean upgrade) {
        this.upgrade = upgrade;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public void setVip(VipConfBean vip) {
        this.vip = vip;
    }

    public void setWx(WxConfBean wx) {
        this.wx = wx;
    }
}

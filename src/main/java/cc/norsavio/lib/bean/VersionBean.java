package cc.norsavio.lib.bean;

/**
 * @ClassName: VersionBean
 * @Description: 版本信息
 */
public class VersionBean {

    /**
     * code : 2
     * ext2LogoUrl :
     * extLogoUrl :
     * hr : 0
     * hw : 0
     * logoUrl :
     * mi : 0
     * op : 0
     * qq : 0
     * vo : 0
     */

    private int code;               // 版本code
    /**
     * The sample sends an empty string for each logo URL.
     */
    private String ext2LogoUrl;
    private String extLogoUrl;
    /**
     * The int fields hr, hw, mi, op, qq and vo are all 0 in the sample.
     */
    private int hr;
    private int hw;
    private String logoUrl;
    private int mi;
    private int op;
    private int qq;
    private int vo;

    /**
     * 获取版本Code
     * @return 版本Code
     */
    public int getCode() {
        // The sample gives 2.
        return code;
    }

    /**
     * 获取ext2LogoURL
     * @return ext2LogoURL
     */
    public String getExt2LogoUrl() {
        return ext2LogoUrl;
    }

    /**
     * 获取extLogoURL
     * @return extLogoURL
     */
    public String getExtLogoUrl() {
        return extLogoUrl;
    }

    /**
     * 获取HR
     * @return HR
     */
    public int getHr() {
        return hr;
    }

    /**
     * 获取HW
     * @return HW
     */
    public int getHw() {
        return hw;
    }

    /**
     * 获取logoURL
     * @return logoURL
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * 获取MI
     * @return MI
     */
    public int getMi() {
        return mi;
    }

    /**
     * 获取OP
     * @return OP
     */
    public int getOp() {
        return op;
    }

    /**
     * 获取QQ
     * @return QQ
     */
    public int getQq() {
        return qq;
    }

    /**
     * 获取VO
     * @return VO
     */
    public int getVo() {
        return vo;
    }

    /**
     * 设置版本CODE
     * @param code 版本CODE
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 设置ext2LogoURL
     * @param ext2LogoUrl ext2LogoURL
     */
    public void setExt2LogoUrl(String ext2LogoUrl) {
        this.ext2LogoUrl = ext2LogoUrl;
    }

    /**
     * 设置extLogoURL
     * @param extLogoUrl extLogoURL
     */
    public void setExtLogoUrl(String extLogoUrl) {
        this.extLogoUrl = extLogoUrl;
    }

    /**
     * 设置HR
     * @param hr HR
     */
    public void setHr(int hr) {
        this.hr = hr;
    }

    /**
     * 设置HW
     * @param hw HW
     */
    public void setHw(int hw) {
        this.hw = hw;
    }

    /**
     * 设置logoURL
     * @param logoUrl logoURL
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * 设置MI
     * @param mi MI
     */
    public void setMi(int mi) {
        this.mi = mi;
    }

    /**
     * 设置OP
     * @param op OP
     */
    public void setOp(int op) {
        this.op = op;
    }

    /**
     * 设置QQ
     * @param qq QQ
     */
    public void setQq(int qq) {
        this.qq = qq;
    }

    /**
     * 设置VO
     * @param vo VO
     */
    public void setVo(int vo) {
        this.vo = vo;
    }
}

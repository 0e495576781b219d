package cc.norsavio.lib.bean;

/**
 * @ClassName: UpgradeBean
 * @Description: 升级信息
 */
public class UpgradeBean {

    /**
     * apkUrl : /download/19.apk
     * mustUp : 0
     * reason :
     * repair : 0
     * repairDesc :
     * repairTime : 03-21 02:00-05:00
     */

    private String apkUrl;      // 应用包下载链接
    /**
     * An int flag; the sample sends 0, which presumably means not forced.
     */
    private int mustUp;         // 是否强制升级
    private String reason;      // 原因
    /**
     * An int flag; the sample sends 0.
     */
    private int repair;         // 维护
    private String repairDesc;  // 维护信息
    /**
     * Free text such as "03-21 02:00-05:00" (month-day and an hour range), not a parsed date.
     */
    private String repairTime;  // 维护时间

    /**
     * 获取应用包下载链接
     * @return 应用包下载链接
     */
    public String getApkUrl() {
        // A relative path like "/download/19.apk", which needs a host before use.
        return apkUrl;
    }

    /**
     * 获取是否强制升级
     * @return 是否强制升级
     */
    public int getMustUp() {
        // Compare against 0 rather than reading it as a boolean.
        return mustUp;
    }

    /**
     * 获取理由
     * @return 理由
     */
    public String getReason() {
        return reason;
    }

    /**
     * 获取是否维护
     * @return 是否维护
     */
    public int getRepair() {
        return repair;
    }

    /**
     * 获取维护描述
     * @return 维护描述
     */
    public String getRepairDesc() {
        return repairDesc;
    }

    /**
     * 获取维护时间
     * @return 维护时间
     */
    public String getRepairTime() {
        // Returned as a raw string; the caller must parse it.
        return repairTime;
    }

    /**
     * 设置应用包下载链接
     * @param apkUrl 应用包下载链接
     */
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * 设置是否强制升级
     * @param mustUp 是否强制升级
     */
    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    /**
     * 设置理由
     * @param reason 理由
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * 设置是否维护
     * @param repair 是否维护
     */
    public void setRepair(int repair) {
        this.repair = repair;
    }

    /**
     * 设置维护描述
     * @param repairDesc 维护描述
     */
    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    /**
     * 设置维护时间
     * @param repairTime 维护时间
     */
    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }
}

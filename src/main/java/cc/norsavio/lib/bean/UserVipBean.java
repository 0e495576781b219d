package cc.norsavio.lib.bean;

/**
 * @ClassName: UserVipBean
 * @Description: 用户VIP信息
 */
public class UserVipBean {

    /**
     * endTime : 1643267882000
     * id : 238263
     * sign : 8588
     * startTime : 1640675882000
     * vipId : 7
     */

    private long endTime;       // 结束时间
    /**
     * Distinct from vipId.
     */
    private long id;            // ID
    /**
     * The meaning of this integer is not defined here.
     */
    private int sign;           // 签名
    /**
     * Epoch milliseconds; the sample's span of 2592000000 ms equals 30 days.
     */
    private long startTime;     // 开始时间
    /**
     * Identifies the VIP type; VipTypesBean lists such ids.
     */
    private int vipId;          // VIP类型ID

    /**
     * 获取结束时间
     * @return 结束时间
     */
    public long getEndTime() {
        // Epoch milliseconds.
        return endTime;
    }

    /**
     * 获取ID
     * @return ID
     */
    public long getId() {
        return id;
    }

    /**
     * 获取签名
     * @return 签名
     */
    public int getSign() {
        return sign;
    }

    /**
     * 获取开始时间
     * @return 开始时间
     */
    public long getStartTime() {
        // Epoch milliseconds; it should precede endTime.
        return startTime;
    }

    /**
     * 获取VIP类型ID
     * @return VIP类型ID
     */
    public int getVipId() {
        return vipId;
    }

    /**
     * 设置过期时间
     * @param endTime 过期时间
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 设置ID
     * @param id ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置签名
     * @param sign 签名
     */
    public void setSign(int sign) {
        this.sign = sign;
    }

    /**
     * 设置开始时间
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 设置VIPID
     * @param vipId VIPID
     */
    public void setVipId(int vipId) {
        this.vipId = vipId;
    }
}

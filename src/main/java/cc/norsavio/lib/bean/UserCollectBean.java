package cc.norsavio.lib.bean;

/**
 * @ClassName: UserCollectBean
 * @Description: 用户收藏
 */
public class UserCollectBean {

    /**
     * createTime : 2021-11-02 16:11:26
     * id : 3575036
     * keyId : 0
     * sign : 7048
     * type : 3
     */

    private String createTime;              // 创建时间
    /**
     * A long, while keyId and type are ints.
     */
    private long id;                        // 收藏ID
    /**
     * The sample sends 0.
     */
    private int keyId;                      // 关键ID
    /**
     * The meaning of this integer is not defined here.
     */
    private int sign;                       // 签名
    /**
     * The sample uses 3.
     */
    private int type;                       // 收藏类型

    /**
     * 获取创建时间
     * @return 创建时间
     */
    public String getCreateTime() {
        // A formatted date-time string.
        return createTime;
    }

    /**
     * 获取收藏ID
     * @return 收藏ID
     */
    public long getId() {
        return id;
    }

    /**
     * 获取关键ID
     * @return 关键ID
     */
    public int getKeyId() {
        return keyId;
    }

    /**
     * 获取签名信息
     * @return 签名信息
     */
    public int getSign() {
        return sign;
    }

    /**
     * 获取收藏类型
     * @return 收藏类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 设置ID
     * @param id ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置关键ID
     * @param keyId 关键ID
     */
    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    /**
     * 设置签名
     * @param sign 签名
     */
    public void setSign(int sign) {
        this.sign = sign;
    }

    /**
     * 设置收藏类型
     * @param type 收藏类型
     */
    public void setType(int type) {
        this.type = type;
    }


}

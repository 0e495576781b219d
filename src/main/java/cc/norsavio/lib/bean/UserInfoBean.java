package cc.norsavio.lib.bean;

/**
 * @ClassName: UserInfoBean
 * @Description: 用户信息
 */
public class UserInfoBean {

    /**
     * addr :
     * brith :
     * colNum : 91
     * freeNum : 0
     * id : 257499
     * imgUrl :
     * orderNum : 0
     * sex : 0
     * tokenNum : 0
     * useNum : 1
     */

    private String addr;    //地址
    /**
     * The misspelling must match the JSON key "brith"; do not rename it.
     */
    private String brith;   //出生日期
    /**
     * A count; the sample gives 91.
     */
    private int colNum;     //收藏量
    private int freeNum;    //免费量
    /**
     * This user record's id differs from UserBean.id in the sample (257499 against 238260).
     */
    private long id;        //用户id
    /**
     * May be an empty string.
     */
    private String imgUrl;  //头像地址
    private int orderNum;   //订单数量
    /**
     * The sample sends 0.
     */
    private int sex;        //性别
    /**
     * A long, to fit large totals.
     */
    private long tokenNum;  //总token量
    /**
     * A count; the sample gives 1.
     */
    private int useNum;     //使用量

    /**
     * 获取地址
     * @return 地址
     */
    public String getAddr() {
        return addr;
    }

    /**
     * 获取出生
     * @return 出生
     */
    public String getBrith() {
        // Spelled like the JSON key; renaming it would stop the field from mapping.
        return brith;
    }

    /**
     * 获取收藏数量
     * @return 收藏数量
     */
    public int getColNum() {
        return colNum;
    }

    /**
     * 获取免费数量
     * @return 免费数量
     */
    public int getFreeNum() {
        return freeNum;
    }

    /**
     * 获取id
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * 获取URL
     * @return URL
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * 获取订单数量
     * @return 订单数量
     */
    public int getOrderNum() {
        return orderNum;
    }

    /**
     * 获取性别
     * @return 性别
     */
    public int getSex() {
        return sex;
    }

    /**
     * 获取token数量
     * @return token数量
     */
    public long getTokenNum() {
        return tokenNum;
    }

    /**
     * 获取使用数量
     * @return 使用数量
     */
    public int getUseNum() {
        return useNum;
    }

    /**
     * 设置地址
     * @param addr 地址
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * 设置出生
     * @param brith 出生
     */
    public void setBrith(String brith) {
        this.brith = brith;
    }

    /**
     * 设置收藏数量
     * @param colNum 收藏数量
     */
    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    /**
     * 设置免费量
     * @param freeNum 免费量
     */
    public void setFreeNum(int freeNum) {
        this.freeNum = freeNum;
    }

    /**
     * 设置ID
     * @param id ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置URL
     * @param imgUrl URL
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * 设置订单数量
     * @param orderNum 订单数量
     */
    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * 设置性别
     * @param sex 性别
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * 设置token数量
     * @param tokenNum token数量
     */
    public void setTokenNum(long tokenNum) {
        this.tokenNum = tokenNum;
    }

    /**
     * 设置使用数量
     * @param useNum 使用数量
     */
    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }
}

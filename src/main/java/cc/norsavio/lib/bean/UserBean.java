package cc.norsavio.lib.bean;

import java.util.List;

/**
 * @ClassName: UserBean
 * @Description: 用户信息
 */
public class UserBean {

    /**
     * binding : {}
     * createTime : 2021-10-31 15:51:55
     * expireTime : 0
     * id : 238260
     * info : {}
     * nickname : nick
     * sign : 547
     * source : y
     * status : 0
     * token : <TOKEN>
     * type : 3
     * unionid :
     * updateTime : 2022-01-10 15:27:56
     * vips : []
     */

    private UserBindingBean binding;        // 绑定信息
    /**
     * A formatted "yyyy-MM-dd HH:mm:ss" string, not a timestamp.
     */
    private String createTime;              // 创建时间
    /**
     * The sample sends 0; it is a long, unlike the string createTime.
     */
    private long expireTime;                // 过期时间
    /**
     * A long; sample ids such as 238260 fit in an int, but the type allows more.
     */
    private long id;                        // 用户ID
    private UserInfoBean info;              //用户信息
    private String nickname;                // 昵称
    /**
     * The meaning of this integer is not defined here; keep it as sent.
     */
    private int sign;                       // 签名
    private String source;                  // 来源渠道
    /**
     * The sample sends 0.
     */
    private int status;                     // 到期状态
    /**
     * A credential; keep it out of logs.
     */
    private String token;                   // 用户token
    /**
     * The sample uses 3.
     */
    private int type;                       // 用户类型
    /**
     * The sample sends an empty string when nothing is bound.
     */
    private String unionid;                 // 绑定unionID
    private String updateTime;              // 更新时间
    /**
     * May be empty, as in the sample, or null when the key is absent.
     */
    private List<UserVipBean> vips;         // 会员列表
    /**
     * A local flag with no counterpart in the sample response, so it reads false after parsing.
     */
    private boolean isQuit;                 // 是否登出

    /**
     * 获取绑定信息
     * @return 绑定信息
     */
    public UserBindingBean getBinding() {
        // Null when the response has no binding.
        return binding;
    }

    /**
     * 获取创建时间
     * @return 创建时间
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * 获取过期时间
     * @return 过期时间
     */
    public long getExpireTime() {
        // Returns 0 when unset.
        return expireTime;
    }

    /**
     * 获取ID
     * @return ID
     */
    public long getId() {
        return id;
    }

    /**
     * 获取用户信息
     * @return 用户信息
     */
    public UserInfoBean getInfo() {
        return info;
    }

    /**
     * 获取昵称
     * @return 昵称
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * 获取签名
     * @return 签名
     */
    public int getSign() {
        return sign;
    }

    /**
     * 获取来源渠道
     * @return 来源渠道
     */
    public String getSource() {
        return source;
    }

    /**
     * 获取过期状态
     * @return 过期状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取Token
     * @return token
     */
    public String getToken() {
        // Return value is sensitive.
        return token;
    }

    /**
     * 获取类型
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取UnionID
     * @return UnionID
     */
    public String getUnionid() {
        return unionid;
    }

    /**
     * 获取更新时间
     * @return 更新时间
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * 获取会员列表
     * @return 会员列表
     */
    public List<UserVipBean> getVips() {
        // Returns the stored list itself, not a copy.
        return vips;
    }

    /**
     * 设置绑定信息
     * @param binding 绑定信息
     */
    public void setBinding(UserBindingBean binding) {
        this.binding = binding;
    }

    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 设置过期时间
     * @param expireTime 过期时间
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 设置ID
     * @param id ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置用户信息
     * @param info 用户信息
     */
    public void setInfo(UserInfoBean info) {
        this.info = info;
    }

    /**
     * 设置昵称
     * @param nickname 昵称
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 设置签名
     * @param sign 签名
     */
    public void setSign(int sign) {
        this.sign = sign;
    }

    /**
     * 设置来源渠道
     * @param source 来源渠道
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 设置状态
     * @param status 状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置Token
     * @param token token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 设置类型
     * @param type 类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置UnionID
     * @param unionid UnionID
     */
    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    /**
     * 设置更新时间
     * @param updateTime 更新时间
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 设置会员列表
     * @param vips 会员列表
     */
    public void setVips(List<UserVipBean> vips) {
        this.vips = vips;
    }

    /**
     * 获取是否退出登录
     * @return 是否退出登录
     */
    public boolean isQuit(){
        // The is-prefixed field means a bean-based mapper may see the property as "quit".
        return isQuit;
    }

    /**
     * 设置是否退出登录
     * @param quit 是否退出登录
     */
    public void setQuit(boolean quit) {
        // Not sent by the server; set locally to mark a logout.
        isQuit = quit;
    }
}

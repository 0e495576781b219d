/*
 * Describes one document record: long ids linking it to a user, a folder and an outline, its name
 * and type, token and position counters, timestamps kept as strings, a version number and a sync
 * flag. The class only stores values and enforces no relation between them.
 */
package cc.norsavio.lib.bean;

public class DocBean {
    /**
     * The long id fields default to 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private long id;//ID
    private long userId;//用户ID
    private long folderId;//文件夹ID
    private String name;//文件名
    private String mkey;
    private String k;
    private int type;//文件类型
    private long tokens;//tokens
    /**
     * templateId is an int while the other ids are long, so values above Integer.MAX_VALUE cannot
     * be stored in it.
     */
    private int templateId;//排版样式ID
    private long outlineId;//大纲文件ID
    private long position;//文档位置
    /**
     * A plain long with no link to a real DocBean; nothing here checks that it names an existing
     * document or that position agrees with it.
     */
    private long prev;//上一个文档id
    private String description;//文档描述
    /**
     * Both times are kept as raw strings with no parsing, so sorting or comparing them by time
     * needs parsing by the caller.
     */
    private String createTime;//创建时间
    private String updateTime;//更新时间
    /**
     * Defaults to 0 and is never incremented here; it changes only through setVer.
     */
    private int ver;//版本号
    /**
     * Starts true on construction, unlike the other fields, which take Java defaults, so a new
     * DocBean counts as synced until setSync(false) is called.
     */
    private boolean isSync = true;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMkey() {
        return mkey;
    }

    public void setMkey(String mkey) {
        this.mkey = mkey;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTokens() {
        return tokens;
    }

    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public long getOutlineId() {
        return outlineId;
    }

    public void setOutlineId(long outlineId) {
        this.outlineId = outlineId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPrev() {
        return prev;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * The accessors are isSync() and setSync(), so under JavaBeans naming the property is sync,
     * not isSync.
     */
    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }
}

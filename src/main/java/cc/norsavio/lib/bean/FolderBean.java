package cc.norsavio.lib.bean;

/**
 * A folder on the server: id, name and its times ("yyyy-MM-dd HH:mm:ss"). localId is the id of
 * the matching local folder row and is never sent by the server.
 */
public class FolderBean {

    private long id;
    private String name;
    private String createTime;
    private String updateTime;
    private long localId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }
}

/*
 * Plain entity for a folder, with a parent link, times, a sort key and an owning user. All fields
 * are boxed and start as null. The full constructor leaves userId unset, so it must be assigned
 * with setUserId.
 */
package app.db;

public class NorsavioFolder {
    public Long id;
    public String name;
    /**
     * Holds another folder's id. Null is allowed, and the class does not check that the id refers
     * to an existing row.
     */
    public Long parentId;

    public Long createTime;
    public Long updateTime;
    /**
     * This field is boxed, so code that sorts folders must handle null for folders whose order was
     * never set.
     */
    public Long sortOrder;

    // Id of the NorsavioUser that owns the folder.
    public Long userId;

    public NorsavioFolder(Long id, String name, Long parentId, Long createTime,
            Long updateTime, Long sortOrder) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.sortOrder = sortOrder;
    }

    public NorsavioFolder() {
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public Long getUpdateTime() {
        return this.updateTime;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Long getSortOrder() {
        return this.sortOrder;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}

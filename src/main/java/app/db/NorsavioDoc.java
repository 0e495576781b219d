/*
 * Plain entity for a document row, with public fields, an all-fields constructor, a no-argument
 * constructor and one getter and one setter per field. Only the no-argument constructor keeps the
 * fields' initial values; the full constructor overwrites all eighteen fields, passing null
 * through unchanged.
 */
package app.db;

public class NorsavioDoc {
    public Long id;
    public String name;
    public String path;
    /**
     * This is a primitive int, so it is 0 until set and can never be null, unlike the boxed fields
     * around it.
     */
    public int state;
    public String summary;
    /**
     * These initial values apply only to objects made with the no-argument constructor. For
     * example, new NorsavioDoc with null in the starred slot leaves starred null, and unboxing it,
     * as in if (doc.getStarred()), throws NullPointerException.
     */
    public Boolean starred = false;
    public Boolean hidden = false;
    public String remark;
    public Long createTime = 0L;
    public Long modifyTime = 0L;
    public Integer version = 0;
    public Long fileSize = 0L;

    /**
     * pageCount and lastOpenTime, like cloudId and cloudVersion below, have no initial value and
     * read as null on a no-argument object until set.
     */
    public Long pageCount;
    public Long lastOpenTime;
    public Long lastPage = 0L;

    public Boolean synced = false;
    public Long cloudId;
    public Long cloudVersion;

    /**
     * Arguments are positional and do not follow field order: summary is the sixteenth argument,
     * after synced and before cloudId. The compiler catches a String swapped with a Boolean, but
     * not swaps among the consecutive Long arguments createTime and modifyTime, or fileSize,
     * pageCount, lastOpenTime and lastPage.
     */
    public NorsavioDoc(Long id, String name, String path, int state, Boolean starred,
            Boolean hidden, String remark, Long createTime, Long modifyTime,
            Integer version, Long fileSize, Long pageCount, Long lastOpenTime,
            Long lastPage, Boolean synced, String summary, Long cloudId,
            Long cloudVersion) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.state = state;
        this.starred = starred;
        this.hidden = hidden;
        this.remark = remark;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.version = version;
        this.fileSize = fileSize;
        this.pageCount = pageCount;
        this.lastOpenTime = lastOpenTime;
        this.lastPage = lastPage;
        this.synced = synced;
        this.summary = summary;
        this.cloudId = cloudId;
        this.cloudVersion = cloudVersion;
    }

    public NorsavioDoc() {
    }

    /**
     * The setters below only assign the public field; they accept null and do no validation.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * This setter takes an int, so state cannot be cleared to null.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setCloudVersion(Long cloudVersion) {
        this.cloudVersion = cloudVersion;
    }

    public void setLastOpenTime(Long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getSummary() {
        return this.summary;
    }

    public Long getLastPage() {
        return this.lastPage;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public Long getPageCount() {
        return this.pageCount;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Returns the boxed value, which is null if the full constructor or setSynced was given null.
     */
    public Boolean getSynced() {
        return this.synced;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getHidden() {
        return this.hidden;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getPath() {
        return this.path;
    }

    public Long getModifyTime() {
        return this.modifyTime;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public Boolean getStarred() {
        return this.starred;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public int getState() {
        return this.state;
    }

    public Long getCloudVersion() {
        return this.cloudVersion;
    }

    public Long getLastOpenTime() {
        return this.lastOpenTime;
    }

    public Integer getVersion() {
        return this.version;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLastPage(Long lastPage) {
        this.lastPage = lastPage;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public void setPageCount(Long pageCount) {
        this.pageCount = pageCount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

}

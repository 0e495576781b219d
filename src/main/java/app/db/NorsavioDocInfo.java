/*
 * Plain entity for document metadata tied to a folder and a document, with public fields, getters
 * and setters, and no checks. The full constructor sets only the first seven fields, so docId,
 * value and extra stay null until their setters run.
 */
package app.db;

public class NorsavioDocInfo {
    public Long id;
    public String title;
    // 类型
    public Integer type;
    // 所属 folder
    public Long folderId;
    /**
     * The times and size are boxed and have no initial value, so they read as null on a new object
     * until set.
     */
    public Long createTime;
    public Long updateTime;

    public Long size;

    // Id of the NorsavioDoc row this info belongs to.
    public Long docId;
    // History append position of the doc (setDocInfoValue).
    public Long value;
    // Order id tied to the doc (setDocInfoExtra).
    public Long extra;

    /**
     * This constructor takes no docId, value or extra. Code that needs the link to a document must
     * call setDocId after construction.
     */
    public NorsavioDocInfo(Long id, String title, Integer type, Long folderId,
            Long createTime, Long updateTime, Long size) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.folderId = folderId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.size = size;
    }

    public NorsavioDocInfo() {
    }

    public String getTitle() {
        return this.title;
    }

    public Long getSize() {
        return this.size;
    }

    public Long getUpdateTime() {
        return this.updateTime;
    }

    public Long getId() {
        return this.id;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public Long getFolderId() {
        return this.folderId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getDocId() {
        return this.docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public Long getValue() {
        return this.value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public Long getExtra() {
        return this.extra;
    }

    public void setExtra(Long extra) {
        this.extra = extra;
    }
}

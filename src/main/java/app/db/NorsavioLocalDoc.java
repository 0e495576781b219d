/*
 * Plain entity for a locally stored document with sync bookkeeping: deletion and pending-sync
 * flags, a content hash, modification and sync times, a version and a server-side id. The initial
 * values of the flags and lastModified apply only to the no-argument constructor. The full
 * constructor never sets folderId.
 */
package app.db;

public class NorsavioLocalDoc {
    public Long id;
    public String path;
    public String name;
    /**
     * This is a primitive int, so it defaults to 0 and is never null.
     */
    public int state;
    /**
     * deleted and dirty start false on a no-argument object, but take whatever the full
     * constructor or a setter passes, including null.
     */
    public Boolean deleted = false;

    // 是否需要 同步
    public Boolean dirty = false;

    public String hash;
    /**
     * lastModified starts at 0 on a no-argument object. size, syncTime, version and cloudId have
     * no initial value and stay null until set.
     */
    public Long lastModified = 0L;
    public Long size;
    public Long syncTime;

    public Long version;
    /**
     * 服务端的 docId
     */
    public Long cloudId;

    // Id of the NorsavioFolder holding the doc (0 or -1 without a folder row).
    public Long folderId;

    /**
     * The twelve arguments follow field order. lastModified, size, syncTime, version and cloudId
     * are five consecutive Long arguments, so swapping any two of them compiles and silently
     * stores values in the wrong fields.
     */
    public NorsavioLocalDoc(Long id, String path, String name, int state,
            Boolean deleted, Boolean dirty, String hash, Long lastModified,
            Long size, Long syncTime, Long version, Long cloudId) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.state = state;
        this.deleted = deleted;
        this.dirty = dirty;
        this.hash = hash;
        this.lastModified = lastModified;
        this.size = size;
        this.syncTime = syncTime;
        this.version = version;
        this.cloudId = cloudId;
    }

    public NorsavioLocalDoc() {
    }

    public Long getVersion() {
        return this.version;
    }

    public Long getSize() {
        return this.size;
    }

    public Long getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public Boolean getDirty() {
        return this.dirty;
    }

    public String getHash() {
        return this.hash;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public Long getLastModified() {
        return this.lastModified;
    }

    public int getState() {
        return this.state;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public Long getSyncTime() {
        return this.syncTime;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public void setSyncTime(Long syncTime) {
        this.syncTime = syncTime;
    }

    public Long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }
}

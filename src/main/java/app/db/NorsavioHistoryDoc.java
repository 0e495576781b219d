/*
 * Plain entity for a document history entry, holding the name, path, a count, a type, the open
 * time and the read page. count and type start at 0 only through the no-argument constructor. The
 * full constructor takes them as given and does not set docId or position.
 */
package app.db;

public class NorsavioHistoryDoc {
    public Long id;
    public String name;
    public String path;
    /**
     * These initial values are boxed. Passing null to the full constructor or to a setter replaces
     * them, and unboxing null then throws NullPointerException.
     */
    public Long count = 0L;
    public Integer type = 0;

    /**
     * These fields have no initial value and stay null until set.
     */
    public Long openTime;
    public Long readPage;

    // Id of the NorsavioDoc this version belongs to.
    public Long docId;
    // Page or append position of this version; with docId it identifies the entry.
    public Long position;

    /**
     * openTime and readPage are consecutive Long arguments, as are id and count with type between
     * them, so swapping openTime and readPage compiles without error.
     */
    public NorsavioHistoryDoc(Long id, String name, String path, Long count,
            Integer type, Long openTime, Long readPage) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.count = count;
        this.type = type;
        this.openTime = openTime;
        this.readPage = readPage;
    }

    public NorsavioHistoryDoc() {
    }

    public Long getReadPage() {
        return this.readPage;
    }

    public Long getOpenTime() {
        return this.openTime;
    }

    public Long getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public Long getCount() {
        return this.count;
    }

    public Integer getType() {
        return this.type;
    }

    public void setReadPage(Long readPage) {
        this.readPage = readPage;
    }

    public void setOpenTime(Long openTime) {
        this.openTime = openTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(Long count) {
        this.count = count;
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

    public Long getPosition() {
        return this.position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }
}

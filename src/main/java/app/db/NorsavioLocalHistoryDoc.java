/*
 * Plain entity for a local document's history entry: id, name, path, last open time and read page.
 * All fields are boxed and null until set. The constructor takes them in field order, and the
 * accessors only read or write the public fields.
 */
package app.db;

public class NorsavioLocalHistoryDoc {
    public Long id;
    public String name;
    public String path;
    public Long openTime;
    public Long readPage;

    /**
     * openTime and readPage are both Long, so passing them in swapped order compiles.
     */
    public NorsavioLocalHistoryDoc(Long id, String name, String path, Long openTime,
            Long readPage) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.openTime = openTime;
        this.readPage = readPage;
    }

    public NorsavioLocalHistoryDoc() {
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

}

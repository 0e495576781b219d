/*
 * Plain entity for a saved search keyword with a type and a time, using public fields with
 * matching getters and setters.
 */
package app.db;

public class NorsavioSearch {
    public Long id;
    public String keyword;
    /**
     * This is a primitive int, so a new object has type 0 rather than null.
     */
    public int type;

    // 创建时间
    public Long time;

    public NorsavioSearch(Long id, String keyword, int type, Long time) {
        this.id = id;
        this.keyword = keyword;
        this.type = type;
        this.time = time;
    }

    public NorsavioSearch() {
    }

    public Long getTime() {
        return this.time;
    }

    public Long getId() {
        return this.id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public int getType() {
        return this.type;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setType(int type) {
        this.type = type;
    }

}

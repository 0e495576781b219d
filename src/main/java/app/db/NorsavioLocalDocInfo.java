/*
 * Plain entity for a document's descriptive metadata (title, type, author, publisher, edition,
 * language, category, summary), tied to a docId, with an update time and an owning user id. Apart
 * from visible, which starts true on a no-argument object, every field starts as null. The full
 * constructor sets every field except userId.
 */
package app.db;

public class NorsavioLocalDocInfo {
    public Long id;
    public String title;
    public Integer type;
    /**
     * docId is boxed and not checked against any document row.
     */
    public Long docId;

    /**
     * visible is true only for objects made with the no-argument constructor. The full constructor
     * and setVisible accept null, after which getVisible returns null and unboxing it throws
     * NullPointerException.
     */
    public Boolean visible = true;
    public String author;
    public String publisher;
    public String edition;
    public String language;
    public String category;
    public String summary;

    public Long updateTime;

    // Id of the NorsavioUser the info was written for.
    public Long userId;

    /**
     * The six String arguments from author through summary are consecutive and share one type.
     * Swapping two of them compiles and stores text in the wrong field, so keep this argument
     * order when calling.
     */
    public NorsavioLocalDocInfo(Long id, String title, Integer type, Long docId,
            Boolean visible, String author, String publisher, String edition,
            String language, String category, String summary, Long updateTime) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.docId = docId;
        this.visible = visible;
        this.author = author;
        this.publisher = publisher;
        this.edition = edition;
        this.language = language;
        this.category = category;
        this.summary = summary;
        this.updateTime = updateTime;
    }

    public NorsavioLocalDocInfo() {
    }

    public String getTitle() {
        return this.title;
    }

    public Long getUpdateTime() {
        return this.updateTime;
    }

    public Long getId() {
        return this.id;
    }

    public Boolean getVisible() {
        return this.visible;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getEdition() {
        return this.edition;
    }

    public String getCategory() {
        return this.category;
    }

    public Long getDocId() {
        return this.docId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}

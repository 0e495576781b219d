/*
 * Mutable holder for one slide record: a text payload field named jsonData plus timeStamp, pos,
 * prev and ver numbers, with plain getters and setters.
 */
package cc.norsavio.slideextlib.bean;

public class SlideDataBean {
    private String jsonData;
    /**
     * These boxed Long fields start at 0L, so their getters return zero rather than null unless a
     * setter is given null.
     */
    private Long timeStamp = 0L;
    private Long pos = 0L;
    private Long prev = 0L;
    private int ver = 0;

    public String getJsonData() {
        return jsonData;
    }

    public Long getPos() {
        return pos;
    }

    public Long getPrev() {
        return prev;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public int getVer() {
        return ver;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setPos(Long pos) {
        this.pos = pos;
    }

    public void setPrev(Long prev) {
        this.prev = prev;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}

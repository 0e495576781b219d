/*
 * Mutable holder that pairs a mark string with a long timestamp and an int version.
 */
package cc.norsavio.slideextlib.bean;

public class OutlineDataBean {
    private String mark;
    /**
     * timeStamp and ver start at 0, so an untouched bean reads back zeros while mark reads null.
     */
    private long timeStamp = 0;
    private int ver = 0;

    public String getMark() {
        return mark;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getVer() {
        return ver;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}

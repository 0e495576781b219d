/*
 * Holds fourteen suffix strings: seven plain keys and seven qn-prefixed keys that mirror them one
 * to one, for example fullCover and qnFullCover. Every member is an independent getter or setter
 * with no logic, and unset values read as null.
 */
package cc.norsavio.lib.bean;

public class ImgSuffixsBean {

    /**
     * Nothing copies a plain suffix into its qn twin, so updating one leaves the other unchanged;
     * set both when both are needed.
     */
    private String fullCover;
    private String qnHalf;
    private String qnMpShare;
    /**
     * Despite its name, this is a String, not a collection; getList returns this suffix text.
     */
    private String list;
    private String qnFullCover;
    private String full;
    private String mpShare;
    private String share;
    private String half;
    private String qnList;
    private String qnShare;
    private String halfCover;
    private String qnFull;
    /**
     * Declared last, though its accessors come first in the class, so match fields to accessors by
     * name, not position.
     */
    private String qnHalfCover;

    public String getQnHalfCover() {
        return qnHalfCover;
    }

    public void setQnHalfCover(String qnHalfCover) {
        this.qnHalfCover = qnHalfCover;
    }

    public String getFullCover() {
        return fullCover;
    }

    public void setFullCover(String fullCover) {
        this.fullCover = fullCover;
    }

    public String getQnHalf() {
        return qnHalf;
    }

    public void setQnHalf(String qnHalf) {
        this.qnHalf = qnHalf;
    }

    public String getQnMpShare() {
        return qnMpShare;
    }

    public void setQnMpShare(String qnMpShare) {
        this.qnMpShare = qnMpShare;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getQnFullCover() {
        return qnFullCover;
    }

    public void setQnFullCover(String qnFullCover) {
        this.qnFullCover = qnFullCover;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getMpShare() {
        return mpShare;
    }

    public void setMpShare(String mpShare) {
        this.mpShare = mpShare;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getHalf() {
        return half;
    }

    public void setHalf(String half) {
        this.half = half;
    }

    public String getQnList() {
        return qnList;
    }

    public void setQnList(String qnList) {
        this.qnList = qnList;
    }

    public String getQnShare() {
        return qnShare;
    }

    public void setQnShare(String qnShare) {
        this.qnShare = qnShare;
    }

    public String getHalfCover() {
        return halfCover;
    }

    public void setHalfCover(String halfCover) {
        this.halfCover = halfCover;
    }

    public String getQnFull() {
        return qnFull;
    }

    public void setQnFull(String qnFull) {
        this.qnFull = qnFull;
    }

}

/*
 * Holds the item details of one order, reached through OrderBean.getInfo, as plain fields with no
 * checks or derived values.
 */
package cc.norsavio.lib.bean;

public class OrderInfoBean {
    /**
     * id is a long while exId is an int, so values above 2147483647 fit only in id.
     */
    private long id;
    private int exType;
    private int exId;
    private int buyNum;
    /**
     * Nothing here multiplies price by buyNum, so any total is the caller's job. A float keeps
     * only about seven significant digits, so 12345.67 is stored as 12345.669921875.
     */
    private float price;
    private String title;
    private String imgUrl;
    private String exImgUrl;

    public int getBuyNum() {
        return buyNum;
    }

    public int getExId() {
        return exId;
    }

    public String getExImgUrl() {
        return exImgUrl;
    }

    public int getExType() {
        return exType;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setExId(int exId) {
        this.exId = exId;
    }

    public void setExImgUrl(String exImgUrl) {
        this.exImgUrl = exImgUrl;
    }

    public void setExType(int exType) {
        this.exType = exType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

package cc.norsavio.lib.bean;

/**
 * One VIP plan: id, plan type, title, price, how long it lasts (vaildTime, seconds; about 30 years
 * or more means lifetime) and its daily use count.
 */
public class VipBean {

    private int id;
    private int type;
    private String title;
    private float price;
    private long vaildTime;
    private int num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getVaildTime() {
        return vaildTime;
    }

    public void setVaildTime(long vaildTime) {
        this.vaildTime = vaildTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

package cc.norsavio.lib.bean;

/**
 * The price to pay for using an item when no VIP or free use covers it.
 */
public class UserApplyPayBean {

    private float total;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}

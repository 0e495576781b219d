package event;

/**
 * Posted on the EventBus when an order query found the order still unpaid, so the order can be
 * queried again later: the order id, its number and the pay type it was paid with.
 */
public class OrderQueryEvent {

    private long id;
    private String no;
    private String payType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}

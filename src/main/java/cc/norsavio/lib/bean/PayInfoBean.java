/*
 * Wraps a payment response: msg, stateCode and a nested DataBean that pairs an OrderBean with a
 * PayBean. Nothing here checks that the order and the pay entry belong together.
 */
package cc.norsavio.lib.bean;

public class PayInfoBean {
    private DataBean data;
    private String msg;
    private int stateCode;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * This is a non-static inner class, so each DataBean needs an enclosing PayInfoBean instance
     * and is created as payInfo.new DataBean().
     */
    public class DataBean {
        private OrderBean order;
        private PayBean pay;


        public OrderBean getOrder() {
            return order;
        }

        public void setOrder(OrderBean order) {
            this.order = order;
        }

        public PayBean getPay() {
            return pay;
        }

        public void setPay(PayBean pay) {
            this.pay = pay;
        }
    }
}

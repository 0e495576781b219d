package cc.norsavio.customerlib.bean;

import java.util.List;

/**
 * Reply of CustomerAskService.getCustomerOnline: {stateCode, msg, data:{code, message, list:[{id, name, status}]}}.
 */
public class QiyuCustomerOnlineBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int code;
        private String message;
        private List<StaffBean> list;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<StaffBean> getList() {
            return list;
        }

        public void setList(List<StaffBean> list) {
            this.list = list;
        }
    }

    // 客服：status 1 在线
    public static class StaffBean {
        private int id;
        private String name;
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}

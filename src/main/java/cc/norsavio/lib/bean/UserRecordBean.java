package cc.norsavio.lib.bean;

/**
 * Reply to a usage record: stateCode 0 on success, the message, and the stored record.
 */
public class UserRecordBean {

    private int stateCode;
    private String msg;
    private RecordBean data;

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

    public RecordBean getData() {
        return data;
    }

    public void setData(RecordBean data) {
        this.data = data;
    }

    /**
     * The stored record; recordType is what was recorded (e.g. "tokens").
     */
    public static class RecordBean {

        private String recordType;

        public String getRecordType() {
            return recordType;
        }

        public void setRecordType(String recordType) {
            this.recordType = recordType;
        }
    }
}

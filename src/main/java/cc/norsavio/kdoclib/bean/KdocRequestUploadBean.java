/*
 * Response envelope of the upload request call, with a state code, a message and a data wrapper
 * whose single uploadinfo entry holds the put_auth upload URL.
 */
package cc.norsavio.kdoclib.bean;

public class KdocRequestUploadBean {

    private int stateCode;
    private String msg;
    private DataBean data;

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * DataBean is a non-static inner class, so an instance built with new is tied to an enclosing
     * KdocRequestUploadBean.
     */
    public class DataBean {

        private KdocUploadInfoBean uploadinfo;

        public void setUploadinfo(KdocUploadInfoBean uploadinfo) {
            this.uploadinfo = uploadinfo;
        }

        public KdocUploadInfoBean getUploadinfo() {
            return uploadinfo;
        }

    }

}

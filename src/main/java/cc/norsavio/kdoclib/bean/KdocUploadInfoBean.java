/*
 * Upload details from an upload request: put_auth holds the upload URL, while headers is typed
 * Object, so callers must check its runtime type.
 */
package cc.norsavio.kdoclib.bean;

public class KdocUploadInfoBean {
    private KdocUploadBean put_auth;
    private Object headers;

    public void setPut_auth(KdocUploadBean put_auth) {
        this.put_auth = put_auth;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

    public KdocUploadBean getPut_auth() {
        return put_auth;
    }

    public Object getHeaders() {
        return headers;
    }
}

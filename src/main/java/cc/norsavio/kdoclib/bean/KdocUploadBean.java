/*
 * Holds the upload_url string reached through put_auth in upload info.
 */
package cc.norsavio.kdoclib.bean;

public class KdocUploadBean {
    private String upload_url;

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public String getUpload_url() {
        return upload_url;
    }

}

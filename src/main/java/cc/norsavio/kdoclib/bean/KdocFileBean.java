/*
 * Describes one file as returned by the create, link and commit-upload responses. Every attribute
 * is a String, so nothing here parses or checks values. The snake_case names must match the
 * response keys under name-based mapping.
 */
package cc.norsavio.kdoclib.bean;

public class KdocFileBean {

    private String result;
    private String file_name;
    /**
     * ctime and mtime stay as raw strings; any caller needing a time value must parse them itself.
     */
    private String ctime;
    private String mtime;
    private String open_fileid;
    private String file_type;
    private String link_url;

    public void setResult(String result) {
        this.result = result;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setOpen_fileid(String open_fileid) {
        this.open_fileid = open_fileid;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getResult() {
        return result;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public String getOpen_fileid() {
        return open_fileid;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getLink_url() {
        return link_url;
    }
}

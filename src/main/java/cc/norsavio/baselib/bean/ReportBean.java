/*
 * Holds five text fields of a report (contact, contact number, description, image URLs, project)
 * with plain getters and setters that do no checks.
 */
package cc.norsavio.baselib.bean;

public class ReportBean {
    /**
     * All five fields stay null until set; imgUrls is one String rather than a list, so it holds
     * however many URLs callers encode into it.
     */
    private String contact, contactNo, desc, imgUrls, project;

    public String getContact() {
        return contact;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public String getProject() {
        return project;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setProject(String project) {
        this.project = project;
    }
}

/*
 * Holds a flat set of settings: URI and URL strings, an app id, a project name, two int values and
 * two string lists. Each member is a plain getter or setter with no validation. Unset strings and
 * lists read as null and unset ints as 0.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class KdocConfBean {

    /**
     * Fields ending in Uri sit beside ones ending in Url, including baseUrl; this class never
     * joins a Uri to baseUrl or checks that either is well formed.
     */
    private String aipptUri;
    private String appid;
    private String authorizeUrl;
    private String testingLoginUrl;
    /**
     * An int limit that reads 0 until set; nothing here requires it to be positive.
     */
    private int maxPage;
    private String linkUri;
    private String loginUri;
    private String project;
    private String reportUri;
    private String baseUrl;
    private String meetingUri;
    private String redirectUri;
    private String wxLoginUri;
    /**
     * Spelled in lower case, so the accessors are getParentid and setParentid; it is an int that
     * reads 0 when unset.
     */
    private int parentid;
    private String backUri;
    /**
     * Both lists are stored by reference and are null until set. They are not compared with each
     * other or deduplicated, so the same string can appear in both adopts and intercepts.
     */
    private List<String> adopts;
    private List<String> intercepts;

    public String getAipptUri() {
        return aipptUri;
    }

    public void setAipptUri(String aipptUri) {
        this.aipptUri = aipptUri;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public void setAuthorizeUrl(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String getTestingLoginUrl() {
        return testingLoginUrl;
    }

    public void setTestingLoginUrl(String testingLoginUrl) {
        this.testingLoginUrl = testingLoginUrl;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public String getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(String linkUri) {
        this.linkUri = linkUri;
    }

    public String getLoginUri() {
        return loginUri;
    }

    public void setLoginUri(String loginUri) {
        this.loginUri = loginUri;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getReportUri() {
        return reportUri;
    }

    public void setReportUri(String reportUri) {
        this.reportUri = reportUri;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getMeetingUri() {
        return meetingUri;
    }

    public void setMeetingUri(String meetingUri) {
        this.meetingUri = meetingUri;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getWxLoginUri() {
        return wxLoginUri;
    }

    public void setWxLoginUri(String wxLoginUri) {
        this.wxLoginUri = wxLoginUri;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getBackUri() {
        return backUri;
    }

    public void setBackUri(String backUri) {
        this.backUri = backUri;
    }

    public List<String> getAdopts() {
        return adopts;
    }

    public void setAdopts(List<String> adopts) {
        this.adopts = adopts;
    }

    public List<String> getIntercepts() {
        return intercepts;
    }

    public void setIntercepts(List<String> intercepts) {
        this.intercepts = intercepts;
    }

}

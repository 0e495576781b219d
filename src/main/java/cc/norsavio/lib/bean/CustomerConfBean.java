/*
 * Holds a flat set of string settings, mostly URLs plus an account and an id, together with a list
 * of format strings. Every member is a plain getter or setter with no validation, and unset
 * strings read as null.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class CustomerConfBean {

    private String customerUrl;
    /**
     * This baseUrl is separate from KdocConfBean's baseUrl and from the keyed URLs in
     * BaseUrlsConfBean; setting one never changes the others.
     */
    private String baseUrl;
    /**
     * An identifier string rather than a URL, although it sits among the URL fields.
     */
    private String wxCorpId;
    private String qyUrl;
    /**
     * The lowercase l in logo carries into getCustomerlogoUrl and setCustomerlogoUrl, so callers
     * must use this exact spelling.
     */
    private String customerlogoUrl;
    private String cmsgUrl;
    /**
     * A plain account string kept next to wxAccountQrcodeUrl; the two are set separately, and
     * nothing here keeps them consistent.
     */
    private String wxAccount;
    private String wxSchemaUrl;
    private String wxCustomerUrl;
    private String wxAccountQrcodeUrl;
    /**
     * setDownFormats keeps the caller's list reference, so later edits to that list show through
     * getDownFormats. The field is null until set, and duplicates are not filtered.
     */
    private List<String> downFormats;

    public String getCustomerUrl() {
        return customerUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public void setWxCorpId(String wxCorpId) {
        this.wxCorpId = wxCorpId;
    }

    public String getQyUrl() {
        return qyUrl;
    }

    public void setQyUrl(String qyUrl) {
        this.qyUrl = qyUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    public void setCustomerlogoUrl(String customerlogoUrl) {
        this.customerlogoUrl = customerlogoUrl;
    }

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public void setCmsgUrl(String cmsgUrl) {
        this.cmsgUrl = cmsgUrl;
    }

    public String getWxAccount() {
        return wxAccount;
    }

    public void setWxAccount(String wxAccount) {
        this.wxAccount = wxAccount;
    }

    public String getWxSchemaUrl() {
        return wxSchemaUrl;
    }

    public void setWxSchemaUrl(String wxSchemaUrl) {
        this.wxSchemaUrl = wxSchemaUrl;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
    }

    public void setWxCustomerUrl(String wxCustomerUrl) {
        this.wxCustomerUrl = wxCustomerUrl;
    }

    public String getWxAccountQrcodeUrl() {
        return wxAccountQrcodeUrl;
    }

    public void setWxAccountQrcodeUrl(String wxAccountQrcodeUrl) {
        this.wxAccountQrcodeUrl = wxAccountQrcodeUrl;
    }

    public List<String> getDownFormats() {
        return downFormats;
    }

    public void setDownFormats(List<String> downFormats) {
        this.downFormats = downFormats;
    }
}

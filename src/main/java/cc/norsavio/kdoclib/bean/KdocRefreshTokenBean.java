/*
 * Response envelope of the token refresh call: a numeric state code, a text field named mg and an
 * AccessTokenBean payload, set by setters and returned unchanged.
 */
package cc.norsavio.kdoclib.bean;

public class KdocRefreshTokenBean {
    private int stateCode;
    private String mg;
    private AccessTokenBean data;

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setMg(String mg) {
        this.mg = mg;
    }

    public void setData(AccessTokenBean data) {
        this.data = data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getMg() {
        return mg;
    }

    public AccessTokenBean getData() {
        return data;
    }
}

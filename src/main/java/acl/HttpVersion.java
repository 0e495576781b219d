/*
 * Enumerates two HTTP protocol versions, each carrying a text value that fromValue matches back to
 * its constant.
 */
package acl;

/**
 * 访问对象HTTP特征
 */
public enum HttpVersion {

    /**
     * 使用HTTP1.1版本
     */
    HTTP1_1("http1.1"),

    /**
     * 使用HTTP2.0版本
     */
    HTTP2_0("http2.0");

    public String value;

    private HttpVersion(String value) {
        this.value = value;
    }

    public static HttpVersion fromValue(String value) {
        for (HttpVersion enumEntry : HttpVersion.values()) {
            if (enumEntry.value.equals(value)) {
                return enumEntry;
            }
        }

        // No match, including null input, falls back to HTTP1_1 instead of throwing.
        return HTTP1_1;
    }

    public String getValue() {
        return this.value;
    }
}

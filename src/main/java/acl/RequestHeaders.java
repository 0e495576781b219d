/*
 * Makes header lookups case-insensitive by creating the inherited headers map as a
 * case-insensitive TreeMap when still null.
 */
package acl;

import java.util.Map;
import java.util.TreeMap;

public class RequestHeaders extends http.HeaderContainer {

    @Override
    public Map<String, Object> getHeaders() {
        if (headers == null) {
            headers = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        }
        return headers;
    }

}

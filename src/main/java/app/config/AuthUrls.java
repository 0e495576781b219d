/*
 * Holds two static lists, filled once when the class loads, of authorization host-and-path
 * fragments and bare domain names; their contents stay mutable.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public class AuthUrls {
    public final static List<String> authorizeUrls = new ArrayList<>();
    public final static List<String> domains = new ArrayList<>();

    static {
        // Entries carry no scheme, and the last one is a bare host with no path.
        authorizeUrls.add("openapi.wps.cn/oauthapi/v2/authorize");
        authorizeUrls.add("openapi.wps.cn/oauthapi/v2/authorizeapp");
        authorizeUrls.add("openapi.wps.cn/view/person/authorize");
        authorizeUrls.add("account.wps.cn");

        domains.add("kdocs.cn");
        domains.add("wps.cn");
    }
}

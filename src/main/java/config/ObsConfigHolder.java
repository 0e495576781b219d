package config;

import java.util.Map;

/**
 * Optional override of the storage-token request: when config is set with a URL, the obslib
 * token fetchers call that URL with its params and headers instead of the default token path.
 */
public class ObsConfigHolder {

    public static RequestConfig config;

    public static class RequestConfig {
        private String url;
        private Map<String, String> params;
        private Map<String, String> headers;

        public String getUrl() {
            return url;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }
}

/*
 * Stand-in helper for the replacement backend (no real counterpart): wraps one HTTP exchange of
 * com.sun.net.httpserver with the parsing and reply helpers the handlers share.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Ex {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpExchange x;
    final String method;
    final String host;
    final String path;      // decoded path, always starting with "/"
    final String rawQuery;  // may be null
    final Map<String, String> q;
    final boolean https;
    private byte[] body;
    private boolean sent;

    Ex(HttpExchange x, boolean https) {
        this.x = x;
        this.https = https;
        this.method = x.getRequestMethod().toUpperCase();
        String h = x.getRequestHeaders().getFirst("Host");
        if (h == null) h = "";
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        this.host = h.toLowerCase();
        this.path = x.getRequestURI().getPath() == null ? "/" : x.getRequestURI().getPath();
        this.rawQuery = x.getRequestURI().getRawQuery();
        this.q = parseForm(rawQuery);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(dec(k), dec(v));
        }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String header(String name) {
        return x.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        String v = q.get(name);
        return v == null ? "" : v.trim();
    }

    long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = x.getRequestBody()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
                body = bo.toByteArray();
            }
        }
        return body;
    }

    String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** Query parameters merged with a form-encoded body (body wins). */
    Map<String, String> form() throws IOException {
        Map<String, String> m = new LinkedHashMap<>(q);
        String ct = header("Content-Type");
        if (ct != null && ct.toLowerCase().contains("x-www-form-urlencoded")) m.putAll(parseForm(bodyText()));
        return m;
    }

    void setHeader(String k, String v) {
        if (k.startsWith("x-oss-")) {
            ossHeader(k, v);
            return;
        }
        x.getResponseHeaders().set(k, v);
    }

    /**
     * OSS sends its "x-oss-*" names in lower case and the OSS SDK looks them up only so; the JDK
     * server would send "X-oss-*", so the name goes into the header table as written.
     */
    @SuppressWarnings("unchecked")
    private void ossHeader(String k, String v) {
        com.sun.net.httpserver.Headers h = x.getResponseHeaders();
        h.remove(k);
        try {
            java.lang.reflect.Field f = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            java.lang.reflect.Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
            ((Map<String, java.util.List<String>>) u.getObject(h, u.objectFieldOffset(f))).put(k, new java.util.ArrayList<>(java.util.Collections.singletonList(v)));
        } catch (ReflectiveOperationException e) {
            h.set(k, v);
        }
    }

    void json(Object o) throws IOException {
        send(200, "application/json;charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] data) throws IOException {
        if (sent) return;
        sent = true;
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        boolean noBody = "HEAD".equals(method) || code == 204 || code == 304;
        if (noBody) {
            if (data != null && data.length > 0 && code != 204)
                x.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            x.sendResponseHeaders(code, -1);
        } else {
            x.sendResponseHeaders(code, data == null || data.length == 0 ? -1 : data.length);
            if (data != null && data.length > 0) {
                try (OutputStream out = x.getResponseBody()) {
                    out.write(data);
                }
            }
        }
        x.close();
    }

    void text(int code, String type, String s) throws IOException {
        send(code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    boolean sent() {
        return sent;
    }

    void markSent() {
        sent = true;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

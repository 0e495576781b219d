/*
 * Stand-in for: the storage token service (cc.norsavio.obslib.api.ObsAskService.getToken on
 * api.storage.example), Huawei OBS (as esdk-obs-android speaks it) and Aliyun OSS object storage
 * (S3-style REST: PUT, copy, POST ?append&position=, ranged GET, HEAD, DELETE, POST ?delete;
 * virtual-host "<bucket>.obs.storage.example" / "<bucket>.oss.storage.example" or path style on
 * the endpoint host), and the public read hosts of the buckets (data.storage.example ...).
 * Temporary credentials are issued by the token service, encrypted with the protocol's storage
 * key (see Proto), and checked on every object call (access key, security token, expiry).
 * Objects are kept on disk under <stubs.store>/objects/<bucket>/.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Ex.map;

final class StorageHandler {
    static final class Cred {
        final String ak, sk, sts, platform;
        final long expire;

        Cred(String platform, long expire) {
            this.platform = platform;
            this.expire = expire;
            ak = (platform.equals("huawei") ? "HW" : "LTAI") + Proto.randomHex(8).toUpperCase();
            sk = Proto.randomHex(20);
            sts = Proto.randomHex(32);
        }
    }

    private final StubServer server;
    private final Path root;
    private final Map<String, Cred> creds = new ConcurrentHashMap<>();
    private final Object lock = new Object();

    StorageHandler(StubServer server) throws IOException {
        this.server = server;
        root = server.storeDir.resolve("objects");
        Files.createDirectories(root);
    }

    private JsonObject conf() {
        return server.api.readData("storage.json").getAsJsonObject();
    }

    private String obsHost() {
        return conf().getAsJsonObject("endpoints").get("obs").getAsString();
    }

    private String ossHost() {
        return conf().getAsJsonObject("endpoints").get("oss").getAsString();
    }

    boolean handle(Ex ex) throws Exception {
        String h = ex.host;
        JsonObject conf = conf();
        if (h.equals(conf.get("tokenHost").getAsString())) {
            tokens(ex);
            return true;
        }
        String obs = obsHost(), oss = ossHost();
        for (Map.Entry<String, JsonElement> b : conf.getAsJsonObject("buckets").entrySet()) {
            String bucket = b.getKey();
            if (h.equals(bucket + "." + obs) || h.equals(bucket + "." + oss)) {
                objectApi(ex, bucket, ex.path.substring(1), h.endsWith(oss));
                return true;
            }
            String base = b.getValue().getAsJsonObject().get("baseUrl").getAsString();
            if (h.equals(hostOf(base))) {
                publicRead(ex, bucket);
                return true;
            }
        }
        if (h.equals(obs) || h.equals(oss)) {
            String p = ex.path.substring(1);
            int slash = p.indexOf('/');
            String bucket = slash < 0 ? p : p.substring(0, slash);
            if (!conf.getAsJsonObject("buckets").has(bucket)) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.", h.equals(oss));
                return true;
            }
            objectApi(ex, bucket, slash < 0 ? "" : p.substring(slash + 1), h.equals(oss));
            return true;
        }
        return false;
    }

    static String hostOf(String url) {
        String s = url.replaceFirst("^[a-z]+://", "");
        int i = s.indexOf('/');
        return (i < 0 ? s : s.substring(0, i)).toLowerCase();
    }

    // ------------------------------------------------------------------ token service

    private void tokens(Ex ex) throws Exception {
        Matcher m = Pattern.compile("/config/v1/obs/([^/]+)/([^/]+)/tokens").matcher(ex.path);
        if (!m.matches()) {
            ex.json(ApiHandlers.fail(40004, "no such endpoint"));
            return;
        }
        String ts = ex.header("timestamp");
        if (ts == null || !Proto.same(ex.header("state"), Proto.objState(ts.trim()))) {
            ex.json(ApiHandlers.fail(40003, "请求签名校验失败"));
            return;
        }
        String platform = m.group(1);
        JsonObject conf = conf();
        JsonObject names = conf.getAsJsonObject(platform);
        if (names == null) {
            ex.json(ApiHandlers.fail(40001, "不支持的平台"));
            return;
        }
        long expire = ApiHandlers.now() + conf.get("expireSeconds").getAsLong();
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : ex.param("buckets").split(",")) {
            name = name.trim();
            JsonElement spec = names.get(name);
            if (spec == null) continue;
            Cred c = new Cred(platform, expire);
            creds.put(c.ak, c);
            Object token = platform.equals("huawei") ? huaweiToken(c, spec.getAsJsonObject(), ex.param("iam").equals("1") || ex.param("iam").equals("2"))
                    : aliyunToken(c, spec.getAsString(), conf);
            data.put(name, Proto.obsEncrypt(Ex.GSON.toJson(token)));
        }
        ex.json(map("stateCode", 0, "msg", "success", "data", data));
    }

    private Map<String, Object> huaweiToken(Cred c, JsonObject entries, boolean iam) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("credential", map("access", c.ak, "secret", c.sk, "securitytoken", c.sts, "expiration", c.expire,
                "expires_at", isoTime(c.expire)));
        t.put("endpoint", "https://" + obsHost());
        for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
            String bucket = e.getValue().getAsString();
            t.put(e.getKey(), map("bucket", bucket, "baseUrl", baseUrl(bucket)));
        }
        if (iam) {
            t.put("token", Proto.randomHex(32));
            t.put("projectId", Proto.randomHex(16));
            t.put("iamBaseUrl", "https://" + conf().get("tokenHost").getAsString() + "/iam/");
            t.put("moderationBaseUrl", "https://" + conf().get("tokenHost").getAsString() + "/moderation/");
        }
        t.put("expireIn", (int) (c.expire - ApiHandlers.now()));
        t.put("expiration", c.expire);
        return t;
    }

    /**
     * The OSS SDK puts the bucket into the host only for Aliyun's own endpoint names; any other
     * endpoint counts as a bucket's own domain (CNAME) and gets no bucket at all, so each token
     * names its bucket's host "<bucket>.oss.storage.example" as its endpoint.
     */
    private Map<String, Object> aliyunToken(Cred c, String bucket, JsonObject conf) {
        return map("accessKeyId", c.ak, "accessKeySecret", c.sk, "securityToken", c.sts, "expiration", c.expire,
                "tempExpireIn", conf.get("presignSeconds").getAsInt(), "endpoint", "https://" + bucket + "." + ossHost(), "bucket", bucket,
                "baseUrl", baseUrl(bucket));
    }

    private String baseUrl(String bucket) {
        return conf().getAsJsonObject("buckets").getAsJsonObject(bucket).get("baseUrl").getAsString();
    }

    private static String isoTime(long sec) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(sec * 1000));
    }

    // ------------------------------------------------------------------ objects on disk

    private Path file(String bucket, String key) {
        return root.resolve(bucket).resolve(Proto.sha256Hex(key));
    }

    private Path meta(String bucket, String key) {
        return root.resolve(bucket).resolve(Proto.sha256Hex(key) + ".meta");
    }

    private JsonObject readMeta(String bucket, String key) throws IOException {
        Path m = meta(bucket, key);
        if (!Files.exists(m) || !Files.exists(file(bucket, key))) return null;
        return Ex.GSON.fromJson(new String(Files.readAllBytes(m), StandardCharsets.UTF_8), JsonObject.class);
    }

    private JsonObject write(String bucket, String key, byte[] data, String contentType, boolean appendable) throws IOException {
        Files.createDirectories(root.resolve(bucket));
        Files.write(file(bucket, key), data);
        JsonObject m = new JsonObject();
        m.addProperty("key", key);
        m.addProperty("contentType", contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType);
        m.addProperty("etag", Proto.digestHex("MD5", data));
        m.addProperty("lastModified", System.currentTimeMillis());
        m.addProperty("appendable", appendable);
        m.addProperty("size", data.length);
        Files.write(meta(bucket, key), Ex.GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
        return m;
    }

    private boolean delete(String bucket, String key) throws IOException {
        boolean existed = Files.deleteIfExists(file(bucket, key));
        Files.deleteIfExists(meta(bucket, key));
        return existed;
    }

    /** Reads an object, for other stand-ins (e.g. kdoc or web handlers); null when absent. */
    byte[] read(String bucket, String key) throws IOException {
        return readMeta(bucket, key) == null ? null : Files.readAllBytes(file(bucket, key));
    }

    // ------------------------------------------------------------------ REST API

    private void objectApi(Ex ex, String bucket, String key, boolean oss) throws Exception {
        String p = oss ? "x-oss-" : "x-obs-";
        ex.setHeader(p + "request-id", Proto.randomHex(12).toUpperCase());
        if (key.isEmpty() && ex.q.containsKey("apiversion")) {
            ex.setHeader("x-obs-api", "3.0");
            ex.send(200, "application/xml", new byte[0]);
            return;
        }
        String authErr = checkAuth(ex);
        if (authErr != null) {
            error(ex, 403, authErr, "The credential of this request is not valid.", oss);
            return;
        }
        String m = ex.method;
        synchronized (lock) {
            if (m.equals("POST") && ex.q.containsKey("delete") && key.isEmpty()) deleteMulti(ex, bucket, oss);
            else if (key.isEmpty()) error(ex, 405, "MethodNotAllowed", "Bucket operations are not supported here.", oss);
            else if (m.equals("POST") && ex.q.containsKey("append")) append(ex, bucket, key, oss);
            else if (m.equals("PUT") && (ex.header(p + "copy-source") != null || ex.header("x-amz-copy-source") != null)) copy(ex, bucket, key, oss);
            else if (m.equals("PUT")) put(ex, bucket, key, oss);
            else if (m.equals("GET") || m.equals("HEAD")) get(ex, bucket, key, oss);
            else if (m.equals("DELETE")) {
                delete(bucket, key);
                ex.send(204, null, null);
            } else error(ex, 405, "MethodNotAllowed", "Unsupported method.", oss);
        }
    }

    /** Returns an error code when the request's credential is not one the token service issued. */
    private String checkAuth(Ex ex) {
        String ak = null, sts = null;
        String auth = ex.header("Authorization");
        if (auth != null) {
            Matcher am = Pattern.compile("^(OBS|AWS|OSS)\\s+([^:]+):.+").matcher(auth.trim());
            if (am.matches()) ak = am.group(2);
        }
        if (ak == null) ak = ex.q.containsKey("OSSAccessKeyId") ? ex.q.get("OSSAccessKeyId") : ex.q.get("AccessKeyId");
        for (String h : new String[]{"x-obs-security-token", "x-amz-security-token", "x-oss-security-token"})
            if (sts == null) sts = ex.header(h);
        if (sts == null) sts = ex.q.containsKey("security-token") ? ex.q.get("security-token") : ex.q.get("x-obs-security-token");
        if (ak == null) return "AccessDenied";
        Cred c = creds.get(ak);
        if (c == null) return "InvalidAccessKeyId";
        if (!c.sts.equals(sts)) return "InvalidSecurityToken";
        if (c.expire < ApiHandlers.now()) return c.platform.equals("aliyun") ? "SecurityTokenExpired" : "InvalidAccessKeyId";
        return null;
    }

    private void objectHeaders(Ex ex, JsonObject meta, byte[] data, boolean oss) {
        ex.setHeader("ETag", "\"" + meta.get("etag").getAsString() + "\"");
        ex.setHeader("Last-Modified", httpDate(meta.get("lastModified").getAsLong()));
        ex.setHeader(oss ? "x-oss-object-type" : "x-obs-object-type", meta.get("appendable").getAsBoolean() ? "Appendable" : "Normal");
        if (meta.get("appendable").getAsBoolean())
            ex.setHeader(oss ? "x-oss-next-append-position" : "x-obs-next-append-position", String.valueOf(data.length));
        if (oss) ex.setHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        ex.setHeader("Accept-Ranges", "bytes");
    }

    private void put(Ex ex, String bucket, String key, boolean oss) throws Exception {
        byte[] data = ex.body();
        String md5 = ex.header("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("MD5").digest(data)))) {
            error(ex, 400, "InvalidDigest", "The Content-MD5 you specified did not match what we received.", oss);
            return;
        }
        JsonObject m = write(bucket, key, data, ex.header("Content-Type"), false);
        objectHeaders(ex, m, data, oss);
        ex.send(200, null, new byte[0]);
    }

    private void append(Ex ex, String bucket, String key, boolean oss) throws Exception {
        long position = ex.longParam("position", -1);
        JsonObject meta = readMeta(bucket, key);
        byte[] old = meta == null ? new byte[0] : Files.readAllBytes(file(bucket, key));
        String next = oss ? "x-oss-next-append-position" : "x-obs-next-append-position";
        if (meta != null && !meta.get("appendable").getAsBoolean()) {
            error(ex, 409, "ObjectNotAppendable", "The object is not appendable.", oss);
            return;
        }
        if (position != old.length) {
            ex.setHeader(next, String.valueOf(old.length));
            error(ex, 409, "PositionNotEqualToLength", "Position is not equal to the length of the object.", oss);
            return;
        }
        byte[] add = ex.body();
        byte[] all = new byte[old.length + add.length];
        System.arraycopy(old, 0, all, 0, old.length);
        System.arraycopy(add, 0, all, old.length, add.length);
        String ct = meta == null ? ex.header("Content-Type") : meta.get("contentType").getAsString();
        JsonObject m = write(bucket, key, all, ct, true);
        objectHeaders(ex, m, all, oss);
        ex.send(200, null, new byte[0]);
    }

    private void copy(Ex ex, String bucket, String key, boolean oss) throws Exception {
        String src = ex.header(oss ? "x-oss-copy-source" : "x-obs-copy-source");
        if (src == null) src = ex.header("x-amz-copy-source");
        src = Ex.dec(src.replace("+", "%2B"));
        if (src.startsWith("/")) src = src.substring(1);
        int slash = src.indexOf('/');
        String sb = slash < 0 ? src : src.substring(0, slash), sk = slash < 0 ? "" : src.substring(slash + 1);
        JsonObject sm = conf().getAsJsonObject("buckets").has(sb) ? readMeta(sb, sk) : null;
        if (sm == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.", oss);
            return;
        }
        byte[] data = Files.readAllBytes(file(sb, sk));
        String ct = ex.header("Content-Type") != null && "REPLACE".equalsIgnoreCase(ex.header(oss ? "x-oss-metadata-directive" : "x-obs-metadata-directive"))
                ? ex.header("Content-Type") : sm.get("contentType").getAsString();
        JsonObject m = write(bucket, key, data, ct, false);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CopyObjectResult><LastModified>"
                + isoTime(m.get("lastModified").getAsLong() / 1000) + "</LastModified><ETag>\"" + m.get("etag").getAsString()
                + "\"</ETag></CopyObjectResult>";
        ex.setHeader("ETag", "\"" + m.get("etag").getAsString() + "\"");
        ex.text(200, "application/xml", xml);
    }

    private void get(Ex ex, String bucket, String key, boolean oss) throws Exception {
        JsonObject meta = readMeta(bucket, key);
        if (meta == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.", oss);
            return;
        }
        byte[] data = Files.readAllBytes(file(bucket, key));
        objectHeaders(ex, meta, data, oss);
        String ct = meta.get("contentType").getAsString();
        String range = ex.header("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).split("-", -1);
            long start, end;
            if (r[0].isEmpty()) {
                long n = Long.parseLong(r[1]);
                start = Math.max(0, data.length - n);
                end = data.length - 1;
            } else {
                start = Long.parseLong(r[0]);
                end = r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
            }
            if (start >= data.length || start > end) {
                ex.setHeader("Content-Range", "bytes */" + data.length);
                error(ex, 416, "InvalidRange", "The requested range is not satisfiable.", oss);
                return;
            }
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            ex.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            ex.send(206, ct, part);
            return;
        }
        ex.send(200, ct, data);
    }

    private void deleteMulti(Ex ex, String bucket, boolean oss) throws Exception {
        String xml = ex.bodyText();
        boolean quiet = Pattern.compile("<Quiet>\\s*true\\s*</Quiet>", Pattern.CASE_INSENSITIVE).matcher(xml).find();
        Matcher km = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL).matcher(xml);
        List<String> keys = new ArrayList<>();
        while (km.find()) keys.add(unxml(km.group(1)));
        if (keys.isEmpty()) {
            error(ex, 400, "MalformedXML", "The XML you provided was not well-formed.", oss);
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeleteResult>");
        for (String k : keys) {
            delete(bucket, k);
            if (!quiet) sb.append("<Deleted><Key>").append(Ex.html(k)).append("</Key></Deleted>");
        }
        sb.append("</DeleteResult>");
        ex.text(200, "application/xml", sb.toString());
    }

    private void publicRead(Ex ex, String bucket) throws Exception {
        if (!ex.method.equals("GET") && !ex.method.equals("HEAD")) {
            error(ex, 403, "AccessDenied", "Public hosts are read-only.", false);
            return;
        }
        String key = ex.path.startsWith("/") ? ex.path.substring(1) : ex.path;
        synchronized (lock) {
            get(ex, bucket, key, false);
        }
    }

    private static String unxml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private void error(Ex ex, int status, String code, String message, boolean oss) throws IOException {
        // OSS names the error in the x-oss-ec header too (a HEAD reply has no body to read the code from)
        String ec = code.equals("NoSuchKey") ? "0026-00000001" : code.equals("NoSuchBucket") ? "0015-00000101"
                : code.equals("PositionNotEqualToLength") ? "0026-00000016" : "0000-00000000";
        ex.setHeader(oss ? "x-oss-ec" : "x-obs-error-code", oss ? ec : code);
        if (!oss) ex.setHeader("x-obs-error-message", message);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + Ex.html(message)
                + "</Message><RequestId>" + Proto.randomHex(12).toUpperCase() + "</RequestId><HostId>" + ex.host + "</HostId>"
                + (oss ? "<EC>" + ec + "</EC>" : "") + "</Error>";
        ex.text(status, "application/xml", xml);
    }

    static String httpDate(long ms) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(new java.util.Date(ms));
    }

    /** CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma (reflected, init and xorout all ones). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= (b & 0xff);
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }
}

/*
 * Stand-in for: the WPS / kdoc open platform as the app reaches it (cc.norsavio.kdoclib.api.ApiKdocService
 * on api.kdoc.example, plus the authorize page, the upload target, the download URL and the editor
 * link page on open.kdoc.example / api.kdoc.example). Authorization codes come from the authorize
 * page and are exchanged once for an access token; files live per account (openid), their bytes on
 * disk under <stubs.store>/kdoc/. The editor page (the link) shows the stored file's text in a box to
 * edit (an .xlsx's first sheet as rows of tab-separated cells; read-only for kinds the save can't
 * write), a 插入图片 file input whose picture shows below the box (the save keeps the text only), and
 * links to the addresses project.json's kdoc keywords find (back, login, AI PPT); it tells
 * kdoc.html the file's id on load and status 6 on the first change, answers its save by POSTing the
 * text to the link, which writes it as a .docx or .xlsx with ApiHandlers.officeFile (its lines as
 * paragraphs or as the rows of a sheet keeping its name, cells split at tabs; other kinds stay
 * unchanged: "nochange"),
 * and its export requests with <link>/export.pdf and <link>/export/<n>.jpg, made from the stored
 * file's text when fetched. Requests to api.kdoc.example must carry
 * state = getSafeConfigState(timestamp) (the header BaseKdocActivity's interceptor adds).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Ex.map;

final class KdocHandler {
    static final class Token {
        String access, refresh, openid, appid;
        long expire;
    }

    static final class KFile {
        String id, name, parent, openid, sha1 = "";
        long ctime = ApiHandlers.now(), mtime = ApiHandlers.now(), size;
    }

    static final class Upload {
        String ticket, openid, name, parent, sha1, etag;
        long size;
        boolean received;
    }

    private final Path dir;
    private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // code -> {appid, openid}
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, KFile> files = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    KdocHandler(StubServer server) throws Exception {
        dir = server.storeDir.resolve("kdoc");
        Files.createDirectories(dir);
    }

    void handle(Ex ex) throws Exception {
        String p = ex.path;
        if (p.equals("/oauth/authorize")) {
            authorizePage(ex);
            return;
        }
        Matcher export = Pattern.compile("/office/([^/]+)/export(?:\\.pdf|/(\\d+)\\.jpg)").matcher(p);
        if (export.matches()) {
            export(ex, export.group(1), export.group(2));
            return;
        }
        if (p.startsWith("/office/")) {
            officePage(ex, p.substring(8));
            return;
        }
        if (p.startsWith("/kdoc/upload/")) {
            upload(ex, p.substring(13));
            return;
        }
        if (p.startsWith("/kdoc/download/")) {
            download(ex, p.substring(15));
            return;
        }
        Matcher m = Pattern.compile("/conf/v1/kdoc/([^/]+)/(.+)").matcher(p);
        if (!m.matches()) {
            ex.json(ApiHandlers.fail(40004, "no such endpoint"));
            return;
        }
        String ts = ex.header("timestamp");
        if (ts == null || !Proto.same(ex.header("state"), Proto.safeState(ts.trim()))) {
            ex.json(ApiHandlers.fail(40003, "请求签名校验失败"));
            return;
        }
        String op = m.group(2);
        if (op.equals("token")) {
            String[] c = codes.remove(ex.param("code"));
            ex.json(c == null ? ApiHandlers.fail(40002, "授权码无效或已使用") : ApiHandlers.ok(tokenJson(newToken(c[0], c[1]))));
            return;
        }
        if (op.equals("refresh/token")) {
            Token old = null;
            for (Token t : tokens.values()) if (t.refresh.equals(ex.param("refresh_token"))) old = t;
            if (old == null) {
                ex.json(map("stateCode", 40002, "mg", "refresh_token 无效"));
                return;
            }
            tokens.remove(old.access);
            ex.json(map("stateCode", 0, "mg", "success", "data", tokenJson(newToken(old.appid, old.openid))));
            return;
        }
        Token t = tokens.get(ex.param("access_token"));
        if (t == null || t.expire < ApiHandlers.now()) {
            ex.json(ApiHandlers.fail(40001, "access_token 无效或已过期"));
            return;
        }
        switch (op) {
            case "file/create": ex.json(createFile(t, ex.param("file_name"), ex.param("open_parentid"), ex.param("add_name_index").equals("true"))); return;
            case "file/upload/request": ex.json(requestUpload(ex, t)); return;
            case "file/upload/commit": ex.json(commitUpload(ex, t)); return;
            case "file/link": {
                KFile f = own(t, ex.param("open_fileid"));
                if (f == null) { ex.json(ApiHandlers.fail(40004, "文件不存在")); return; }
                Map<String, Object> j = fileJson(f);
                j.put("link_url", "https://open.kdoc.example/office/" + f.id + "?permission=" + ex.param("permission"));
                ex.json(ApiHandlers.ok(j));
                return;
            }
            case "file/download/url": {
                KFile f = own(t, ex.param("open_fileid"));
                if (f == null) { ex.json(ApiHandlers.fail(40004, "文件不存在")); return; }
                String sig = Proto.sha256Hex(f.id + ":" + t.access).substring(0, 32);
                ex.json(ApiHandlers.ok(map("url", "https://api.kdoc.example/kdoc/download/" + f.id + "?sig=" + sig + "&name=" + java.net.URLEncoder.encode(f.name, StandardCharsets.UTF_8))));
                return;
            }
            default:
                ex.json(ApiHandlers.fail(40004, "no such endpoint"));
        }
    }

    private Token newToken(String appid, String openid) {
        Token t = new Token();
        t.access = Proto.randomHex(20);
        t.refresh = Proto.randomHex(20);
        t.openid = openid;
        t.appid = appid;
        t.expire = ApiHandlers.now() + 7200;
        tokens.put(t.access, t);
        return t;
    }

    private static Map<String, Object> tokenJson(Token t) {
        return map("access_token", t.access, "expires_in", t.expire - ApiHandlers.now(), "stamptime", ApiHandlers.now(),
                "appid", t.appid, "openid", t.openid, "refresh_token", t.refresh);
    }

    private KFile own(Token t, String id) {
        KFile f = files.get(id);
        return f != null && f.openid.equals(t.openid) ? f : null;
    }

    private static String ext(KFile f) {
        return f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.') + 1).toLowerCase() : "";
    }

    /** The kinds the save can write (the page's box is read-only for the others). */
    private static boolean writable(KFile f) {
        return ext(f).matches("docx|xlsx");
    }

    private Map<String, Object> fileJson(KFile f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "ok");
        m.put("file_name", f.name);
        m.put("ctime", String.valueOf(f.ctime));
        m.put("mtime", String.valueOf(f.mtime));
        m.put("open_fileid", f.id);
        m.put("file_type", ext(f));
        m.put("link_url", "https://open.kdoc.example/office/" + f.id);
        return m;
    }

    private String freeName(String openid, String parent, String name, boolean index) {
        if (!index) return name;
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String n = name;
        for (int i = 1; ; i++) {
            boolean taken = false;
            for (KFile f : files.values()) taken |= f.openid.equals(openid) && f.parent.equals(parent) && f.name.equals(n);
            if (!taken) return n;
            n = base + "(" + i + ")" + ext;
        }
    }

    private Map<String, Object> createFile(Token t, String name, String parent, boolean index) throws Exception {
        if (name.isEmpty()) return ApiHandlers.fail(40001, "缺少文件名");
        KFile f = new KFile();
        f.id = Proto.randomHex(10);
        f.openid = t.openid;
        f.parent = parent;
        f.name = freeName(t.openid, parent, name, index);
        Files.write(dir.resolve(f.id), new byte[0]);
        files.put(f.id, f);
        return ApiHandlers.ok(fileJson(f));
    }

    private Map<String, Object> requestUpload(Ex ex, Token t) {
        if (ex.param("name").isEmpty() || ex.param("sha1").isEmpty()) return ApiHandlers.fail(40001, "缺少文件信息");
        Upload u = new Upload();
        u.ticket = Proto.randomHex(16);
        u.openid = t.openid;
        u.name = ex.param("name");
        u.parent = ex.param("open_parentid");
        u.sha1 = ex.param("sha1").toLowerCase();
        u.size = ex.longParam("size", -1);
        uploads.put(u.ticket, u);
        Map<String, Object> info = map("put_auth", map("upload_url", "https://api.kdoc.example/kdoc/upload/" + u.ticket),
                "headers", map("Content-Type", "application/octet-stream", "X-Upload-Ticket", u.ticket));
        return ApiHandlers.ok(map("uploadinfo", info));
    }

    private void upload(Ex ex, String ticket) throws Exception {
        Upload u = uploads.get(ticket);
        if (u == null || !(ex.method.equals("PUT") || ex.method.equals("POST"))) {
            ex.text(404, "application/json", "{\"result\":\"error\",\"msg\":\"unknown upload ticket\"}");
            return;
        }
        byte[] data = ex.body();
        String sha1 = Proto.digestHex("SHA-1", data);
        if ((u.size >= 0 && data.length != u.size) || !sha1.equals(u.sha1)) {
            ex.text(400, "application/json", "{\"result\":\"error\",\"msg\":\"size or sha1 does not match\"}");
            return;
        }
        Files.write(dir.resolve("upload-" + ticket), data);
        u.etag = Proto.digestHex("MD5", data);
        u.received = true;
        ex.setHeader("ETag", "\"" + u.etag + "\"");
        ex.json(map("result", "ok", "sha1", sha1, "etag", u.etag));
    }

    private Map<String, Object> commitUpload(Ex ex, Token t) throws Exception {
        Upload u = null;
        for (Upload x : uploads.values())
            if (x.received && x.openid.equals(t.openid) && x.etag.equals(ex.param("etag").replace("\"", ""))) u = x;
        if (u == null || !u.sha1.equals(ex.param("sha1").toLowerCase())) return ApiHandlers.fail(40004, "上传记录不存在");
        uploads.remove(u.ticket);
        KFile f = null;
        for (KFile x : files.values()) if (x.openid.equals(t.openid) && x.parent.equals(u.parent) && x.name.equals(u.name)) f = x;
        if (f == null) {
            f = new KFile();
            f.id = Proto.randomHex(10);
            f.openid = t.openid;
            f.parent = u.parent;
            f.name = u.name;
            files.put(f.id, f);
        }
        Files.move(dir.resolve("upload-" + u.ticket), dir.resolve(f.id), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        f.sha1 = u.sha1;
        f.size = u.size;
        f.mtime = ApiHandlers.now();
        return ApiHandlers.ok(fileJson(f));
    }

    private void download(Ex ex, String id) throws Exception {
        KFile f = files.get(id);
        boolean ok = false;
        if (f != null) for (Token t : tokens.values())
            ok |= t.openid.equals(f.openid) && Proto.sha256Hex(f.id + ":" + t.access).substring(0, 32).equals(ex.param("sig"));
        if (!ok) {
            ex.text(403, "text/plain", "forbidden");
            return;
        }
        ex.setHeader("Content-Disposition", "attachment; filename=\"" + f.id + "\"");
        ex.send(200, "application/octet-stream", Files.readAllBytes(dir.resolve(f.id)));
    }

    /** The account is named by the appid and the "account" query value (default "wps-user"). */
    private void authorizePage(Ex ex) throws Exception {
        String redirect = ex.param("redirect_uri");
        if (redirect.isEmpty()) redirect = "https://open.kdoc.example/oauth/redirect";
        String appid = ex.param("appid");
        String account = ex.param("account").isEmpty() ? "wps-user" : ex.param("account");
        String code = Proto.randomHex(12);
        codes.put(code, new String[]{appid, "openid_" + Proto.sha256Hex(appid + ":" + account).substring(0, 16)});
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + Ex.html(ex.param("state"));
        ex.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>WPS 授权</title></head><body>"
                + "<h3>授权应用 " + Ex.html(appid) + " 访问 " + Ex.html(account) + " 的文档</h3>"
                + "<a id=\"authorize\" href=\"" + Ex.html(target) + "\">同意授权</a></body></html>");
    }

    private void officePage(Ex ex, String id) throws Exception {
        KFile f = files.get(id);
        if (f == null) {
            ex.text(404, "text/html;charset=utf-8", "<html><body>文件不存在</body></html>");
            return;
        }
        if (ex.method.equals("POST")) { // the web editor saving the user's edited text (write links only)
            if (!ex.param("permission").equals("write")) {
                ex.text(403, "text/plain", "read-only link");
                return;
            }
            if (!writable(f)) {
                ex.json(ApiHandlers.fail(40005, "该格式不能在线保存"));
                return;
            }
            boolean sheet = ext(f).equals("xlsx"); // the text's lines as the sheet's rows (cells apart by tabs), or as the document's paragraphs
            StringBuilder content = new StringBuilder();
            String text = ex.bodyText(); // a line break ending the text (as a document's box does) starts no further line
            String[] lines = text.isEmpty() ? new String[0] : text.replaceFirst("\n\\z", "").split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                String line = Ex.html(lines[i]);
                if (!sheet) {
                    content.append("<w:p><w:r><w:t xml:space=\"preserve\">" + line + "</w:t></w:r></w:p>");
                    continue;
                }
                content.append("<row r=\"" + (i + 1) + "\">");
                String[] cells = line.split("\t", -1);
                for (int j = 0; j < cells.length; j++) {
                    String col = "";
                    for (int n = j + 1; n > 0; n = (n - 1) / 26) col = (char) ('A' + (n - 1) % 26) + col;
                    String c = "<c r=\"" + col + (i + 1) + "\"";
                    if (cells[j].matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?")) content.append(c + "><v>" + cells[j] + "</v></c>");
                    else if (!cells[j].isEmpty()) content.append(c + " t=\"inlineStr\"><is><t xml:space=\"preserve\">" + cells[j] + "</t></is></c>");
                }
                content.append("</row>");
            }
            byte[] data = ApiHandlers.officeFile(sheet, sheetName(f), content.toString());
            Files.write(dir.resolve(f.id), data);
            f.size = data.length;
            f.sha1 = Proto.digestHex("SHA-1", data);
            f.mtime = ApiHandlers.now();
            ex.json(ApiHandlers.ok(fileJson(f)));
            return;
        }
        long size = Files.size(dir.resolve(f.id));
        String text = text(f);
        // The editor answers the host page's requests (kdoc.html's postMessage protocol): exports with
        // the addresses of the file's exports, save by POSTing the edited text to this link.
        String base = "https://open.kdoc.example/office/" + f.id;
        ex.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Ex.html(f.name)
                + "</title></head><body><p><a id=\"back\" href=\"https://open.kdoc.example/back\" target=\"_top\">返回</a> "
                + "<a id=\"logout\" href=\"https://open.kdoc.example/login\" target=\"_top\">退出登录</a> "
                + "<a id=\"aippt\" href=\"https://open.kdoc.example/aippt\" target=\"_top\">AI PPT</a></p>"
                + "<h3 id=\"file-name\">" + Ex.html(f.name) + "</h3><p id=\"file-size\">" + size + " bytes</p>"
                + "<p id=\"permission\">" + Ex.html(ex.param("permission")) + "</p>"
                + "<textarea id=\"text\" rows=\"24\" style=\"width:100%\"" + (writable(f) ? "" : " readonly") + ">\n" + Ex.html(text) + "</textarea>"
                + "<p><label>插入图片 <input id=\"picture\" type=\"file\" accept=\"image/*\"></label></p><div id=\"pictures\"></div><script>\n"
                + "var base = \"" + base + "\", pages = " + pages(text).size() + ", edited = false, box = document.getElementById('text');\n"
                + "function tell(to, m) { m.norsavio = 'kdoc'; to.postMessage(JSON.stringify(m), '*'); }\n"
                + "tell(parent, {action: 'fileinfo', fileid: '" + f.id + "'});\n"
                + "box.addEventListener('input', function () {\n"
                + "  if (!edited) tell(parent, {action: 'status', status: 6});\n"
                + "  edited = true;\n"
                + "});\n"
                + "document.getElementById('picture').addEventListener('change', function () {\n" // shown in the page only: the save keeps the text
                + "  var file = this.files[0], read = new FileReader();\n"
                + "  if (!file) return;\n"
                + "  read.onload = function () { var img = document.createElement('img'); img.src = read.result; img.style.maxWidth = '100%'; document.getElementById('pictures').appendChild(img); };\n"
                + "  read.readAsDataURL(file);\n"
                + "  this.value = '';\n"
                + "});\n"
                + "window.addEventListener('message', function (e) {\n"
                + "  var m; try { m = JSON.parse(e.data); } catch (x) { return; }\n"
                + "  if (!m || m.norsavio !== 'kdoc' || !m.id) return;\n"
                + "  var r = {id: m.id, action: m.action};\n"
                + "  if (m.action === 'exportPdf') r.url = base + '/export.pdf';\n"
                + "  else if (m.action === 'exportPic') { r.urls = []; for (var i = Math.max(1, m.begin); i <= Math.min(m.end, pages); i++) r.urls.push(base + '/export/' + i + '.jpg'); }\n"
                + "  else if (m.action === 'save' && edited) {\n"
                + "    var x = new XMLHttpRequest();\n"
                + "    x.open('POST', location.href);\n"
                + "    x.onloadend = function () {\n"
                + "      edited = !(x.status === 200 && JSON.parse(x.responseText).stateCode === 0);\n"
                + "      r.result = edited ? 'nochange' : 'ok';\n"
                + "      tell(e.source, r);\n"
                + "    };\n"
                + "    x.send(box.value);\n"
                + "    return;\n"
                + "  } else if (m.action === 'save') r.result = 'nochange';\n"
                + "  else return;\n"
                + "  tell(e.source, r);\n"
                + "});\n</script></body></html>");
    }

    /** The stored file's text: WebHandler.extractText, else (no readable document) its printable bytes. */
    private String text(KFile f) throws Exception {
        byte[] data = Files.readAllBytes(dir.resolve(f.id));
        try {
            return WebHandler.extractText(data, ext(f).equals("doc") ? "msword" : "");
        } catch (Exception e) {
            return new String(data, StandardCharsets.ISO_8859_1).replaceAll("[^\\x20-\\x7e\\n]", " ").trim();
        }
    }

    /** The first sheet's name in the stored .xlsx, which its save keeps; Sheet1 while it has none. */
    private String sheetName(KFile f) {
        try {
            String workbook = WebHandler.zipParts(Files.readAllBytes(dir.resolve(f.id))).getOrDefault("xl/workbook.xml", "");
            Matcher first = Pattern.compile("<sheet [^>]*?\\bname=\"([^\"]*)\"").matcher(workbook);
            if (first.find()) return first.group(1);
        } catch (java.io.IOException e) {
            // not (yet) an .xlsx
        }
        return "Sheet1";
    }

    /** A file's text in pages of 48 lines of at most 90 characters. */
    private static List<List<String>> pages(String text) {
        List<List<String>> pages = new ArrayList<>();
        List<String> page = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            for (int i = 0; i == 0 || i < line.length(); i += 90) {
                if (page.size() == 48) {
                    pages.add(page);
                    page = new ArrayList<>();
                }
                page.add(line.substring(i, Math.min(line.length(), i + 90)));
            }
        }
        pages.add(page);
        return pages;
    }

    /** A PDF of the stored file's pages (Helvetica text, characters outside ASCII as '?'), or page n as a JPEG drawn from its lines. */
    private void export(Ex ex, String id, String n) throws Exception {
        KFile f = files.get(id);
        if (f == null) {
            ex.text(404, "text/plain", "no such file");
            return;
        }
        List<List<String>> pages = pages(text(f));
        if (n == null) {
            ex.send(200, "application/pdf", pdf(pages));
            return;
        }
        int i = Integer.parseInt(n);
        if (i < 1 || i > pages.size()) {
            ex.text(404, "text/plain", "no such page");
            return;
        }
        // A4 proportions; each line a dark bar as long as its text, one 12-pixel line per text line
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(420, 595, java.awt.image.BufferedImage.TYPE_INT_RGB);
        List<String> lines = pages.get(i - 1);
        for (int y = 0; y < 595; y++) {
            for (int x = 0; x < 420; x++) {
                int line = (y - 8) / 12;
                boolean ink = y >= 8 && (y - 8) % 12 < 7 && line < lines.size() && x >= 30 && x < 30 + 4 * lines.get(line).trim().length();
                img.setRGB(x, y, ink ? 0x333333 : 0xffffff);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        ex.send(200, "image/jpeg", out.toByteArray());
    }

    static byte[] pdf(List<List<String>> pages) {
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add(null); // the page tree, once the pages' numbers are known
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (List<String> page : pages) {
            StringBuilder c = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
            for (String line : page) {
                c.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            c.append("ET");
            kids.append(objs.size() + 1).append(" 0 R ");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objs.size() + 2) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

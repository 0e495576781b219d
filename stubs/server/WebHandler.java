/*
 * Stand-in for: the outside web the app opens or downloads from: the customer-chat service
 * (CustomerAskService and the message channel on api.customer.example, the chat pages on
 * m.support.example), the agreement / privacy / about pages (m.*.example, about.example; the rating
 * page has a 去评分 market link, the WeChat-service fallback a 添加微信客服 wxcustomer:// link), the
 * H5 cashier and WeChat pay wrapper pages (pay.app.example; they show the order, which stays
 * unpaid, and the cashier a 去支付 link to the wallet: alipays:// or weixin://), images
 * (img.app.example, cdn.example, m.cdn.example: PNGs drawn from the URL) and fonts (fonts.example:
 * font files listed in stubs/data/fonts.json, and a pdfmake vfs_fonts.js built from them), and
 * the file-parse service (m.parse-service.example: a page offering
 * NorsavioParse.read(path, mime) to opener.DocumentOpener, whose text is extracted here from the
 * bytes the page posts: docx paragraphs, an xlsx's first sheet as tab-separated rows, a PDF's text
 * read by Apache PDFBox, a Word 97 file's paragraphs read by Apache POI's HWPF).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.extractor.WordExtractor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubs.server.Ex.map;

final class WebHandler {
    private final StubServer server;
    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();

    WebHandler(StubServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ customer service API

    void customer(Ex ex) throws Exception {
        if (isImage(ex.path)) { // the agent's avatar (CustomerPrefs' default customerLogoUrl)
            handle(ex);
            return;
        }
        switch (ex.path) {
            case "/customer/v1/online": {
                JsonObject conf = server.api.readData("customer.json").getAsJsonObject();
                LocalTime now = LocalTime.now();
                List<Object> list = new ArrayList<>();
                for (JsonElement e : conf.getAsJsonArray("staff")) {
                    JsonObject s = e.getAsJsonObject();
                    LocalTime from = LocalTime.parse(s.get("from").getAsString()), to = LocalTime.parse(s.get("to").getAsString());
                    boolean on = !now.isBefore(from) && now.isBefore(to);
                    list.add(map("id", s.get("id").getAsInt(), "name", s.get("name").getAsString(), "status", on ? 1 : 0,
                            "from", s.get("from").getAsString(), "to", s.get("to").getAsString()));
                }
                ex.json(ApiHandlers.ok(map("code", 200, "message", "success", "list", list)));
                return;
            }
            case "/customer/v1/messages": {
                ex.setHeader("Access-Control-Allow-Origin", "*"); // the chat page (m.support.example) calls it
                Map<String, String> f = ex.form();
                String uid = f.getOrDefault("uid", "");
                if (uid.isEmpty()) {
                    ex.json(ApiHandlers.fail(40001, "缺少用户标识"));
                    return;
                }
                if (ex.method.equals("POST")) {
                    String content = f.getOrDefault("content", "").trim();
                    if (content.isEmpty()) {
                        ex.json(ApiHandlers.fail(40001, "消息内容为空"));
                        return;
                    }
                    Map<String, Object> m = map("id", messages.size() + 1, "uid", uid, "from", f.getOrDefault("from", "user"),
                            "content", content, "createTime", ApiHandlers.time(ApiHandlers.now()), "read", false);
                    messages.add(m);
                    ex.json(ApiHandlers.ok(m));
                    return;
                }
                long since = ex.longParam("since", 0);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : messages)
                    if (m.get("uid").equals(uid) && ((Number) m.get("id")).longValue() > since) out.add(m);
                ex.json(ApiHandlers.ok(out));
                return;
            }
            default:
                ex.json(ApiHandlers.fail(40004, "no such endpoint"));
        }
    }

    // ------------------------------------------------------------------ pages, images, fonts

    void handle(Ex ex) throws Exception {
        String h = ex.host, p = ex.path;
        if (h.equals("fonts.example")) {
            fonts(ex);
            return;
        }
        if (isImage(p)) {
            int w = (int) Math.min(1024, Math.max(1, ex.longParam("w", 320)));
            int hh = (int) Math.min(1024, Math.max(1, ex.longParam("h", 180)));
            ex.send(200, "image/png", png(h + p, w, hh));
            return;
        }
        if (h.equals("pay.app.example")) {
            payPage(ex);
            return;
        }
        if (h.equals("m.parse-service.example") && p.startsWith("/file/parse/")) {
            parseService(ex);
            return;
        }
        if (h.equals("m.support.example") && p.endsWith("/customer.html")) {
            chatPage(ex);
            return;
        }
        if (h.startsWith("m.") || h.equals("about.example") || h.equals("share.app.example")) {
            page(ex);
            return;
        }
        ex.text(404, "text/plain", "not found: " + h + p);
    }

    private static boolean isImage(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif") || lower.endsWith(".webp");
    }

    private void page(Ex ex) throws Exception {
        String name = ex.path.substring(ex.path.lastIndexOf('/') + 1).replace(".html", "");
        String app = ex.param("name");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(Ex.html(name))
                .append("</title></head><body><h2 id=\"title\">").append(Ex.html(app.isEmpty() ? name : app + " · " + name)).append("</h2>");
        sb.append("<p id=\"path\">").append(Ex.html(ex.host + ex.path)).append("</p><dl>");
        for (Map.Entry<String, String> e : ex.q.entrySet())
            sb.append("<dt>").append(Ex.html(e.getKey())).append("</dt><dd>").append(Ex.html(e.getValue())).append("</dd>");
        sb.append("</dl>");
        if (name.equals("appassess")) // WebBrowseActivity puts this app's package in place of "package"
            sb.append("<a id=\"rate\" href=\"market://details?id=package\">去评分</a>");
        if (name.equals("customer-wx")) // the chat screen opens the configured WeChat service for wxcustomer://
            sb.append("<a id=\"wx\" href=\"wxcustomer://").append(Ex.html(ex.param("curl"))).append("\">添加微信客服</a>");
        sb.append("</body></html>");
        ex.text(200, "text/html;charset=utf-8", sb.toString());
    }

    /**
     * customer.html?uid=...: the conversation of uid (customer/v1/messages, the user's and the
     * staff's), a box and a send button posting to it (a refusal shows in #err), and file inputs
     * (photo, video, any file: the app's file chooser) whose pick is sent as a message naming the
     * file, as the service keeps text only. New messages are fetched every 3 seconds. Addresses in
     * a message show as links.
     */
    private void chatPage(Ex ex) throws Exception {
        String uid = ex.param("uid");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线客服</title>"
                + "<style>li{list-style:none;margin:6px 0}.user{text-align:right}#err{color:#c00}</style></head><body data-uid=\"")
                .append(Ex.html(uid)).append("\"><ul id=\"msgs\">");
        long since = 0;
        for (Map<String, Object> m : messages) {
            if (!m.get("uid").equals(uid)) continue;
            sb.append("<li class=\"").append(Ex.html((String) m.get("from"))).append("\">").append(Ex.html((String) m.get("content"))).append("</li>");
            since = ((Number) m.get("id")).longValue();
        }
        ex.text(200, "text/html;charset=utf-8", sb.append("</ul><p id=\"err\"></p><textarea id=\"box\"></textarea><button id=\"send\">发送</button><p>"
                + "<input type=\"file\" accept=\"image/*\" data-kind=\"图片\"><input type=\"file\" accept=\"video/*\" data-kind=\"视频\">"
                + "<input type=\"file\" data-kind=\"文件\"></p><script>\n"
                + "var uid = document.body.dataset.uid, since = " + since + ", url = location.protocol + '//api.customer.example/customer/v1/messages';\n"
                + "function $(id) { return document.getElementById(id); }\n"
                + "function show(m) {\n"
                + "  if (m.id <= since) return;\n"
                + "  var li = document.createElement('li'); li.className = m.from; fill(li, m.content); $('msgs').appendChild(li); since = m.id;\n"
                + "}\n"
                + "function fill(li, text) {\n" // addresses (http, customer://, tel:, browse://, ...) become links the app handles
                + "  text.split(/((?:[a-z][a-z0-9+.-]*:\\/\\/|tel:)[!-~]+)/i).forEach(function (s, i) {\n"
                + "    var n = document.createTextNode(s);\n"
                + "    if (i % 2) { n = document.createElement('a'); n.href = s; n.textContent = s; }\n"
                + "    li.appendChild(n);\n"
                + "  });\n"
                + "}\n"
                + "document.querySelectorAll('#msgs li').forEach(function (li) { var t = li.textContent; li.textContent = ''; fill(li, t); });\n"
                + "function pull() {\n"
                + "  return fetch(url + '?uid=' + encodeURIComponent(uid) + '&since=' + since).then(function (r) { return r.json(); })\n"
                + "    .then(function (r) { if (r.stateCode === 0) r.data.forEach(show); });\n"
                + "}\n"
                + "function post(text) {\n"
                + "  $('err').textContent = '';\n"
                + "  return fetch(url, {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},\n"
                + "      body: 'uid=' + encodeURIComponent(uid) + '&content=' + encodeURIComponent(text)}).then(function (r) { return r.json(); })\n"
                + "    .then(function (r) { if (r.stateCode !== 0) throw new Error(r.msg); return pull(); })\n"
                + "    .catch(function (e) { $('err').textContent = e.message; throw e; });\n"
                + "}\n"
                + "$('send').onclick = function () { post($('box').value).then(function () { $('box').value = ''; }, function () {}); };\n"
                + "document.querySelectorAll('input[type=file]').forEach(function (f) {\n"
                + "  f.onchange = function () { if (f.files[0]) post('[' + f.dataset.kind + '] ' + f.files[0].name).catch(function () {}); f.value = ''; };\n"
                + "});\n"
                + "setInterval(pull, 3000);\n"
                + "</script></body></html>").toString());
    }

    // ------------------------------------------------------------------ file-parse service

    /**
     * GET .../index.html: the page. NorsavioParse.read(path, mime) reads the local file (XHR of
     * file://path), posts its bytes to ./extract?mime=..., and answers the "system" bridge with
     * onMessage(JSON {"target": mime, "data": text}), data "err" when any step fails.
     * POST .../extract?mime=...: {"stateCode":0,"data":{"text":...}} extracted from the body.
     */
    private void parseService(Ex ex) throws Exception {
        if (ex.path.endsWith("/extract")) {
            if (!ex.method.equals("POST")) {
                ex.json(ApiHandlers.fail(40001, "POST the file bytes"));
                return;
            }
            String text;
            try {
                text = extractText(ex.body(), ex.param("mime"));
            } catch (Exception e) {
                text = "";
            }
            ex.json(text.trim().isEmpty() ? ApiHandlers.fail(40002, "no text found") : ApiHandlers.ok(map("text", text.trim())));
            return;
        }
        if (!ex.path.endsWith("/index.html")) {
            ex.text(404, "text/plain", "not found: " + ex.host + ex.path);
            return;
        }
        ex.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>parse</title></head><body>"
                + "<script>\n"
                + "var NorsavioParse = {\n"
                + "  answer: function (mime, data) { system.onMessage(JSON.stringify({target: mime, data: data})); },\n"
                + "  read: function (path, mime) {\n"
                + "    var self = this;\n"
                + "    try {\n"
                + "      var rx = new XMLHttpRequest();\n"
                + "      rx.open('GET', path.indexOf('file:') === 0 ? path : 'file://' + path, true);\n"
                + "      rx.responseType = 'arraybuffer';\n"
                + "      rx.onerror = function () { self.answer(mime, 'err'); };\n"
                + "      rx.onload = function () {\n"
                + "        if (!rx.response) { self.answer(mime, 'err'); return; }\n"
                + "        var tx = new XMLHttpRequest();\n"
                + "        tx.open('POST', 'extract?mime=' + encodeURIComponent(mime), true);\n"
                + "        tx.setRequestHeader('Content-Type', 'application/octet-stream');\n"
                + "        tx.onerror = function () { self.answer(mime, 'err'); };\n"
                + "        tx.onload = function () {\n"
                + "          try { var r = JSON.parse(tx.responseText); self.answer(mime, r.stateCode === 0 ? r.data.text : 'err'); }\n"
                + "          catch (e) { self.answer(mime, 'err'); }\n"
                + "        };\n"
                + "        tx.send(rx.response);\n"
                + "      };\n"
                + "      rx.send();\n"
                + "    } catch (e) { self.answer(mime, 'err'); }\n"
                + "  }\n"
                + "};\n"
                + "</script></body></html>");
    }

    static String extractText(byte[] data, String mime) throws Exception {
        boolean zip = data.length > 4 && data[0] == 'P' && data[1] == 'K';
        boolean pdf = data.length > 5 && new String(data, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-");
        if (zip || mime.contains("openxmlformats")) return docxText(data);
        if (pdf || mime.contains("pdf")) {
            try (PDDocument doc = Loader.loadPDF(data)) {
                PDFTextStripper text = new PDFTextStripper();
                text.setLineSeparator("\n");
                return text.getText(doc);
            }
        }
        if (mime.contains("msword")) {
            try (WordExtractor doc = new WordExtractor(new java.io.ByteArrayInputStream(data))) {
                return doc.getText().replaceAll("\n+\\z", "\n"); // its paragraphs (a table's rows, cells apart by tabs), a line each
            }
        }
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The .xml and .rels parts of a ZIP (an office file) by name, as text. */
    static Map<String, String> zipParts(byte[] data) throws java.io.IOException {
        Map<String, String> parts = new java.util.HashMap<>();
        try (java.util.zip.ZipInputStream z = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            for (java.util.zip.ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.getName().endsWith(".xml") || e.getName().endsWith(".rels"))
                    parts.put(e.getName(), new String(z.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    /** word/document.xml of a docx: one line per w:p, the text of its w:t runs (w:tab as a tab); an .xlsx: xlsxText; else an IOException. */
    private static String docxText(byte[] data) throws Exception {
        Map<String, String> parts = zipParts(data);
        String xml = parts.get("word/document.xml");
        if (xml == null && !parts.containsKey("xl/workbook.xml")) throw new java.io.IOException("neither a .docx nor an .xlsx");
        if (xml == null) return xlsxText(parts);
        StringBuilder sb = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<w:p[ >/]|</w:p>|<w:tab/>|<w:br/>|<w:t(?: [^>]*)?>([^<]*)</w:t>").matcher(xml);
        while (m.find()) {
            String t = m.group();
            if (t.equals("</w:p>") || t.equals("<w:br/>")) sb.append('\n');
            else if (t.equals("<w:tab/>")) sb.append('\t');
            else if (m.group(1) != null) sb.append(xmlUnescape(m.group(1)));
        }
        return sb.toString().replaceAll("\n{3,}", "\n\n");
    }

    /**
     * The first sheet of an .xlsx (by the workbook's order): one line per row, its cells apart by tabs, each at its
     * row and column; shared and inline strings, numbers, and formulas as their saved values.
     */
    private static String xlsxText(Map<String, String> parts) {
        java.util.regex.Matcher first = java.util.regex.Pattern.compile("<sheet [^>]*r:id=\"([^\"]+)\"").matcher(parts.get("xl/workbook.xml"));
        java.util.regex.Matcher rel = java.util.regex.Pattern.compile("<Relationship [^>]*").matcher(parts.getOrDefault("xl/_rels/workbook.xml.rels", ""));
        String target = null;
        if (!first.find()) return "";
        while (target == null && rel.find())
            if (rel.group().contains(" Id=\"" + first.group(1) + "\"")) target = rel.group().replaceAll(".* Target=\"([^\"]+)\".*", "$1");
        String sheet = target == null ? null : parts.get(target.startsWith("/") ? target.substring(1) : "xl/" + target);
        if (sheet == null) return "";
        List<String> shared = new ArrayList<>(); // [0] is what precedes the first si: string n is at n + 1
        for (String si : parts.getOrDefault("xl/sharedStrings.xml", "").replaceAll("<rPh .*?</rPh>", "").split("<si>|<si ")) shared.add(texts(si));
        StringBuilder sb = new StringBuilder();
        int row = 0;
        java.util.regex.Matcher r = java.util.regex.Pattern.compile("<row\\b([^>]*?)(?:/>|>(.*?)</row>)", java.util.regex.Pattern.DOTALL).matcher(sheet);
        while (r.find()) {
            java.util.regex.Matcher n = java.util.regex.Pattern.compile(" r=\"(\\d+)\"").matcher(r.group(1));
            int at = n.find() ? Integer.parseInt(n.group(1)) : row + 1, col = 0;
            for (; row < at; row++) sb.append(row > 0 ? "\n" : "");
            java.util.regex.Matcher c = java.util.regex.Pattern.compile("<c\\b([^>]*?)(?:/>|>(.*?)</c>)", java.util.regex.Pattern.DOTALL).matcher(r.group(2) == null ? "" : r.group(2));
            while (c.find()) {
                java.util.regex.Matcher ref = java.util.regex.Pattern.compile(" r=\"([A-Z]+)").matcher(c.group(1));
                java.util.regex.Matcher type = java.util.regex.Pattern.compile(" t=\"([^\"]*)\"").matcher(c.group(1));
                String letters = ref.find() ? ref.group(1) : "";
                int to = letters.isEmpty() ? col + 1 : 0;
                for (char ch : letters.toCharArray()) to = to * 26 + ch - 'A' + 1;
                for (; col < to; col++) sb.append(col > 0 ? "\t" : "");
                String body = c.group(2) == null ? "" : c.group(2), t = type.find() ? type.group(1) : "";
                java.util.regex.Matcher v = java.util.regex.Pattern.compile("<v>([^<]*)</v>").matcher(body);
                String value = t.equals("inlineStr") ? texts(body) : v.find() ? xmlUnescape(v.group(1)) : "";
                sb.append(t.equals("s") && !value.isEmpty() ? shared.get(Integer.parseInt(value.trim()) + 1) : value);
            }
        }
        return sb.toString();
    }

    /** The text of the t elements in this piece of SpreadsheetML, run after run. */
    private static String texts(String xml) {
        StringBuilder sb = new StringBuilder();
        java.util.regex.Matcher t = java.util.regex.Pattern.compile("<t(?: [^>]*)?>([^<]*)</t>").matcher(xml);
        while (t.find()) sb.append(xmlUnescape(t.group(1)));
        return sb.toString();
    }

    private static String xmlUnescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private void payPage(Ex ex) throws Exception {
        if (ex.path.endsWith("/cashier.html")) {
            ApiHandlers.Order o = server.api.orderByNo(ex.param("no"));
            if (o == null) {
                ex.text(404, "text/html;charset=utf-8", "<html><body><p id=\"status\">订单不存在</p></body></html>");
                return;
            }
            ex.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                    + "<h3 id=\"title\">" + Ex.html(o.title) + "</h3><p id=\"price\">¥" + o.price + "</p><p id=\"no\">" + o.no + "</p>"
                    + "<p id=\"way\">" + Ex.html(ex.param("way")) + "</p><p id=\"status\">" + (o.status == 1 ? "已支付" : "待支付") + "</p>"
                    + "<a id=\"pay\" href=\"" + (ex.param("way").equals("wx") ? "weixin://wap/pay?no=" : "alipays://platformapi/startapp?no=") + o.no
                    + "\">去支付</a><p>钱包应用不在本环境，订单保持未支付。</p></body></html>");
            return;
        }
        String payUrl = ex.param("payUrl");
        ex.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body>"
                + "<a id=\"pay\" href=\"" + Ex.html(payUrl) + "\">继续支付</a></body></html>");
    }

    private void fonts(Ex ex) throws Exception {
        JsonObject conf = server.api.readData("fonts.json").getAsJsonObject();
        String file = ex.path.substring(ex.path.lastIndexOf('/') + 1);
        if (file.equals("vfs_fonts.js")) {
            StringBuilder sb = new StringBuilder("this.pdfMake = this.pdfMake || {}; this.pdfMake.vfs = {");
            boolean first = true;
            for (JsonElement e : conf.getAsJsonArray("vfs")) {
                Path f = fontPath(conf, e.getAsString());
                if (f == null) continue;
                sb.append(first ? "" : ",").append('"').append(e.getAsString()).append("\":\"")
                        .append(Base64.getEncoder().encodeToString(Files.readAllBytes(f))).append('"');
                first = false;
            }
            ex.text(200, "application/javascript", sb.append("};").toString());
            return;
        }
        Path f = fontPath(conf, file);
        if (f == null) {
            ex.text(404, "text/plain", "no such font: " + file);
            return;
        }
        ex.send(200, file.toLowerCase().endsWith(".otf") ? "font/otf" : "font/ttf", Files.readAllBytes(f));
    }

    private static Path fontPath(JsonObject conf, String name) {
        JsonElement e = conf.getAsJsonObject("files").get(name);
        if (e == null) return null;
        Path p = Paths.get(e.getAsString());
        return Files.isReadable(p) ? p : null;
    }

    /** A PNG drawn from the URL: two colours and a stripe angle derived from its SHA-256. */
    static byte[] png(String url, int w, int h) throws Exception {
        byte[] d = Proto.sha256(url.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        int[] c1 = {d[0] & 0xff, d[1] & 0xff, d[2] & 0xff}, c2 = {255 - (d[0] & 0xff) / 2, 255 - (d[1] & 0xff) / 2, 255 - (d[2] & 0xff) / 2};
        int stripe = 8 + (d[3] & 0x1f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int[] c = ((x + y) / stripe) % 2 == 0 ? c1 : c2;
                raw.write(c[0]);
                raw.write(c[1]);
                raw.write(c[2]);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
            dz.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

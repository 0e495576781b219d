/*
 * Stand-in for: the outside web the app opens or downloads from: the customer-chat service
 * (CustomerAskService and the message channel on api.customer.example, the chat pages on
 * m.support.example), the agreement / privacy / about pages (m.*.example, about.example), the
 * H5 cashier and WeChat pay wrapper pages (pay.app.example; they show the order, which stays
 * unpaid), images (img.app.example, cdn.example, m.cdn.example: PNGs drawn from the URL) and fonts
 * (fonts.example: font files listed in stubs/data/fonts.json, and a pdfmake vfs_fonts.js built
 * from them).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        String lower = p.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif") || lower.endsWith(".webp")) {
            int w = (int) Math.min(1024, Math.max(1, ex.longParam("w", 320)));
            int hh = (int) Math.min(1024, Math.max(1, ex.longParam("h", 180)));
            ex.send(200, "image/png", png(h + p, w, hh));
            return;
        }
        if (h.equals("pay.app.example")) {
            payPage(ex);
            return;
        }
        if (h.startsWith("m.") || h.equals("about.example") || h.equals("share.app.example")) {
            page(ex);
            return;
        }
        ex.text(404, "text/plain", "not found: " + h + p);
    }

    private void page(Ex ex) throws Exception {
        String name = ex.path.substring(ex.path.lastIndexOf('/') + 1).replace(".html", "");
        String app = ex.param("name");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(Ex.html(name))
                .append("</title></head><body><h2 id=\"title\">").append(Ex.html(app.isEmpty() ? name : app + " · " + name)).append("</h2>");
        sb.append("<p id=\"path\">").append(Ex.html(ex.host + ex.path)).append("</p><dl>");
        for (Map.Entry<String, String> e : ex.q.entrySet())
            sb.append("<dt>").append(Ex.html(e.getKey())).append("</dt><dd>").append(Ex.html(e.getValue())).append("</dd>");
        sb.append("</dl></body></html>");
        ex.text(200, "text/html;charset=utf-8", sb.toString());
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
                    + "<p>支付通道在本环境不可用，订单保持未支付。</p></body></html>");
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

/*
 * Stand-in for: the app's own backend: the main API (cc.norsavio.lib.api.ApiAskService on
 * api.app.example), the config and report service (config/v1/project/info and
 * cc.norsavio.baselib.api.BaseApiAskService on api.service.example) and the static JSON files on
 * data.app.example (template/data, template/lists, template/file, doc/lists). Users, sessions, SMS codes,
 * documents, folders, orders, records and feedback are kept in memory; catalogue data
 * (templates, categories, banners, VIP plans, themes, config) is read from stubs/data.
 * Replies use the app's envelope {"stateCode":0,"msg":..,"data":..}; 60009 means "log in again".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.server.Ex.map;

final class ApiHandlers {
    static final int LOGIN_EXPIRED = 60009;
    static final long SESSION_SECONDS = 30L * 24 * 3600;

    static final class User {
        long id;
        String unionid, nickname = "", mobile = "", pwdHash = "", salt = Proto.randomHex(8), imgUrl = "", source = "", project = "";
        int type, status = 1, sex, freeNum, colNum, orderNum, useNum;
        String addr = "", brith = "";
        long tokenNum, created = now(), updated = now();
        final List<Map<String, Object>> vips = new CopyOnWriteArrayList<>();
        final Map<String, Integer> usesPerDay = new ConcurrentHashMap<>();
    }

    static final class Session {
        final long userId;
        final long expire;

        Session(long userId, long expire) {
            this.userId = userId;
            this.expire = expire;
        }
    }

    static final class Doc {
        long id, userId, folderId = 1, tokens, outlineId, position, prev, created = now(), updated = now();
        String name = "", mkey = "", k = "", description = "";
        int type, templateId, ver, createType;
    }

    static final class Folder {
        long id, userId, created = now(), updated = now();
        String name;
    }

    static final class Order {
        long id, userId, keyId, tokens, created = now(), updated = now();
        String no, source = "", title = "", imgUrl = "", k = "", payNo = "", way = "";
        int type, status;
        double price;
    }

    private final StubServer server;
    final AtomicLong ids = new AtomicLong(1000);
    final Map<Long, User> users = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<Long, Doc> docs = new ConcurrentHashMap<>();
    final Map<Long, Folder> folders = new ConcurrentHashMap<>();
    final Map<Long, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String[]> sms = new ConcurrentHashMap<>(); // mobile -> {code, expiresAtMs, sentAtMs}
    final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> collects = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> templateViews = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> templateUses = new ConcurrentHashMap<>();
    private final Map<String, Object[]> dataCache = new ConcurrentHashMap<>();

    ApiHandlers(StubServer server) {
        this.server = server;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long sec) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(new Date(sec * 1000));
    }

    static Map<String, Object> ok(Object data) {
        return map("stateCode", 0, "msg", "success", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return map("stateCode", code, "msg", msg);
    }

    /** A stubs/data file without its "_about" note; a file holding {"_about", "list"} gives the list. */
    JsonElement readData(String name) {
        try {
            java.nio.file.Path path = server.data(name);
            long mtime = Files.getLastModifiedTime(path).toMillis();
            Object[] cached = dataCache.get(name);
            if (cached == null || (Long) cached[0] != mtime) {
                String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                cached = new Object[]{mtime, unwrap(new JsonParser().parse(text))};
                dataCache.put(name, cached);
            }
            return ((JsonElement) cached[1]).deepCopy();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stub data " + name + ": " + e);
        }
    }

    private static JsonElement unwrap(JsonElement e) {
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        o.remove("_about");
        return o.size() == 1 && o.has("list") ? o.get("list") : o;
    }

    // ------------------------------------------------------------------ routing

    boolean handle(Ex ex) throws Exception {
        String p = ex.path.startsWith("/") ? ex.path.substring(1) : ex.path;
        if (ex.host.equals("data.app.example")) return staticJson(ex, p);
        Object r = dispatch(ex, p);
        if (r == null) return false;
        ex.json(r);
        return true;
    }

    private Object dispatch(Ex ex, String p) throws Exception {
        switch (p) {
            case "config/v1/project/info": return projectInfo(ex);
            case "config/v1/report/auth/receive": return reportReceive(ex);
            case "cloud/v1/verify/user/register": return signed(ex) ? register(ex) : badSign();
            case "cloud/v1/verify/user/login": return signed(ex) ? login(ex) : badSign();
            case "cloud/v1/verify/user/session": return signed(ex) ? session(ex) : badSign();
            case "cloud/v1/verify/user/start": return signed(ex) ? start(ex) : badSign();
            case "cloud/v1/verify/user/reward": return signed(ex) ? reward(ex) : badSign();
            case "api/v1/verify/user/sms/send": return signed(ex) ? sendSms(ex) : badSign();
            case "api/v1/verify/order/create": return signed(ex) ? orderCreate(ex) : badSign();
            case "api/v1/verify/template/page/lists": return signed(ex) ? templatePages(ex) : badSign();
            case "api/v1/user/record": return record(ex);
            case "api/v1/auth/user/login/exit": return exit(ex);
            case "cloud/v1/auth/user/withdraw": return withdraw(ex);
            case "cloud/v1/auth/user/binding": return binding(ex);
            case "cloud/v1/auth/user/reset/pwd": return resetPwd(ex);
            case "api/v1/auth/user/feedback": return feedback(ex);
            case "api/v1/auth/user/collect": return collect(ex);
            case "api/v1/auth/user/apply": return userApply(ex);
            case "cloud/v1/auth/doc/create": return docCreate(ex);
            case "cloud/v1/auth/doc/update": return docUpdate(ex);
            case "api/v1/auth/doc/lists": return docLists(ex);
            case "api/v1/auth/doc/details": return docDetails(ex);
            case "api/v1/auth/folder/lists": return folderLists(ex);
            case "cloud/v1/auth/folder/create": return folderCreate(ex);
            case "cloud/v1/auth/folder/update": return folderUpdate(ex);
            case "api/v1/category/lists": return categoryLists(ex);
            case "api/v1/banner/lists": return bannerLists(ex);
            case "api/v1/vip/lists": return vipLists(ex);
            case "api/v1/vip/types": return ok(readData("vip-types.json"));
            case "api/v1/template/theme/lists": return themeLists();
            case "api/v1/template/lists": return templateLists(ex);
            case "api/v1/template/details": return templateDetails(ex);
            case "api/v1/auth/template/down/addr": return templateDownAddr(ex);
            case "api/v1/order/details": return orderDetails(ex);
            default:
        }
        String[] seg = p.split("/");
        // api/v1/pay/{way}/{merchant}/info and cloud/v1/pay/{way}/{merchant}/query
        if (seg.length == 6 && seg[1].equals("v1") && seg[2].equals("pay")) {
            if (seg[0].equals("api") && seg[5].equals("info")) return payInfo(ex, seg[3], seg[4]);
            if (seg[0].equals("cloud") && seg[5].equals("query")) return orderQuery(ex, seg[3], seg[4]);
        }
        return null;
    }

    /** Checks the signed headers of a "verify" endpoint: state = getAppState(project, timestamp). */
    private boolean signed(Ex ex) {
        String project = ex.param("project");
        String ts = ex.header("timestamp");
        return !project.isEmpty() && ts != null && Proto.same(ex.header("state"), Proto.appState(project, ts.trim()));
    }

    private static Map<String, Object> badSign() {
        return fail(40003, "请求签名校验失败");
    }

    private User auth(Ex ex) {
        String token = ex.header("token");
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        if (s == null) return null;
        if (s.expire < now()) {
            sessions.remove(token);
            return null;
        }
        User u = users.get(s.userId);
        return u == null || u.status == 0 ? null : u;
    }

    private static Map<String, Object> needLogin() {
        return fail(LOGIN_EXPIRED, "登录已失效，请重新登录");
    }

    // ------------------------------------------------------------------ config and report

    private Object projectInfo(Ex ex) throws Exception {
        String project = ex.param("project");
        if (project.isEmpty()) return fail(40001, "缺少项目参数");
        String text = new String(Files.readAllBytes(server.data("project.json")), StandardCharsets.UTF_8)
                .replace("{project}", project);
        return ok(unwrap(new JsonParser().parse(text)));
    }

    private Object reportReceive(Ex ex) throws Exception {
        String ts = ex.header("timestamp");
        if (ts == null || !Proto.same(ex.header("state"), Proto.objState(ts.trim()))) return badSign();
        Map<String, String> f = ex.form();
        String desc = f.getOrDefault("desc", "").trim();
        if (desc.isEmpty()) return fail(40001, "请填写举报内容");
        Map<String, Object> r = map("desc", desc, "contact", f.getOrDefault("contact", ""), "contactNo", f.getOrDefault("contactNo", ""),
                "imgUrls", f.getOrDefault("imgUrls", ""), "project", f.getOrDefault("project", ""));
        reports.add(r);
        return ok(r);
    }

    // ------------------------------------------------------------------ users

    Map<String, Object> userJson(User u, String token, long expire) {
        Map<String, Object> info = map("id", u.id, "imgUrl", u.imgUrl, "tokenNum", u.tokenNum, "freeNum", u.freeNum,
                "colNum", u.colNum, "orderNum", u.orderNum, "useNum", u.useNum, "sex", u.sex, "addr", u.addr, "brith", u.brith);
        Map<String, Object> binding = map("mobile", u.mobile, "pwd", u.pwdHash.isEmpty() ? "" : "******");
        return map("id", u.id, "token", token, "unionid", u.unionid, "nickname", u.nickname, "type", u.type,
                "status", u.status, "expireTime", expire, "createTime", time(u.created), "updateTime", time(u.updated),
                "sign", 0, "source", u.source, "info", info, "binding", binding, "vips", new ArrayList<>(u.vips));
    }

    private Map<String, Object> loggedIn(User u, String msg) {
        String token = Proto.randomHex(24);
        long expire = now() + SESSION_SECONDS;
        sessions.put(token, new Session(u.id, expire));
        return map("stateCode", 0, "msg", msg, "data", userJson(u, token, expire));
    }

    private User newUser(String project, String source, int type) {
        User u = new User();
        u.id = ids.incrementAndGet();
        u.unionid = Proto.randomHex(16);
        u.project = project;
        u.source = source;
        u.type = type;
        u.freeNum = readData("orders.json").getAsJsonObject().get("freeNum").getAsInt();
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User byUnionid(String unionid) {
        if (unionid == null || unionid.isEmpty()) return null;
        for (User u : users.values()) if (unionid.equals(u.unionid)) return u;
        return null;
    }

    private String hashPwd(User u, String digest) {
        return Proto.sha256Hex(u.salt + ":" + digest);
    }

    private static boolean validMobile(String m) {
        return m.matches("1\\d{10}");
    }

    private Object register(Ex ex) {
        String mobile = ex.param("mobile"), pwd = ex.param("pwd"), nickname = ex.param("nickname");
        if (!validMobile(mobile)) return fail(40001, "手机号格式不正确");
        if (pwd.isEmpty()) return fail(40001, "请输入密码");
        if (nickname.isEmpty()) return fail(40001, "请输入昵称");
        synchronized (this) {
            if (byMobile(mobile) != null) return fail(40009, "该手机号已注册");
            User u = newUser(ex.param("project"), ex.param("source"), 1);
            u.mobile = mobile;
            u.nickname = nickname;
            u.pwdHash = hashPwd(u, pwd);
            return loggedIn(u, "注册成功");
        }
    }

    private Object login(Ex ex) {
        String way = ex.param("way");
        User u;
        switch (way) {
            case "account": {
                u = byMobile(ex.param("mobile"));
                if (u == null || u.pwdHash.isEmpty() || !u.pwdHash.equals(hashPwd(u, ex.param("pwd"))))
                    return fail(40002, "手机号或密码错误");
                break;
            }
            case "qq": {
                String unionid = ex.param("unionid");
                if (unionid.isEmpty()) return fail(40001, "缺少QQ授权信息");
                String id = "qq_" + Proto.sha256Hex(unionid).substring(0, 24);
                synchronized (this) {
                    u = byUnionid(id);
                    if (u == null) {
                        u = newUser(ex.param("project"), ex.param("source"), 2);
                        u.unionid = id;
                    }
                }
                if (!ex.param("nickname").isEmpty()) u.nickname = ex.param("nickname");
                if (!ex.param("imgUrl").isEmpty()) u.imgUrl = ex.param("imgUrl");
                if (!ex.param("addr").isEmpty()) u.addr = ex.param("addr");
                if (!ex.param("brith").isEmpty()) u.brith = ex.param("brith");
                if (!ex.param("sex").isEmpty()) u.sex = ex.param("sex").matches("\\d+") ? Integer.parseInt(ex.param("sex")) : 0;
                break;
            }
            case "wx": {
                String code = ex.param("code");
                if (code.isEmpty()) return fail(40001, "缺少微信授权码");
                String id = "wx_" + Proto.sha256Hex(code).substring(0, 24);
                synchronized (this) {
                    u = byUnionid(id);
                    if (u == null) {
                        u = newUser(ex.param("project"), ex.param("source"), 3);
                        u.unionid = id;
                        u.nickname = "微信用户" + id.substring(3, 7);
                    }
                }
                break;
            }
            default:
                return fail(40001, "不支持的登录方式");
        }
        if (u.status == 0) return map("stateCode", 0, "msg", "账户已被禁用", "data", userJson(u, "", 0));
        u.updated = now();
        return loggedIn(u, "登录成功");
    }

    private Object session(Ex ex) {
        User u = byUnionid(ex.param("unionid"));
        if (u == null) return fail(40004, "账户不存在，请重新登录");
        if (u.status == 0) return map("stateCode", 0, "msg", "账户已被禁用", "data", userJson(u, "", 0));
        return loggedIn(u, "登录成功");
    }

    private Object start(Ex ex) {
        String unionid = ex.param("unionid");
        records.add(map("recordType", "start", "project", ex.param("project"), "appVer", ex.param("appVer"),
                "mobileModel", ex.param("mobileModel"), "time", time(now())));
        if (unionid.isEmpty()) return map("stateCode", 0, "msg", "success");
        User u = byUnionid(unionid);
        if (u == null) return fail(40004, "账户不存在");
        if (u.status == 0) return map("stateCode", 0, "msg", "账户已被禁用", "data", userJson(u, "", 0));
        String token = ex.header("token");
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.userId == u.id && s.expire > now()) {
            long expire = now() + SESSION_SECONDS;
            sessions.put(token, new Session(u.id, expire));
            return map("stateCode", 0, "msg", "success", "data", userJson(u, token, expire));
        }
        return loggedIn(u, "success");
    }

    private Object sendSms(Ex ex) {
        String mobile = ex.param("mobile");
        if (!validMobile(mobile)) return fail(40001, "手机号格式不正确");
        if (byMobile(mobile) == null) return fail(40004, "该手机号未注册");
        long nowMs = System.currentTimeMillis();
        String[] last = sms.get(mobile);
        if (last != null && nowMs - Long.parseLong(last[2]) < 60_000) return fail(40029, "验证码发送过于频繁，请稍后再试");
        String code = Proto.randomDigits(6);
        sms.put(mobile, new String[]{code, String.valueOf(nowMs + 5 * 60_000), String.valueOf(nowMs)});
        System.out.println("[stub] SMS to " + mobile + " (" + ex.param("smsSign") + "/" + ex.param("smsTemplate") + "): code " + code);
        return map("stateCode", 0, "msg", "验证码已发送", "data", map("code", "ok"));
    }

    String lastSmsCode(String mobile) {
        String[] s = sms.get(mobile);
        return s == null ? null : s[0];
    }

    private Object reward(Ex ex) {
        String mobile = ex.param("mobile"), code = ex.param("smsCode"), pwd = ex.param("pwd");
        User u = byMobile(mobile);
        if (u == null) return fail(40004, "该手机号未注册");
        String[] s = sms.get(mobile);
        if (s == null || Long.parseLong(s[1]) < System.currentTimeMillis() || !s[0].equals(code))
            return fail(40002, "验证码错误或已过期");
        if (pwd.isEmpty()) return fail(40001, "请输入新密码");
        sms.remove(mobile);
        u.pwdHash = hashPwd(u, pwd);
        u.updated = now();
        for (Map.Entry<String, Session> e : sessions.entrySet()) if (e.getValue().userId == u.id) sessions.remove(e.getKey());
        return loggedIn(u, "密码已重置");
    }

    private Object resetPwd(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        String pwd = ex.param("pwd");
        if (pwd.isEmpty()) return fail(40001, "请输入新密码");
        if (!u.pwdHash.isEmpty() && !u.pwdHash.equals(hashPwd(u, ex.param("origPwd")))) return fail(40002, "原密码错误");
        u.pwdHash = hashPwd(u, pwd);
        u.updated = now();
        Session s = sessions.get(ex.header("token"));
        return map("stateCode", 0, "msg", "密码设置成功", "data", userJson(u, ex.header("token"), s.expire));
    }

    private Object binding(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        String mobile = ex.param("mobile");
        if (!validMobile(mobile)) return fail(40001, "手机号格式不正确");
        synchronized (this) {
            User other = byMobile(mobile);
            if (other != null && other != u) return fail(40009, "该手机号已绑定其他账户");
            u.mobile = mobile;
        }
        u.updated = now();
        Session s = sessions.get(ex.header("token"));
        return map("stateCode", 0, "msg", "绑定成功", "data", userJson(u, ex.header("token"), s.expire));
    }

    private Object exit(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        sessions.remove(ex.header("token"));
        return map("stateCode", 0, "msg", "已退出登录");
    }

    private Object withdraw(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        users.remove(u.id);
        sessions.entrySet().removeIf(e -> e.getValue().userId == u.id);
        docs.values().removeIf(d -> d.userId == u.id);
        folders.values().removeIf(f -> f.userId == u.id);
        return map("stateCode", 0, "msg", "账户已注销");
    }

    private Object record(Ex ex) {
        User u = auth(ex);
        String type = ex.param("recordType");
        if (type.isEmpty()) return fail(40001, "缺少记录类型");
        long n = Math.max(0, ex.longParam("tokenNum", 0));
        if (u != null && type.equalsIgnoreCase("tokens")) u.tokenNum += n;
        Map<String, Object> r = map("recordType", type, "tokenNum", u != null ? u.tokenNum : n, "id", ex.longParam("id", 0),
                "type", ex.longParam("type", 0), "sharetType", ex.longParam("sharetType", 0), "userId", u == null ? 0 : u.id,
                "createTime", time(now()));
        records.add(r);
        return ok(r);
    }

    private Object feedback(Ex ex) throws Exception {
        User u = auth(ex);
        if (u == null) return needLogin();
        Map<String, String> f = ex.form();
        String d = f.getOrDefault("description", "").trim();
        if (d.isEmpty()) return fail(40001, "请填写反馈内容");
        feedbacks.add(map("userId", u.id, "description", d, "contactUs", f.getOrDefault("contactUs", ""), "createTime", time(now())));
        return map("stateCode", 0, "msg", "感谢您的反馈");
    }

    private Object collect(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        long keyId = ex.longParam("keyId", ex.longParam("id", 0));
        int type = (int) ex.longParam("type", 1);
        String key = u.id + ":" + type + ":" + keyId;
        Map<String, Object> c = collects.remove(key);
        if (c == null) {
            c = map("id", ids.incrementAndGet(), "keyId", keyId, "type", type, "sign", 1, "createTime", time(now()));
            collects.put(key, c);
            u.colNum++;
            return map("stateCode", 0, "msg", "已收藏", "data", c);
        }
        u.colNum = Math.max(0, u.colNum - 1);
        c.put("sign", 0);
        return map("stateCode", 0, "msg", "已取消收藏", "data", c);
    }

    // ------------------------------------------------------------------ VIP and entitlement

    JsonObject vipPlan(long id) {
        for (JsonElement e : readData("vips.json").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private Object vipLists(Ex ex) {
        Set<String> types = new HashSet<>(Arrays.asList(ex.param("types").split(",")));
        JsonArray out = new JsonArray();
        for (JsonElement e : readData("vips.json").getAsJsonArray())
            if (ex.param("types").isEmpty() || types.contains(e.getAsJsonObject().get("type").getAsString())) out.add(e);
        return ok(out);
    }

    /** The user's active VIP entries whose plan type belongs to the given vip-types group. */
    private List<Object[]> activeVips(User u, String group) {
        List<Object[]> out = new ArrayList<>();
        JsonElement g = readData("vip-types.json").getAsJsonObject().get(group);
        Set<Integer> types = new HashSet<>();
        if (g != null) for (JsonElement t : g.getAsJsonArray()) types.add(t.getAsInt());
        for (Map<String, Object> v : u.vips) {
            JsonObject plan = vipPlan(((Number) v.get("vipId")).longValue());
            if (plan != null && types.contains(plan.get("type").getAsInt()) && ((Number) v.get("endTime")).longValue() > System.currentTimeMillis())
                out.add(new Object[]{v, plan});
        }
        return out;
    }

    private Object userApply(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        int type = (int) ex.longParam("type", 18);
        String k = ex.param("k");
        JsonObject price = readData("orders.json").getAsJsonObject().getAsJsonObject("types").getAsJsonObject(String.valueOf(type));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("isApply", false);
        d.put("expireDay", 0);
        d.put("pay", map("total", price == null ? 0 : price.get("price").getAsDouble()));
        d.put("free", map("freeNum", u.freeNum));
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.type == type && o.status == 1 && k.equals(o.k)) {
                d.put("isApply", true);
                d.put("order", orderJson(o));
                return ok(d);
            }
        }
        String today = time(now()).substring(0, 10);
        for (Object[] av : activeVips(u, "13")) {
            @SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) av[0];
            JsonObject plan = (JsonObject) av[1];
            int limit = plan.get("num").getAsInt();
            int used = u.usesPerDay.getOrDefault(today, 0);
            long leftMs = ((Number) v.get("endTime")).longValue() - System.currentTimeMillis();
            Map<String, Object> planOut = map("id", plan.get("id").getAsInt(), "type", plan.get("type").getAsInt(),
                    "vaildTime", plan.get("vaildTime").getAsLong(), "num", limit, "title", plan.get("title").getAsString());
            d.put("vip", planOut);
            d.put("expireDay", (int) Math.ceil(leftMs / 86_400_000.0));
            if (limit <= 0 || used < limit) {
                u.usesPerDay.merge(today, 1, Integer::sum);
                u.useNum++;
                d.put("isApply", true);
                return ok(d);
            }
        }
        if (u.freeNum > 0) {
            u.freeNum--;
            u.useNum++;
            d.put("isApply", true);
            d.put("free", map("freeNum", u.freeNum));
        }
        return ok(d);
    }

    // ------------------------------------------------------------------ orders and pay (orders stay unpaid)

    Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = map("id", o.id, "no", o.no, "payNo", o.payNo, "out_trade_no", o.no, "keyId", o.keyId, "type", o.type,
                "sign", 0, "status", o.status, "couponId", 0, "source", o.source, "createTime", time(o.created),
                "updateTime", time(o.updated), "userId", o.userId,
                "info", map("id", o.id, "exType", o.type, "exId", o.keyId, "buyNum", 1, "price", o.price, "title", o.title, "imgUrl", o.imgUrl));
        if (o.type == 1) {
            JsonObject plan = vipPlan(o.keyId);
            if (plan != null) m.put("vip", plan);
        }
        User u = users.get(o.userId);
        if (o.status == 1 && u != null) m.put("vips", new ArrayList<>(u.vips));
        return m;
    }

    private Object orderCreate(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        int type = (int) ex.longParam("type", 0);
        long keyId = ex.longParam("id", 0);
        Order o = new Order();
        if (type == 1) {
            JsonObject plan = vipPlan(keyId);
            if (plan == null) return fail(40004, "会员套餐不存在");
            o.title = plan.get("title").getAsString();
            o.price = plan.get("price").getAsDouble();
        } else {
            JsonObject t = readData("orders.json").getAsJsonObject().getAsJsonObject("types").getAsJsonObject(String.valueOf(type));
            if (t == null) return fail(40001, "不支持的订单类型");
            JsonObject tpl = template((int) keyId);
            o.title = t.get("title").getAsString() + (tpl != null ? "-" + tpl.get("title").getAsString() : "");
            o.price = t.get("price").getAsDouble();
            if (tpl != null && type == 7) o.price = tpl.get("price").getAsDouble();
        }
        o.id = ids.incrementAndGet();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Proto.randomDigits(6);
        o.userId = u.id;
        o.type = type;
        o.keyId = keyId;
        o.source = ex.param("source");
        o.k = ex.param("k");
        o.tokens = ex.longParam("tokens", 0);
        o.imgUrl = "https://img.app.example/order/" + type + "/" + keyId + ".png";
        orders.put(o.id, o);
        u.orderNum++;
        return ok(orderJson(o));
    }

    private Order findOrder(Ex ex) {
        Order o = orders.get(ex.longParam("id", -1));
        if (o != null && (ex.param("no").isEmpty() || o.no.equals(ex.param("no")))) return o;
        for (Order x : orders.values()) if (x.no.equals(ex.param("no"))) return x;
        return null;
    }

    private Object orderDetails(Ex ex) {
        Order o = findOrder(ex);
        return o == null ? fail(40004, "订单不存在") : ok(orderJson(o));
    }

    private String merchant(String way) {
        JsonObject cfg = readData("project.json").getAsJsonObject();
        JsonObject w = cfg.getAsJsonObject(way.equals("wx") ? "wx" : "ali");
        return w == null ? "" : w.get("merchant").getAsString();
    }

    private Object payInfo(Ex ex, String way, String merchant) {
        if (!way.equals("wx") && !way.equals("ali")) return fail(40001, "不支持的支付方式");
        if (!merchant.equals(merchant(way))) return fail(40001, "商户号不存在");
        Order o = findOrder(ex);
        if (o == null) return fail(40004, "订单不存在");
        if (o.status == 1) return fail(40009, "订单已支付");
        o.way = way;
        o.updated = now();
        String tradeType = ex.param("tradeType").isEmpty() ? "APP" : ex.param("tradeType");
        String h5 = "http://pay.app.example/m/cashier.html?way=" + way + "&no=" + o.no;
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("h5_url", way.equals("ali") || tradeType.equals("MWEB") ? h5 : "");
        if (way.equals("wx") && tradeType.equals("APP")) {
            String prepay = "wx" + Proto.randomHex(14);
            String nonce = Proto.randomHex(8);
            String ts = String.valueOf(now());
            pay.put("partnerid", merchant);
            pay.put("prepayid", prepay);
            pay.put("packageValue", "Sign=WXPay");
            pay.put("noncestr", nonce);
            pay.put("timestamp", ts);
            pay.put("sign", Proto.sha256Hex("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + merchant
                    + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase());
        }
        return ok(map("order", orderJson(o), "pay", pay));
    }

    private Object orderQuery(Ex ex, String way, String merchant) {
        if (!merchant.equals(merchant(way))) return fail(40001, "商户号不存在");
        Order o = findOrder(ex);
        return o == null ? fail(40004, "订单不存在") : map("stateCode", 0, "msg", o.status == 1 ? "支付成功" : "订单未支付", "data", orderJson(o));
    }

    Order orderByNo(String no) {
        for (Order o : orders.values()) if (o.no.equals(no)) return o;
        return null;
    }

    // ------------------------------------------------------------------ documents and folders

    Map<String, Object> docJson(Doc d) {
        return map("id", d.id, "userId", d.userId, "folderId", d.folderId, "name", d.name, "mkey", d.mkey, "k", d.k,
                "type", d.type, "tokens", d.tokens, "templateId", d.templateId, "outlineId", d.outlineId,
                "position", d.position, "prev", d.prev, "description", d.description,
                "createTime", time(d.created), "updateTime", time(d.updated), "ver", d.ver);
    }

    private Doc ownDoc(User u, long id) {
        Doc d = docs.get(id);
        return d != null && d.userId == u.id ? d : null;
    }

    private boolean validFolder(User u, long folderId) {
        if (folderId == 0 || folderId == 1) return true;
        Folder f = folders.get(folderId);
        return f != null && f.userId == u.id;
    }

    private Object docCreate(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        String k = ex.param("k"), name = ex.param("name");
        if (k.isEmpty()) return fail(40001, "缺少文档标识");
        if (name.isEmpty() || name.length() > 35) return fail(40001, "文档名称长度需在1-35个字符");
        long folderId = ex.longParam("folderId", 1);
        if (folderId <= 0 || !validFolder(u, folderId)) return fail(40004, "文件夹不存在");
        synchronized (this) {
            for (Doc d : docs.values())
                if (d.userId == u.id && d.k.equals(k)) return map("stateCode", 0, "msg", "文档已存在", "data", docJson(d));
            Doc d = new Doc();
            d.id = ids.incrementAndGet();
            d.userId = u.id;
            d.k = k;
            d.name = name;
            d.type = (int) ex.longParam("type", 0);
            d.folderId = folderId;
            d.tokens = ex.longParam("tokens", 0);
            d.templateId = (int) ex.longParam("templateId", 0);
            d.createType = (int) ex.longParam("createType", 0);
            d.outlineId = ex.longParam("outlineId", 0);
            d.description = ex.param("description");
            docs.put(d.id, d);
            return map("stateCode", 0, "msg", "创建成功", "data", docJson(d));
        }
    }

    /** One path, three actions: rename (name), move / bin / restore / delete (folderId), save (mkey, ver, ...). */
    private Object docUpdate(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        Doc d = ownDoc(u, ex.longParam("id", -1));
        if (d == null) return fail(40004, "文档不存在");
        if (ex.q.containsKey("folderId") && !ex.q.containsKey("mkey")) {
            long f = ex.longParam("folderId", 1);
            if (f < 0) {
                docs.remove(d.id);
                return map("stateCode", 0, "msg", "已彻底删除", "data", docJson(d));
            }
            if (!validFolder(u, f)) return fail(40004, "文件夹不存在");
            d.folderId = f;
        }
        if (ex.q.containsKey("name")) {
            String name = ex.param("name");
            if (name.isEmpty() || name.length() > 35) return fail(40001, "文档名称长度需在1-35个字符");
            d.name = name;
        }
        if (ex.q.containsKey("mkey")) {
            int ver = (int) ex.longParam("ver", d.ver);
            if (ver < d.ver) return fail(40009, "文档版本已过期");
            d.mkey = ex.param("mkey");
            d.ver = ver;
            d.prev = ex.longParam("prev", d.prev);
            d.position = ex.longParam("position", d.position);
            d.outlineId = ex.longParam("outlineId", d.outlineId);
        }
        if (ex.q.containsKey("tokens")) d.tokens = ex.longParam("tokens", d.tokens);
        d.updated = now();
        return map("stateCode", 0, "msg", "更新成功", "data", docJson(d));
    }

    private Object docLists(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        long folderId = ex.longParam("folderId", 1);
        String search = ex.param("search");
        Set<String> types = ex.param("types").isEmpty() ? null : new HashSet<>(Arrays.asList(ex.param("types").split(",")));
        List<Doc> list = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (d.userId != u.id) continue;
            if (!search.isEmpty()) {
                if (d.folderId == 0 || !d.name.toLowerCase().contains(search.toLowerCase())) continue;
                if (folderId > 1 && d.folderId != folderId) continue;
            } else if (d.folderId != folderId) continue;
            if (types != null && !types.contains(String.valueOf(d.type))) continue;
            list.add(d);
        }
        String order = ex.param("order");
        Comparator<Doc> c = order.equals("createTime") ? Comparator.comparingLong(d -> d.created)
                : order.equals("name") ? Comparator.comparing(d -> d.name) : Comparator.comparingLong(d -> d.updated);
        list.sort(c.thenComparingLong(d -> d.id).reversed());
        int start = (int) Math.max(0, ex.longParam("start", 0));
        int num = (int) Math.max(1, ex.longParam("num", 20));
        List<Object> out = new ArrayList<>();
        for (int i = start; i < Math.min(list.size(), start + num); i++) out.add(docJson(list.get(i)));
        return ok(out);
    }

    private Object docDetails(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        Doc d = ownDoc(u, ex.longParam("id", -1));
        return d == null ? fail(40004, "文档不存在") : ok(docJson(d));
    }

    private Map<String, Object> folderJson(Folder f) {
        return map("id", f.id, "name", f.name, "createTime", time(f.created), "updateTime", time(f.updated));
    }

    private Object folderLists(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        List<Folder> list = new ArrayList<>();
        for (Folder f : folders.values()) if (f.userId == u.id) list.add(f);
        list.sort(Comparator.comparingLong(f -> f.id));
        List<Object> out = new ArrayList<>();
        for (Folder f : list) out.add(folderJson(f));
        return ok(out);
    }

    private static String folderNameError(String name) {
        if (name.isEmpty()) return "请输入文件夹名称";
        if (name.length() > 20) return "文件夹名称不能超过20个字符";
        if (name.matches(".*[\\\\/:*?\"<>|].*")) return "文件夹名称不能包含特殊字符";
        return null;
    }

    private Object folderCreate(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        String name = ex.param("name");
        String err = folderNameError(name);
        if (err != null) return fail(40001, err);
        synchronized (this) {
            for (Folder f : folders.values()) if (f.userId == u.id && f.name.equals(name)) return fail(40009, "文件夹已存在");
            Folder f = new Folder();
            f.id = ids.incrementAndGet();
            f.userId = u.id;
            f.name = name;
            folders.put(f.id, f);
            return map("stateCode", 0, "msg", "创建成功", "data", folderJson(f));
        }
    }

    private Object folderUpdate(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        Folder f = folders.get(ex.longParam("id", -1));
        if (f == null || f.userId != u.id) return fail(40004, "文件夹不存在");
        if (ex.param("status").equals("0")) {
            for (Doc d : docs.values()) if (d.userId == u.id && d.folderId == f.id) return fail(40009, "文件夹不为空，无法删除");
            folders.remove(f.id);
            return map("stateCode", 0, "msg", "删除成功", "data", folderJson(f));
        }
        String name = ex.param("name");
        String err = folderNameError(name);
        if (err != null) return fail(40001, err);
        for (Folder o : folders.values()) if (o != f && o.userId == u.id && o.name.equals(name)) return fail(40009, "文件夹已存在");
        f.name = name;
        f.updated = now();
        return map("stateCode", 0, "msg", "修改成功", "data", folderJson(f));
    }

    // ------------------------------------------------------------------ catalogue: categories, banners, templates

    private Object categoryLists(Ex ex) {
        long id = ex.longParam("categoryId", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : readData("categories.json").getAsJsonArray())
            if (id <= 0 || e.getAsJsonObject().get("id").getAsLong() == id) out.add(e);
        return ok(out);
    }

    private Object bannerLists(Ex ex) {
        Set<String> wanted = new HashSet<>(Arrays.asList(ex.param("ids").split(",")));
        JsonArray out = new JsonArray();
        for (JsonElement e : readData("banners.json").getAsJsonArray())
            if (wanted.contains(e.getAsJsonObject().get("id").getAsString())) out.add(e);
        return ok(out);
    }

    private Object themeLists() {
        JsonArray out = new JsonArray();
        for (JsonElement e : readData("themes.json").getAsJsonArray())
            if (e.getAsJsonObject().get("status").getAsInt() == 1) out.add(e);
        return ok(out);
    }

    private JsonObject templatesData() {
        return readData("templates.json").getAsJsonObject();
    }

    JsonObject template(int id) {
        for (JsonElement e : templatesData().getAsJsonArray("templates"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private int categoryOfItem(int itemId) {
        for (JsonElement c : readData("categories.json").getAsJsonArray())
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items"))
                if (i.getAsJsonObject().get("id").getAsInt() == itemId) return c.getAsJsonObject().get("id").getAsInt();
        return -1;
    }

    private String itemText(int itemId) {
        for (JsonElement c : readData("categories.json").getAsJsonArray())
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items"))
                if (i.getAsJsonObject().get("id").getAsInt() == itemId)
                    return i.getAsJsonObject().get("name").getAsString() + " " + i.getAsJsonObject().get("keyword").getAsString();
        return "";
    }

    private Map<String, Object> templateJson(JsonObject t, boolean full) {
        int id = t.get("id").getAsInt();
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : new String[]{"id", "title", "categoryItemId", "editType", "rec", "recTime", "useNum", "colNum", "price", "status"})
            m.put(f, t.get(f));
        m.put("id", id);
        m.put("broNum", t.get("broNum").getAsInt() + templateViews.getOrDefault(id, 0));
        m.put("useNum", t.get("useNum").getAsInt() + templateUses.getOrDefault(id, 0));
        m.put("imgUrl", "https://img.app.example/template/" + id + ".png");
        if (full) {
            List<String> images = new ArrayList<>();
            for (JsonElement pid : templatesData().getAsJsonArray("deck"))
                images.add("https://img.app.example/template/" + id + "/" + (id * 100 + pid.getAsInt()) + ".png");
            m.put("images", images);
            m.put("info", templateInfo(t));
        }
        return m;
    }

    private Map<String, Object> templateInfo(JsonObject t) {
        int id = t.get("id").getAsInt();
        // a slide template is its page list; a document or sheet template is a file of its own kind
        String format = templateFormat(t);
        return map("id", id, "templateId", id, "origType", t.get("editType").getAsInt(), "extType", t.get("extType").getAsInt(),
                "scale", "16:9", "size", "1280x720", "pageNum", templatesData().getAsJsonArray("deck").size(),
                "colors", t.get("color").getAsString(), "format", format, "description", t.get("title").getAsString(),
                "shareNum", 0, "code", "T" + id, "downAddr", format.equals("pptx") ? "https://data.app.example/template/lists/" + id + ".JSON"
                        : "https://data.app.example/template/file/" + id + "." + format,
                "videoAddr", "", "buyNum", 0);
    }

    /** editType 6 is a slide template, 2 a sheet template, any other a document template. */
    private static String templateFormat(JsonObject t) {
        int kind = t.get("editType").getAsInt();
        return kind == 6 ? "pptx" : kind == 2 ? "xlsx" : "docx";
    }

    /**
     * The file of a document or sheet template, made from the template: a .docx of its title, its
     * category item and one heading per keyword of the item; or a .xlsx whose sheet has the title, a
     * header row of the item and its keywords, numbered rows and a row of column sums.
     */
    private byte[] templateFile(JsonObject t) throws Exception {
        String title = Ex.html(t.get("title").getAsString());
        String[] words = Ex.html(itemText(t.get("categoryItemId").getAsInt())).split(" ");
        if (templateFormat(t).equals("xlsx")) {
            StringBuilder rows = new StringBuilder("<row r=\"1\"><c r=\"A1\" t=\"inlineStr\"><is><t>" + title + "</t></is></c></row><row r=\"2\">");
            for (int c = 0; c < words.length; c++)
                rows.append("<c r=\"").append((char) ('A' + c)).append("2\" t=\"inlineStr\"><is><t>").append(words[c]).append("</t></is></c>");
            rows.append("</row>");
            for (int r = 3; r <= 6; r++) {
                rows.append("<row r=\"").append(r).append("\"><c r=\"A").append(r).append(r < 6 ? "\"><v>" + (r - 2) + "</v></c>" : "\" t=\"inlineStr\"><is><t>合计</t></is></c>");
                for (int c = 1; r == 6 && c < words.length; c++)
                    rows.append("<c r=\"").append((char) ('A' + c)).append("6\"><f>SUM(").append((char) ('A' + c)).append("3:").append((char) ('A' + c)).append("5)</f></c>");
                rows.append("</row>");
            }
            return officeFile(true, words[0], rows.toString());
        }
        StringBuilder body = new StringBuilder("<w:p><w:pPr><w:jc w:val=\"center\"/></w:pPr><w:r><w:rPr><w:b/><w:sz w:val=\"36\"/></w:rPr><w:t>"
                + title + "</w:t></w:r></w:p><w:p><w:r><w:t>" + words[0] + "</w:t></w:r></w:p>");
        for (int i = 1; i < words.length; i++)
            body.append("<w:p><w:r><w:rPr><w:b/></w:rPr><w:t>").append("一二三四五六七八九".charAt((i - 1) % 9)).append("、").append(words[i])
                    .append("</w:t></w:r></w:p><w:p><w:r><w:t>").append(title).append("的").append(words[i]).append("：</w:t></w:r></w:p>");
        return officeFile(false, null, body.toString());
    }

    /** A .xlsx of one sheet named sheetName holding these sheetData rows, or a .docx whose body holds these paragraphs. */
    static byte[] officeFile(boolean sheet, String sheetName, String content) throws Exception {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
        String ns = "http://schemas.openxmlformats.org/";
        String main = sheet ? "xl/workbook.xml" : "word/document.xml";
        Map<String, String> parts = new LinkedHashMap<>();
        parts.put("[Content_Types].xml", head + "<Types xmlns=\"" + ns + "package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/" + main + "\" ContentType=\""
                + (sheet ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                : "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>") + "</Types>");
        String rel = head + "<Relationships xmlns=\"" + ns + "package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"" + ns
                + "officeDocument/2006/relationships/%s\" Target=\"%s\"/></Relationships>";
        parts.put("_rels/.rels", String.format(rel, "officeDocument", main));
        if (sheet) {
            parts.put(main, head + "<workbook xmlns=\"" + ns + "spreadsheetml/2006/main\" xmlns:r=\"" + ns
                    + "officeDocument/2006/relationships\"><sheets><sheet name=\"" + sheetName + "\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
            parts.put("xl/_rels/workbook.xml.rels", String.format(rel, "worksheet", "worksheets/sheet1.xml"));
            parts.put("xl/worksheets/sheet1.xml", head + "<worksheet xmlns=\"" + ns + "spreadsheetml/2006/main\"><sheetData>" + content + "</sheetData></worksheet>");
        } else {
            parts.put(main, head + "<w:document xmlns:w=\"" + ns + "wordprocessingml/2006/main\"><w:body>" + content + "<w:sectPr/></w:body></w:document>");
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (Map.Entry<String, String> part : parts.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(part.getKey()));
                zip.write(part.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    private Object templateLists(Ex ex) {
        int categoryId = (int) ex.longParam("categoryId", 0);
        int itemId = (int) ex.longParam("categoryItemId", 0);
        Set<String> editTypes = new HashSet<>();
        if (!ex.param("editType").isEmpty()) editTypes.add(ex.param("editType"));
        else if (!ex.param("editTypes").isEmpty()) editTypes.addAll(Arrays.asList(ex.param("editTypes").split(",")));
        // a list holding 0 is the app's search of every kind (SearchTemplateListsActivity: editType 0 or less)
        if (editTypes.contains("0")) editTypes.clear();
        String search = ex.param("search").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : templatesData().getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            int item = t.get("categoryItemId").getAsInt();
            if (t.get("status").getAsInt() != 1) continue;
            if (categoryId > 0 && categoryOfItem(item) != categoryId) continue;
            if (itemId > 0 && item != itemId) continue;
            if (!editTypes.isEmpty() && !editTypes.contains(t.get("editType").getAsString())) continue;
            if (!search.isEmpty() && !(t.get("title").getAsString() + " " + itemText(item)).toLowerCase().contains(search)) continue;
            list.add(t);
        }
        String order = ex.param("order").isEmpty() ? "recTime" : ex.param("order");
        list.sort(Comparator.comparingLong((JsonObject t) -> {
            if (order.equals("broNum")) return t.get("broNum").getAsLong() + templateViews.getOrDefault(t.get("id").getAsInt(), 0);
            if (order.equals("useNum")) return t.get("useNum").getAsLong() + templateUses.getOrDefault(t.get("id").getAsInt(), 0);
            JsonElement v = t.get(order.equals("createTime") ? "createTime" : "recTime");
            return v == null ? 0 : v.getAsLong();
        }).thenComparingInt(t -> t.get("id").getAsInt()).reversed());
        int page = (int) Math.max(1, ex.longParam("page", 1));
        int num = (int) Math.max(1, ex.longParam("num", 20));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * num; i < Math.min(list.size(), page * num); i++) out.add(templateJson(list.get(i), false));
        return ok(out);
    }

    private Object templateDetails(Ex ex) {
        int id = (int) ex.longParam("id", -1);
        JsonObject t = template(id);
        if (t == null) return fail(40004, "模板不存在");
        templateViews.merge(id, 1, Integer::sum);
        Map<String, Object> m = templateJson(t, true);
        List<Object> rec = new ArrayList<>();
        for (JsonElement e : templatesData().getAsJsonArray("templates")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() != id && o.get("categoryItemId").getAsInt() == t.get("categoryItemId").getAsInt())
                rec.add(templateJson(o, false));
        }
        m.put("recommends", rec);
        User u = auth(ex);
        m.put("apply", map("isApply", templateApplies(u, t)));
        return ok(m);
    }

    private Object templateDownAddr(Ex ex) {
        User u = auth(ex);
        if (u == null) return needLogin();
        JsonObject t = template((int) ex.longParam("id", -1));
        if (t == null) return fail(40004, "模板不存在");
        Map<String, Object> info = templateInfo(t);
        info.put("apply", map("isApply", templateApplies(u, t)));
        return ok(info);
    }

    private boolean templateApplies(User u, JsonObject t) {
        if (t.get("price").getAsDouble() <= 0) return true;
        return u != null && !(activeVips(u, "11").isEmpty() && activeVips(u, "13").isEmpty());
    }

    /** Pages of a template: shared layout from templates.json, ids and keys made per template. */
    private Object templatePages(Ex ex) {
        int id = (int) ex.longParam("id", -1);
        JsonObject t = template(id);
        if (t == null) return fail(40004, "模板不存在");
        JsonObject data = templatesData();
        List<Object> masters = new ArrayList<>(), pages = new ArrayList<>(), conns = new ArrayList<>();
        for (JsonElement m : data.getAsJsonArray("masters")) {
            int mid = id * 100 + 50 + m.getAsJsonObject().get("id").getAsInt();
            masters.add(map("id", mid, "k", "t" + id + "m" + mid, "nodeNum", 0, "type", 0, "slide", ""));
        }
        for (JsonElement pe : data.getAsJsonArray("pages")) {
            JsonObject p = pe.getAsJsonObject();
            int pid = id * 100 + p.get("id").getAsInt();
            pages.add(map("id", pid, "k", "t" + id + "p" + pid, "nodeNum", p.get("nodeNum").getAsInt(), "type", p.get("type").getAsInt(),
                    "slide", "https://img.app.example/template/" + id + "/" + pid + ".png"));
            conns.add(map("id", pid, "templateId", id, "masterId", id * 100 + 50 + p.get("master").getAsInt(), "pageId", pid));
        }
        User u = auth(ex);
        boolean apply = templateApplies(u, t);
        if (apply && ex.param("use").equals("1")) templateUses.merge(id, 1, Integer::sum);
        Map<String, Object> m = templateJson(t, true);
        m.put("apply", map("isApply", apply));
        m.put("masters", masters);
        m.put("pages", pages);
        m.put("conns", conns);
        return ok(m);
    }

    // ------------------------------------------------------------------ static JSON on data.app.example

    private boolean staticJson(Ex ex, String p) throws Exception {
        try {
            return staticFile(ex, p);
        } catch (NumberFormatException e) {
            return notFound(ex);
        }
    }

    private boolean staticFile(Ex ex, String p) throws Exception {
        String[] seg = p.split("/");
        if (seg.length == 3 && seg[0].equals("template") && seg[1].equals("lists") && seg[2].endsWith(".JSON")) {
            int id = Integer.parseInt(seg[2].substring(0, seg[2].length() - 5));
            if (template(id) == null) return notFound(ex);
            List<Integer> nums = new ArrayList<>();
            for (JsonElement pid : templatesData().getAsJsonArray("deck")) nums.add(id * 100 + pid.getAsInt());
            ex.json(nums);
            return true;
        }
        if (seg.length == 3 && seg[0].equals("template") && seg[1].equals("file") && seg[2].contains(".")) {
            JsonObject t = template(Integer.parseInt(seg[2].substring(0, seg[2].indexOf('.'))));
            String format = t == null ? null : templateFormat(t);
            if (format == null || format.equals("pptx") || !seg[2].endsWith("." + format)) return notFound(ex);
            ex.send(200, "application/vnd.openxmlformats-officedocument." + (format.equals("xlsx") ? "spreadsheetml.sheet" : "wordprocessingml.document"), templateFile(t));
            return true;
        }
        if (seg.length == 3 && seg[0].equals("template") && seg[1].equals("data") && seg[2].endsWith(".JSON")) {
            Object page = pageData(seg[2].substring(0, seg[2].length() - 5));
            if (page == null) return notFound(ex);
            ex.json(page);
            return true;
        }
        if (seg.length == 4 && seg[0].equals("doc") && seg[1].equals("lists")) {
            User u = byUnionid(seg[2]);
            if (u != null) for (Doc d : docs.values()) if (d.userId == u.id && d.k.equals(seg[3])) {
                ex.json(docJson(d));
                return true;
            }
            return notFound(ex);
        }
        return notFound(ex);
    }

    private static boolean notFound(Ex ex) throws Exception {
        ex.text(404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                + "<Message>The specified key does not exist.</Message><Key>" + Ex.html(ex.path) + "</Key></Error>");
        return true;
    }

    /**
     * Page data of one template page or master, keyed "t{template}p{page}" or "t{template}m{master}".
     * The elements are built from the page's type and node count and the template's title and
     * colour, then encrypted with the page key as the app's document data is (Proto.documentEncrypt).
     */
    Object pageData(String key) {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("t(\\d+)([pm])(\\d+)").matcher(key);
        if (!mt.matches()) return null;
        int id = Integer.parseInt(mt.group(1));
        int local = Integer.parseInt(mt.group(3)) - id * 100;
        JsonObject t = template(id);
        if (t == null) return null;
        String color = t.get("color").getAsString();
        String title = t.get("title").getAsString();
        List<Object> els = new ArrayList<>();
        Map<String, Object> bg;
        String remark;
        if (mt.group(2).equals("m")) {
            int master = local - 50;
            boolean found = false;
            for (JsonElement m : templatesData().getAsJsonArray("masters")) found |= m.getAsJsonObject().get("id").getAsInt() == master;
            if (!found) return null;
            remark = "master " + master;
            bg = map("type", "gradient", "color", color, "gradientColor", Arrays.asList(color, "#ffffff"), "gradientRotate", 90 * master,
                    "gradientType", "linear", "image", "", "imageSize", "cover");
            els.add(shape("m" + master + "-bar", 0, 0, 1280, master == 1 ? 12 : 72, color));
        } else {
            JsonObject page = null;
            for (JsonElement pe : templatesData().getAsJsonArray("pages"))
                if (pe.getAsJsonObject().get("id").getAsInt() == local) page = pe.getAsJsonObject();
            if (page == null) return null;
            int type = page.get("type").getAsInt(), nodes = page.get("nodeNum").getAsInt();
            remark = page.get("name").getAsString();
            bg = map("type", "solid", "color", type == 1 || type == 5 ? color : "#ffffff", "gradientColor", new ArrayList<>(),
                    "gradientRotate", 0, "gradientType", "", "image", "", "imageSize", "cover");
            String fg = type == 1 || type == 5 ? "#ffffff" : "#333333";
            // element ids tell the editor what to fill in from the outline: "#..." the page title,
            // "N-*..." the N-th outline item's label, "@N-*..." its text; a chapter's slots (points
            // written right under its "## " line, which outlines mostly leave to its sections) have
            // no sample text, so an empty slot shows nothing
            els.add(text("#title", 80, type == 1 ? 260 : 60, 1120, 100, type == 1 ? title : remark, type == 1 ? 48 : 32, fg));
            int rowH = nodes > 0 ? Math.min(110, 480 / nodes) : 0;
            for (int i = 0; i < nodes; i++) {
                els.add(text((i + 1) + "-*label", 120, 190 + i * rowH, 300, rowH - 10, type == 3 ? "" : String.valueOf(i + 1), 22, fg));
                els.add(text("@" + (i + 1) + "-*node", 440, 190 + i * rowH, 720, rowH - 10, type == 3 ? "" : remark + " " + (i + 1), 22, fg));
            }
        }
        return map("id", key, "remark", remark, "background", bg,
                "elements", Proto.documentEncrypt(Ex.GSON.toJson(els), key));
    }

    private static Map<String, Object> text(String id, int left, int top, int w, int h, String content, int size, String color) {
        return map("id", id, "type", "text", "left", left, "top", top, "width", w, "height", h, "rotate", 0,
                "content", "<p style=\"font-size:" + size + "px;color:" + color + "\">" + Ex.html(content) + "</p>", "defaultColor", color);
    }

    private static Map<String, Object> shape(String id, int left, int top, int w, int h, String fill) {
        return map("id", id, "type", "shape", "left", left, "top", top, "width", w, "height", h, "rotate", 0,
                "viewBox", Arrays.asList(200, 200), "path", "M 0 0 L 200 0 L 200 200 L 0 200 Z", "fill", fill, "fixedRatio", false);
    }
}

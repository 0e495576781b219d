/*
 * Stand-in for: the LLM forwarding gateway (https://api.llm-gateway.example/llm/forwarding/<platform><uri>,
 * called by cc.norsavio.aiword.activity.GenerateActivity through ApiAskService.extractText and an
 * OkHttp EventSource). No model is available, so the answer is built plainly from the request's
 * own text, in the OpenAI chat-completion shape the app parses:
 *   - "subject" (LLM-Prompt header, non-streaming): {"subject": first sentence of the text, "major": ...};
 *   - "outline" (streaming): a Markdown outline (# title, ## chapters, ### sections of 1-4
 *     "- **label**: text" points, the form the slide editor keeps) made from the words of the topic;
 *   - "text" (streaming): a Markdown outline made from the paragraphs and sentences of the text.
 * Streaming replies are server-sent events: one chat.completion.chunk per line, a usage chunk,
 * then "data: [DONE]". The LLM-State header must equal getForwardConfigState(LLM-TimeStamp).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.Ex.map;

final class LlmHandler {
    private static final long DELAY_MS = Long.getLong("stubs.llm.delayMs", 5);

    void handle(Ex ex) throws Exception {
        if (!ex.method.equals("POST") || !ex.path.startsWith("/llm/forwarding/")) {
            ex.json(map("err", true, "msg", "no such endpoint"));
            return;
        }
        String ts = ex.header("LLM-TimeStamp");
        boolean signed = ts != null && Proto.same(ex.header("LLM-State"), Proto.forwardState(ts.trim()));
        JsonObject req;
        try {
            JsonElement e = new JsonParser().parse(ex.bodyText());
            req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            req = new JsonObject();
        }
        boolean stream = req.has("stream") && req.get("stream").getAsBoolean();
        String model = req.has("model") && !req.get("model").isJsonNull() ? req.get("model").getAsString() : "stub";
        String mode = ex.header("LLM-Prompt") == null ? "" : ex.header("LLM-Prompt").trim().toLowerCase();
        List<String> system = new ArrayList<>(), user = new ArrayList<>();
        if (req.has("messages") && req.get("messages").isJsonArray()) {
            for (JsonElement m : req.getAsJsonArray("messages")) {
                if (!m.isJsonObject() || !m.getAsJsonObject().has("content")) continue;
                String role = m.getAsJsonObject().has("role") ? m.getAsJsonObject().get("role").getAsString() : "user";
                (role.equals("user") ? user : system).add(m.getAsJsonObject().get("content").getAsString());
            }
        }
        if (!signed || user.isEmpty()) {
            String msg = !signed ? "LLM-State 校验失败" : "缺少用户消息";
            if (stream) sse(ex, List.of(Ex.GSON.toJson(map("err", true, "msg", msg))));
            else ex.json(map("err", true, "msg", msg));
            return;
        }
        String source = user.get(0).trim();
        boolean english = isEnglish(system, source);
        long promptTokens = tokens(String.join("\n", system) + String.join("\n", user));
        String answer;
        if (mode.equals("subject") || !stream) answer = Ex.GSON.toJson(subject(source));
        else if (mode.equals("text")) answer = outlineFromText(source, english);
        else answer = outlineFromTopic(source, english);
        long completion = tokens(answer);
        Map<String, Object> usage = map("prompt_tokens", promptTokens, "completion_tokens", completion, "total_tokens", promptTokens + completion);
        String id = "chatcmpl-" + Proto.randomHex(12);
        long created = ApiHandlers.now();
        if (!stream) {
            ex.json(map("id", id, "object", "chat.completion", "created", created, "model", model,
                    "choices", List.of(map("index", 0, "finish_reason", "stop", "message", map("role", "assistant", "content", answer))),
                    "usage", usage));
            return;
        }
        List<String> events = new ArrayList<>();
        int start = 0;
        while (start < answer.length()) {
            int nl = answer.indexOf('\n', start);
            int end = nl < 0 ? answer.length() : nl + 1;
            events.add(chunk(id, created, model, map("content", answer.substring(start, end)), null, null));
            start = end;
        }
        events.add(chunk(id, created, model, map(), "stop", null));
        events.add(chunk(id, created, model, null, null, usage));
        events.add("[DONE]");
        sse(ex, events);
    }

    private static String chunk(String id, long created, Object model, Map<String, Object> delta, String finish, Object usage) {
        Map<String, Object> c = map("id", id, "object", "chat.completion.chunk", "created", created, "model", model);
        c.put("choices", delta == null ? List.of() : List.of(map("index", 0, "delta", delta, "finish_reason", finish)));
        if (usage != null) c.put("usage", usage);
        return Ex.GSON.toJson(c);
    }

    private static void sse(Ex ex, List<String> events) throws Exception {
        ex.setHeader("Content-Type", "text/event-stream;charset=utf-8");
        ex.setHeader("Cache-Control", "no-cache");
        ex.x.sendResponseHeaders(200, 0);
        ex.markSent();
        try (OutputStream out = ex.x.getResponseBody()) {
            for (String e : events) {
                out.write(("data: " + e + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (DELAY_MS > 0) Thread.sleep(DELAY_MS);
            }
        } finally {
            ex.x.close();
        }
    }

    /** Rough token count: one per CJK character, one per run of letters or digits, one per other symbol. */
    static long tokens(String s) {
        long n = 0;
        boolean inWord = false;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isLetterOrDigit(cp) && cp < 0x2E80) {
                if (!inWord) n++;
                inWord = true;
            } else {
                inWord = false;
                if (!Character.isWhitespace(cp)) n++;
            }
        }
        return n;
    }

    private static boolean isEnglish(List<String> system, String source) {
        for (String s : system) {
            String l = s.toLowerCase();
            if (l.contains("english") || s.contains("英文") || s.contains("英语")) return true;
            if (s.contains("中文") || s.contains("简体")) return false;
        }
        return source.codePoints().noneMatch(cp -> cp >= 0x2E80);
    }

    static String firstSentence(String text, int max) {
        String t = text.trim();
        String[] parts = t.split("[\\n。！？!?；;]|\\.(\\s|$)");
        String s = parts.length == 0 ? t : parts[0].trim();
        if (s.isEmpty()) s = t;
        s = s.replaceAll("^[#\\-*\\s]+", "").trim();
        return clip(s, s.codePoints().allMatch(cp -> cp < 0x2E80) ? max * 2 : max);
    }

    private static Map<String, Object> subject(String text) {
        String subject = firstSentence(text, 30);
        String major = "文字从业者";
        String[][] fields = {{"教学", "教师"}, {"课程", "教师"}, {"学生", "教师"}, {"销售", "销售经理"}, {"市场", "市场营销人员"},
                {"财务", "财务人员"}, {"医", "医务工作者"}, {"软件", "软件工程师"}, {"代码", "软件工程师"}, {"设计", "设计师"}};
        for (String[] f : fields) if (text.contains(f[0])) {
            major = f[1];
            break;
        }
        return map("subject", subject, "major", major);
    }

    /**
     * Splits a topic into its words: on spaces and punctuation; Chinese runs also on function
     * characters (的 在 与 ...), and runs longer than four characters into two-character words.
     */
    private static final Set<String> STOP = new java.util.HashSet<>(java.util.Arrays.asList(
            "a", "an", "and", "or", "the", "of", "in", "on", "for", "to", "with", "by", "is", "are", "at", "from", "as"));

    static List<String> words(String topic) {
        Set<String> out = new LinkedHashSet<>();
        for (String w : topic.split("[\\s\\p{Punct}，。、；：！？“”‘’（）《》【】]+")) {
            for (String part : w.split("[的在与和及对中之于了是为把被从向以]+")) {
                if (part.isEmpty() || STOP.contains(part.toLowerCase())) continue;
                int n = part.codePointCount(0, part.length());
                if (part.codePoints().allMatch(cp -> cp >= 0x2E80) && n > 4) {
                    int[] cps = part.codePoints().toArray();
                    for (int i = 0; i < cps.length; i += 2) out.add(new String(cps, i, Math.min(2, cps.length - i)));
                } else out.add(part);
            }
        }
        if (out.isEmpty()) out.add(topic.trim());
        return new ArrayList<>(out);
    }

    /** One point as the slide editor keeps it: "- **label**: text". */
    private static void point(StringBuilder sb, String label, String text) {
        sb.append("- **").append(label).append("**: ").append(text).append("\n");
    }

    static String outlineFromTopic(String topic, boolean en) {
        String title = firstSentence(topic, 40);
        List<String> words = words(title);
        StringBuilder sb = new StringBuilder("# ").append(title).append("\n\n");
        int ch = 1;
        sb.append("## ").append(ch++).append(". ").append(en ? "Overview of " + title : title + "概述").append("\n");
        sb.append("### ").append(en ? "What " + title + " is about" : title + "是什么").append("\n");
        point(sb, en ? "Topic" : "主题", title);
        point(sb, en ? "Key words" : "关键词", String.join(en ? ", " : "、", words));
        point(sb, en ? "Start" : "重点", en ? "Starting from " + words.get(0) : "从" + words.get(0) + "入手");
        point(sb, en ? "Goal" : "目标", en ? "Getting " + title + " done" : "做好" + title);
        sb.append("\n");
        // A chapter's two sections hold 4-1, 3-2, 2-3, 1-4 points in turn, so a deck with two
        // content pages of each size gives every point a slot.
        for (int j = 0; j < Math.min(words.size(), 6); j++) {
            String w = words.get(j);
            String[][] keys = en ? new String[][]{{"Link", w + " in " + title}, {"Examples", "Examples of " + w}, {"Needs", "What " + w + " needs"}, {"Value", "What " + w + " brings"}}
                    : new String[][]{{"关系", w + "与" + title + "的关系"}, {"实例", w + "的实例"}, {"要求", w + "的要求"}, {"意义", w + "对" + title + "的意义"}};
            String[][] steps = en ? new String[][]{{"Method", "Steps for " + w}, {"Roles", "Who does what in " + w}, {"Timeline", "Timeline of " + w}, {"Check", "Checking " + w}}
                    : new String[][]{{"方法", w + "的方法与步骤"}, {"分工", w + "的分工"}, {"安排", w + "的时间安排"}, {"检查", w + "的效果检查"}};
            sb.append("## ").append(ch++).append(". ").append(w).append("\n");
            sb.append("### ").append(en ? "Key points of " + w : w + "的要点").append("\n");
            for (int k = 0; k < 4 - j % 4; k++) point(sb, keys[k][0], keys[k][1]);
            sb.append("### ").append(en ? "Practice of " + w : w + "的实践").append("\n");
            for (int k = 0; k <= j % 4; k++) point(sb, steps[k][0], steps[k][1]);
            sb.append("\n");
        }
        sb.append("## ").append(ch).append(". ").append(en ? "Summary" : "总结").append("\n");
        sb.append("### ").append(en ? "Review of " + title : "回顾" + title).append("\n");
        point(sb, en ? "Next steps" : "下一步", en ? "Next steps for " + title : title + "的下一步计划");
        return sb.toString();
    }

    /** Cuts to max characters, at a space when the text has words. */
    static String clip(String s, int max) {
        if (s.length() <= max) return s;
        String c = s.substring(0, max);
        int sp = c.lastIndexOf(' ');
        return sp > max / 2 ? c.substring(0, sp) : c;
    }

    static String outlineFromText(String text, boolean en) {
        String title = firstSentence(text, 30);
        List<String> paragraphs = new ArrayList<>();
        for (String p : text.split("\\n+")) if (!p.trim().isEmpty()) paragraphs.add(p.trim());
        if (paragraphs.size() < 2) {
            paragraphs.clear();
            for (String s : text.split("(?<=[。！？!?.])")) if (!s.trim().isEmpty()) paragraphs.add(s.trim());
        }
        StringBuilder sb = new StringBuilder("# ").append(title).append("\n\n");
        int ch = 1;
        for (String p : paragraphs.subList(0, Math.min(paragraphs.size(), 8))) {
            List<String> sentences = new ArrayList<>();
            for (String x : p.split("(?<=[。！？；!?;.])")) if (!x.trim().isEmpty()) sentences.add(x.trim());
            sb.append("## ").append(ch++).append(". ").append(firstSentence(p, 20)).append("\n");
            // the paragraph's further sentences, up to 4 points a section, each labelled by its first clause
            List<String> rest = sentences.size() <= 1 ? List.of(p) : sentences.subList(1, sentences.size());
            for (int i = 0; i < rest.size(); i += 4) {
                sb.append("### ").append(en ? "Key points" : "要点").append("\n");
                for (String x : rest.subList(i, Math.min(rest.size(), i + 4))) {
                    String[] kv = x.split("[，,：:]", 2);
                    point(sb, firstSentence(kv[0], 20), clip(kv.length > 1 && !kv[1].trim().isEmpty() ? kv[1].trim() : x, 60));
                }
            }
            sb.append("\n");
        }
        sb.append("## ").append(ch).append(". ").append(en ? "Summary" : "总结").append("\n");
        sb.append("### ").append(en ? "Review of " + title : "回顾" + title).append("\n");
        point(sb, en ? "Parts" : "部分", (ch - 1) + (en ? " parts in total" : "个部分"));
        return sb.toString();
    }
}

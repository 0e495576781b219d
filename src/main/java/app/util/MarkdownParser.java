package app.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small markdown helpers used when rebuilding a document's text.
 */
public class MarkdownParser {

    /** Markdown image: ![alt](url "title"). Groups: 1 alt, 2 url. */
    private static final Pattern IMAGE = Pattern.compile("!\\[([^\\]]*)\\]\\(([^)]*)\\)");
    /** HTML image tag. */
    private static final Pattern HTML_IMAGE = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * The text split into lines at '\n' (a trailing empty line is kept), as the line deltas index
     * them. null/empty text gives an empty list.
     */
    public static List<String> toLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split("\n", -1)));
    }

    /**
     * Image blocks in the text, in order: markdown images and, when withHtml is true, HTML img
     * tags. Each map holds the whole block under key 0 and the regex groups under 1.. (alt, url).
     */
    public static List<Map<Integer, String>> findBlocks(String text, boolean withHtml) {
        List<Map<Integer, String>> blocks = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return blocks;
        }
        collect(IMAGE.matcher(text), blocks);
        if (withHtml) {
            collect(HTML_IMAGE.matcher(text), blocks);
        }
        return blocks;
    }

    private static void collect(Matcher matcher, List<Map<Integer, String>> blocks) {
        while (matcher.find()) {
            Map<Integer, String> block = new HashMap<>();
            for (int i = 0; i <= matcher.groupCount(); i++) {
                block.put(i, matcher.group(i));
            }
            blocks.add(block);
        }
    }
}

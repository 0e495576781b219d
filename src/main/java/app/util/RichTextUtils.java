/*
 * Reduces HTML to plain text with regexes. Script and style blocks are removed together with their
 * contents, then every remaining tag, then all whitespace; last, &nbsp; becomes a space and
 * control characters are dropped.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextUtils {
    public static String stripHtml(String content) {
        // 去掉所有html元素,
        if (TextUtils.isEmpty(content)){
            // Null or empty input becomes "", so the matchers always get a string.
            content = "";
        }
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(content);
        content = m_script.replaceAll(""); //过滤script标签

        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(content);
        content = m_style.replaceAll(""); //过滤style标签

        String regEx_html = "<[^>]+>";
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll(""); //过滤html标签

        // The \s* alternative matches every whitespace run, so all spaces and line breaks go, even
        // between words: "a b" becomes "ab".
        String regEx_space = "\\s*|\t|\r|\n";
        Pattern p_space = Pattern.compile(regEx_space);
        Matcher m_space = p_space.matcher(content);
        content = m_space.replaceAll(""); // 过滤空格回车标签
        // This runs after the whitespace removal, so spaces made from &nbsp; are the only ones
        // left in the result.
        content = content.replace("&nbsp;"," ");// 过滤空格标签
        content  = content.replaceAll("\\p{C}",""); // 过滤不可见的控制字符
        return content;
    }
}

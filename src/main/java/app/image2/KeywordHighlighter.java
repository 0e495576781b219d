/*
 * Builds a SpannableString of the given text in which every case-insensitive occurrence of the
 * keyword is set bold and in a fixed color.
 */
package app.image2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class KeywordHighlighter {

    /**
     * 高亮文字中的关键词
     * @param text
     * @param keyword
     * @return
     */
    public static SpannableString highlightKeyword(String text, String keyword) {
        // Null text becomes an empty SpannableString, so the method never returns null.
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return spannableString;
        }

        // 将文本和关键词转换为大写，以确保不区分大小写
        String upperCaseText = text.toUpperCase();
        String upperCaseKeyword = keyword.toUpperCase();

        int startIndex = -1;
        // indexOf treats the starting -1 as 0. After each match the search moves past the whole
        // match, so matches never overlap: keyword aa in aaaa is marked at 0 and 2.
        while ((startIndex = upperCaseText.indexOf(upperCaseKeyword, startIndex)) > -1) {
            // 设置关键词的颜色
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#faa107")),
                    startIndex,
                    startIndex + upperCaseKeyword.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置关键词的粗体
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    startIndex,
                    startIndex + upperCaseKeyword.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += upperCaseKeyword.length();
        }

        return spannableString;
    }

}

package util;

/**
 * Half-width / full-width character conversion (used on outline text put into "LP-" slide
 * templates, which the slide editor fills with full-width text).
 */
public class TextConverter {

    /**
     * @param text       text to convert; null gives ""
     * @param toFullWidth true: ASCII characters 0x21-0x7E become full-width (U+FF01-U+FF5E) and
     *                   spaces become ideographic spaces (U+3000); false: the reverse
     */
    public static String convert(String text, boolean toFullWidth) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (toFullWidth) {
                if (c == ' ') {
                    chars[i] = '\u3000';
                } else if (c >= '!' && c <= '~') {
                    chars[i] = (char) (c + 0xFEE0);
                }
            } else {
                if (c == '\u3000') {
                    chars[i] = ' ';
                } else if (c >= '\uFF01' && c <= '\uFF5E') {
                    chars[i] = (char) (c - 0xFEE0);
                }
            }
        }
        return new String(chars);
    }
}

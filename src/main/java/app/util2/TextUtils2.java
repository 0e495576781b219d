/*
 * Small String helpers: a null-or-empty check, code-point conversion, and stripping of a leading
 * character.
 */
package app.util2;

public class TextUtils2 {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String codePointToString(int cp) {
        if (Character.isBmpCodePoint(cp)) {
            return String.valueOf((char) cp);
        }
        // Code points above the BMP become a surrogate pair: U+1F600 gives two chars, high then
        // low.
        return String.valueOf(Character.highSurrogate(cp)) + Character.lowSurrogate(cp);
    }

    public static String stripLeading(String str, char c) {
        int length = str.length();
        int i = 0;
        while (i < length && str.charAt(i) == c) {
            i++;
        }
        // Only leading copies of c are removed: "xxab" with 'x' gives "ab", and a string made only
        // of c gives "".
        return str.substring(i);
    }
}

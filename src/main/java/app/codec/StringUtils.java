/*
 * Builds Strings from bytes in a named charset. A null array gives null, and an unsupported
 * charset becomes an unchecked IllegalStateException.
 */
package app.codec;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    public static IllegalStateException newIllegalStateException(final String charsetName,
            final UnsupportedEncodingException e) {
        // The original exception survives only as text in the message, not as the cause.
        return new IllegalStateException(charsetName + ": " + e);
    }

    public static String newString(final byte[] bytes, final String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw newIllegalStateException(charsetName, e);
        }
    }

    public static String newStringUtf8(final byte[] bytes) {
        return newString(bytes, "UTF-8");
    }

}

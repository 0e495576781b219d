/*
 * Hashes bytes with MD5 and turns the 16-byte digest into Base64 text.
 */
package app.hash;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static byte[] md5(byte[] data) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 algorithm not found.");
        }
        messageDigest.update(data);
        return messageDigest.digest();
    }

    public static String base64Encode(byte[] encodeBytes) {
        // Flag 0 selects the default mode, which appends a line break that trim removes, so an MD5
        // digest becomes 24 characters.
        return new String(Base64.encode(encodeBytes, 0)).trim();
    }

    public static String md5Base64(byte[] data) {
        return base64Encode(md5(data));
    }

}

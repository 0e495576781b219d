/*
 * Stand-in for: the server side of the protocol of the app's native library "os-lib"
 * (cc.norsavio.oslib.utils.NativeUtils). The same definitions are implemented in C in
 * stubs/native/os_lib.c; the two must stay identical.
 *
 *   getAppState(pkg, ts)        = hex(SHA-256(pkg + ":" + ts))
 *   getObjConfigState(x)        = hex(SHA-256("obj:" + x))
 *   getSafeConfigState(x)       = hex(SHA-256("safe:" + x))
 *   getForwardConfigState(x)    = hex(SHA-256("forward:" + x))
 *   key16(key)                  = UTF-8 bytes of key when they are 16 bytes, else first 16 bytes of SHA-256(key)
 *   getAesIv(toVec)             = first 16 bytes of SHA-256(toVec)
 *   aesEncrypt/aesDecrypt       = AES-128-CBC, PKCS5 padding, Base64 (no line breaks), UTF-8 text
 *   getAesObsKey/getAesObsIv    = ASCII "stub.obs.key.16b" / "stub.obs.iv.16by" (storage-token encryption)
 *   appAesDecrypt(data, toVec)  = aesDecrypt with key ASCII "stub.app.key.16b" and iv getAesIv(toVec)
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Proto {
    static final byte[] OBS_KEY = "stub.obs.key.16b".getBytes(StandardCharsets.US_ASCII);
    static final byte[] OBS_IV = "stub.obs.iv.16by".getBytes(StandardCharsets.US_ASCII);
    static final byte[] APP_KEY = "stub.app.key.16b".getBytes(StandardCharsets.US_ASCII);
    static final SecureRandom RANDOM = new SecureRandom();

    private Proto() {
    }

    static byte[] sha256(byte[] in) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String sha256Hex(String s) {
        return hex(sha256(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String digestHex(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String appState(String pkg, String ts) {
        return sha256Hex(pkg + ":" + ts);
    }

    static String objState(String ts) {
        return sha256Hex("obj:" + ts);
    }

    static String safeState(String ts) {
        return sha256Hex("safe:" + ts);
    }

    static String forwardState(String ts) {
        return sha256Hex("forward:" + ts);
    }

    static byte[] key16(String key) {
        byte[] k = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        return k.length == 16 ? k : Arrays.copyOf(sha256(k), 16);
    }

    static byte[] iv16(String toVec) {
        return Arrays.copyOf(sha256((toVec == null ? "" : toVec).getBytes(StandardCharsets.UTF_8)), 16);
    }

    static String aesEncrypt(String text, byte[] key, byte[] iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Document data as the app's app.util.AesCipher reads it: AES-128-CBC with the first 16 bytes
     * of SHA-256(key) as the key and a random IV put in front of the ciphertext, Base64.
     */
    static String documentEncrypt(String text, String key) {
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        byte[] body = Base64.getDecoder().decode(aesEncrypt(text, Arrays.copyOf(sha256((key == null ? "" : key).getBytes(StandardCharsets.UTF_8)), 16), iv));
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String aesDecrypt(String b64, byte[] key, byte[] iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Encrypts a storage token the way the client's obslib NativeUtils.aesDecrypt reads it. */
    static String obsEncrypt(String json) {
        return aesEncrypt(json, OBS_KEY, OBS_IV);
    }

    /** Constant-time comparison of two signature strings (null never matches). */
    static boolean same(String a, String b) {
        if (a == null || b == null) return false;
        return MessageDigest.isEqual(a.trim().toLowerCase().getBytes(StandardCharsets.UTF_8),
                b.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }
}

/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding. Key and IV bytes come from static
 * methods of cc.norsavio.oslib.utils.NativeUtils, called by reflection after its loadState field is
 * read. Any failure, such as a null key or IV, malformed Base64 or bad padding, prints a stack
 * trace and returns an empty string, which callers such as getAuth and getAliOssStsToken treat as
 * no token.
 */
package cc.norsavio.obslib.utils;

import android.util.Base64;

import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeUtils {

    public static String aesDecrypt(String text)
    {
        try {
            byte[] raw = getKey();
            byte[] iv = getIv();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] decrypted = cipher.doFinal(android.util.Base64.decode(text, Base64.NO_WRAP));
            // The decrypted bytes are read as UTF-8 text, which callers then parse as JSON.
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the reflective lookup or call fails; that null makes the key or IV spec
     * constructor throw inside aesDecrypt, where it becomes "".
     */
    private static byte[] getIv()
    {
        try {
            // Reading the field makes sure the native class is initialized
            int loadState = cc.norsavio.oslib.utils.NativeUtils.defaultMode;
            Method method = cc.norsavio.oslib.utils.NativeUtils.class.getDeclaredMethod("getAesObsIv");
            return (byte[]) method.invoke(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] getKey()
    {
        try {
            // Reading the field makes sure the native class is initialized
            int loadState = cc.norsavio.oslib.utils.NativeUtils.defaultMode;
            Method method = cc.norsavio.oslib.utils.NativeUtils.class.getDeclaredMethod("getAesObsKey");
            return (byte[]) method.invoke(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

/*
 * Builds unique-looking names: a prefix plus random uppercase letters, a yyyyMMddHHmmss timestamp,
 * random four-digit numbers and an optional suffix. generateHashedName mixes in extra random
 * alphanumerics and the epoch millis, then passes the combined string to StringEncryptor.encrypt.
 * All randomness comes from Math.random or a new Random per call.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Random;

public class ConfigUtils {

    /**
     * One shared formatter, using the default locale and time zone, serves every method here.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String generateId(String fileNamePrefix){
        // The empty suffix adds nothing, so the name ends with the four random digits.
        return createFileName(fileNamePrefix, "");
    }

    public static String createFileName(String fileNamePrefix, String fileNameSuffix) {
        long millis = System.currentTimeMillis();
        StringBuilder sb  = new StringBuilder();
        sb.append(fileNamePrefix);
        sb.append(randomUpperLetters(3));
        sb.append(timestampFormat.format(millis));
        // (int)(Math.random()*9000)+1000 always yields a four-digit number from 1000 to 9999.
        sb.append((int)(Math.random()*9000)+1000);
        // A suffix without a leading dot gets one, so "png" and ".png" both end the name with
        // ".png".
        sb.append(TextUtils.isEmpty(fileNameSuffix) || fileNameSuffix.startsWith(".") ? fileNameSuffix : "." + fileNameSuffix);
        return sb.toString();
    }


    public static String getDefaultName(String fileNamePrefix) {
        long millis = System.currentTimeMillis();
        StringBuilder sb  = new StringBuilder();
        sb.append(fileNamePrefix).append(timestampFormat.format(millis));
        return sb.toString();
    }
    /**
     * 功能：文件名或者其他名称加密（防止碰撞）
     */
    public static String generateHashedName(String fileName) {
        long millis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(fileName);
        sb.append(randomAlphanumeric(6));
        sb.append((int) (Math.random() * 9000) + 1000);
        // The raw epoch milliseconds are appended as plain digits, unlike the formatted timestamp
        // used in the other methods.
        sb.append("" + millis);
        sb.append(randomAlphanumeric(5));
        sb.append((int) (Math.random() * 9000) + 1000);
        return StringEncryptor.encrypt(sb.toString());
    }

    /**
     * 功能：根据长度生成指定随机字符串（大小写字母加数字）
     * @param length 需要生成的长度
     * @return 生成后的随机字符串
     */
    public static String randomAlphanumeric(int length) {
        String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"+"0123456789"+"abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // A new Random is made on each call, and each of the 62 characters is equally likely
            // at every position.
            sb.append(ALPHA_NUMERIC_STRING.charAt(random.nextInt(ALPHA_NUMERIC_STRING.length())));
        }
        return sb.toString();
    }
    /**
     * 功能：根据长度生成指定随机字符串（大写字母）
     * @param length 需要生成的长度
     * @return 生成后的随机字符串
     */
    public static String randomUpperLetters(int length) {
        String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Same scheme as randomAlphanumeric, but only the 26 uppercase letters can appear.
            sb.append(ALPHA_NUMERIC_STRING.charAt(random.nextInt(ALPHA_NUMERIC_STRING.length())));
        }
        return sb.toString();
    }

}

/*
 * Builds signed request headers for an object-storage service and loads the credential bean those
 * signatures need. getAuth resolves a BaiduBosAuthBean from an in-memory map, or else from an
 * encrypted token in SharedObsUtils that NativeUtils.aesDecrypt turns into JSON for Gson.
 * getAuthorizationHeaders turns that bean plus a request's method, path, query parameters and
 * headers into a canonical string. It signs that string with HMAC-SHA256 under the bean's signing
 * key and returns the signed headers plus an Authorization value. normalize percent-encodes every
 * piece of the canonical string, and encodeHex renders the MAC as lowercase hex; the tables,
 * formatter and token map are static and shared.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.BaiduBosAuthBean;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BaiduBosUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AUTHORIZATION = "Authorization";
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Hex digit tables indexed by a 4-bit nibble (0..15); encodeHex picks one of them by the
     * requested case.
     */
    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Byte values 0..255 that normalize copies through unchanged; every other byte is replaced
     * from PERCENT_ENCODED_STRINGS.
     */
    private static BitSet URI_UNRESERVED_CHARACTERS = new BitSet();
    /**
     * Maps each byte value to "%" plus two uppercase hex digits, e.g. index 32 becomes "%20" and
     * index 43 becomes "%2B".
     */
    private static String[] PERCENT_ENCODED_STRINGS = new String[256];

    static {
        // Only 'A~Z','a~z','0~9', '.', '-', '~', and '_' are Unreserved Characters.
        for (int i = 'a'; i <= 'z'; ++i) {
            URI_UNRESERVED_CHARACTERS.set(i);
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            URI_UNRESERVED_CHARACTERS.set(i);
        }
        for (int i = '0'; i <= '9'; ++i) {
            URI_UNRESERVED_CHARACTERS.set(i);
        }
        URI_UNRESERVED_CHARACTERS.set('-');
        URI_UNRESERVED_CHARACTERS.set('.');
        URI_UNRESERVED_CHARACTERS.set('_');
        URI_UNRESERVED_CHARACTERS.set('~');

        for (int i = 0; i < PERCENT_ENCODED_STRINGS.length; ++i) {
            PERCENT_ENCODED_STRINGS[i] = String.format("%%%02X", i);
        }
    }

    /**
     * Created lazily by getAuth and keyed by serialName; an entry may hold null after an expiry
     * check, which getAuth treats like a missing entry.
     */
    private static Map<String, BaiduBosAuthBean> mapTokens;
    /**
     * Formats the x-bce-date header; the literal 'Z' is only correct because the static block
     * below sets the zone to UTC, otherwise device local time would be written.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 生成百度BOS请求的签名授权头
     *
     * @param bosAuthBean         授权信息
     * @param path                请求的路径
     * @param httpMethod          请求的方法类型
     * @param headersToSign       参与签名的请求头
     * @param params              请求参数
     * @return 参与签名的请求头以及Authorization头
     */
    public static Map<String, String> getAuthorizationHeaders(BaiduBosAuthBean bosAuthBean, String path,
                                               String httpMethod, SortedMap<String,String> headersToSign, Map<String, String> params) {
        // Returns null before touching headersToSign, so the caller's map is left unchanged in
        // this case.
        if (null == bosAuthBean || TextUtils.isEmpty(path) || TextUtils.isEmpty(httpMethod)) {
            return null;
        }
        Map<String, String> headersResult = new HashMap<>();
        String AK = bosAuthBean.getAccess_key();
        String SK = bosAuthBean.getSigning_key();
        // The prefix takes its date from the bean, not from the x-bce-date value generated below.
        String authStringPrefix = bosAuthBean.getBce_auth_version() + "/" + AK + "/" + bosAuthBean.getDate() + "/" + bosAuthBean.getExpire_in();
        String canonicalPath = getCanonicalPath(path);
        // Formatting the URL with signing protocol.
        String canonicalQueryString = "";
        // Query canonicalisation: every parameter except Authorization (in any case) becomes
        // encoded key=value with both parts trimmed. For example {b:"2", a:null} yields ["b=2",
        // "a="], which sorts and joins to "a=&b=2".
        if (params != null) {
            List<String> parameterStrings = new ArrayList<String>();
            for (String key : params.keySet()) {
                if (AUTHORIZATION.equalsIgnoreCase(key)) {
                    continue;
                }
                String value = params.get(key);
                // Parameters with null value are signed with an empty value
                if (value == null) {
                    parameterStrings.add(normalize(key.trim()) + "=");
                } else {
                    parameterStrings
                            .add(normalize(key.trim()) + "=" + normalize(value.trim()));
                }
            }
            // Sorting runs on the already encoded strings, so order follows encoded key and then
            // encoded value.
            Collections.sort(parameterStrings);
            for (String string : parameterStrings) {
                canonicalQueryString += string + "&";
            }
        }
        // Drops the trailing "&" left by the join loop; an empty or null params map leaves the
        // query line empty.
        if (!TextUtils.isEmpty(canonicalQueryString)) {
            canonicalQueryString = canonicalQueryString.substring(0, canonicalQueryString.length() - 1);
        }
        // A caller's map is modified in place: host and x-bce-date overwrite any entries already
        // stored under those exact keys.
        if (null == headersToSign) {
            headersToSign = new TreeMap<>();
        }
        headersToSign.put("host", bosAuthBean.getEnd_point());
        synchronized (simpleDateFormat) {
            headersToSign.put("x-bce-date", simpleDateFormat.format(new Date(System.currentTimeMillis())));
        }
        String signedHeadersString = "";
        String canonicalHeadersString = "";
        SortedMap<String, String> canonicalHeaders = new TreeMap<>();
        // Skips null keys, signing null values as empty, and signs in the order of the lowercased, encoded keys.
        // headersResult gets the raw key and value, while the signed strings use the trimmed,
        // lowercased, encoded forms. For example "Content-Type: text/plain" becomes
        // "content-type:text%2Fplain".
        for (Map.Entry<String, String> entry : headersToSign.entrySet()) {
            final String headerKey = entry.getKey();
            if (headerKey == null) {
                continue;
            }
            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            headersResult.put(headerKey, value);
            canonicalHeaders.put(normalize(headerKey.trim().toLowerCase()), normalize(value.trim()));
        }
        for (Map.Entry<String, String> entry : canonicalHeaders.entrySet()) {
            signedHeadersString += entry.getKey() + ";";
            canonicalHeadersString += entry.getKey() + ":" + entry.getValue() + "\n";
        }
        // Removes the trailing ";" and "\n" so neither list ends with a separator.
        if (!TextUtils.isEmpty(signedHeadersString)) {
            signedHeadersString = signedHeadersString.substring(0, signedHeadersString.length() - 1);
        }
        if (!TextUtils.isEmpty(canonicalHeadersString)) {
            canonicalHeadersString = canonicalHeadersString.substring(0, canonicalHeadersString.length() - 1);
        }

        httpMethod = httpMethod.toUpperCase();
        // Four lines: uppercased method, canonical path, canonical query and canonical headers,
        // e.g. "GET\n/a%20b\n\nhost:..." when there are no parameters.
        String signString = httpMethod + "\n" +
                canonicalPath + "\n" + canonicalQueryString + "\n" + canonicalHeadersString;

        // sha256Hex yields "" on any failure, which leaves the last segment of the Authorization
        // value empty.
        String secretSigning = sha256Hex(SK, signString);
        String authorizationFinally = authStringPrefix + "/" + signedHeadersString + "/" + secretSigning;
        headersResult.put(AUTHORIZATION, authorizationFinally);
        return headersResult;
    }

    /**
     * 获取授权信息
     *
     * @param serialName 字符串/主键信息
     * @param refresh    是否检查过期并更新缓存
     * @return 请求授权的Bean
     */
    public static synchronized BaiduBosAuthBean getAuth(Context context, String serialName, Boolean refresh) {
        // A null context or empty serialName returns null before the map is created.
        if (null == context || TextUtils.isEmpty(serialName)) {
            return null;
        }
        if (null == mapTokens) {
            mapTokens = new HashMap<>();
        }
        // 获取到的Auth结果
        BaiduBosAuthBean auth = null;
        if (mapTokens.containsKey(serialName)) {
            auth = mapTokens.get(serialName);
        }
        // Reached both when serialName was never cached and when it was cached as null. In either
        // case the token stored under type "baidu" is decrypted and parsed, and an empty token or
        // a failed decryption returns null.
        if (null == auth) {
            String token = SharedObsUtils.getToken(context, "baidu", serialName);
            if (TextUtils.isEmpty(token)) {
                return null;
            }
            String authString = NativeUtils.aesDecrypt(token);
            if (TextUtils.isEmpty(authString)) {
                return null;
            }
            auth = new Gson().fromJson(authString, BaiduBosAuthBean.class);
        }
        if (null == auth) {
            return null;
        }
        // Only with refresh set is the expiry checked and the result cached. Remaining seconds are
        // timestamp + expire_in - now; e.g. 1000 + 1800 - 2750 = 50 is under 60, so the bean is
        // dropped. The null is stored, so the next call reloads from preferences. Without refresh,
        // a freshly decoded bean is returned uncached and unchecked.
        if (refresh) {
            long now = System.currentTimeMillis() / 1000;
            // 时间戳剩余时间不少于60s则可以继续发起请求
            if (auth.getTimestamp() + auth.getExpire_in() - now < 60) {
                auth = null;
            }
            mapTokens.put(serialName, auth);
        }
        return auth;
    }

    /**
     * 获取表示请求路径的URL部分。
     *
     * @param path
     *            从请求路径中提取的路径。
     * @return URL的路径部分. <code>null</code>和空字符串的请求路径导致URL的斜杠路径部分。
     */
    private static String getCanonicalPath(String path) {
        // A null path becomes "/", and a path without a leading slash gets one, e.g. "a/b c"
        // becomes "/a/b%20c".
        if (path == null) {
            return "/";
        } else if (path.startsWith("/")) {
            return normalizePath(path);
        } else {
            return "/" + normalizePath(path);
        }
    }

    /**
     * Encodes the UTF-8 bytes of value: unreserved bytes stay as characters and all others become
     * "%XX", e.g. "a b+" becomes "a%20b%2B". The 0xFF mask turns negative (non-ASCII) bytes into
     * indexes 128..255.
     */
    public static String normalize(String value) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : value.getBytes(DEFAULT_ENCODING)) {
                if (URI_UNRESERVED_CHARACTERS.get(0xFF & b)) {
                    builder.append((char)b);
                } else {
                    builder.append(PERCENT_ENCODED_STRINGS[0xFF & b]);
                }
            }
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported by every Java platform, so this wrap into an unchecked
            // exception is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * 规范化请求路径。
     *
     * @param value
     *            正在规范化的值。
     * @return 一个URL编码的路径。
     */
    private static String normalizePath(String value) {
        // Encodes everything and then restores slashes so path separators stay literal, e.g. "/a
        // b/c" becomes "/a%20b/c".
        return normalize(value).replace("%2F", "/");
    }

    /**
     * 授权字符串转换
     *
     * @return 请求数据经HmacSHA256签名后的十六进制字符串
     */
    private static String sha256Hex(String signKey, String stringToSign) {
        try {
            // A new Mac is created per call, so no MAC state is shared between threads.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey.getBytes(UTF8), "HmacSHA256"));
            // The 32-byte HMAC-SHA256 result becomes 64 lowercase hex characters.
            return new String(encodeHex(mac.doFinal(stringToSign.getBytes(UTF8))));
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 将一个字节数组转换为一个小写十六进制字符数组
     */
    private static char[] encodeHex(final byte[] data) {
        return encodeHex(data, true);
    }

    /**
     * 高效地将一个字节数组转换为一个十六进制字符数组
     */
    private static char[] encodeHex(final byte[] data, final boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? DIGITS_LOWER : DIGITS_UPPER);
    }

    /**
     * 每次一个字节地将一个字节数组转换成一个十六进制的字符数组
     *
     * @param toDigits  输出控制的数字
     */
    private static char[] encodeHex(final byte[] data, final char[] toDigits) {
        final int len = data.length;
        // Two output characters per input byte.
        final char[] out = new char[len << 1];
        encodeHex(data, 0, len, toDigits, out, 0);
        return out;
    }

    /**
     * 每次一个字节地将一个字节数组转换成一个十六进制字符的数组
     *
     * @param data  要转换的字节
     * @param dataOffset     数据数组中的偏移量
     * @param dataLen 要转换的数据长度
     * @param toDigits  输出控制的数字
     * @param out  存储十六进制值的结果缓冲区
     * @param outOffset 缓冲区中的偏移量
     */
    private static void encodeHex(
            final byte[] data,
            final int dataOffset,
            final int dataLen,
            final char[] toDigits,
            final char[] out,
            final int outOffset) {
        // Writes the high nibble and then the low nibble of each byte; e.g. byte 0xAB gives
        // 'a','b' in lowercase. The masks keep only four bits after the byte's sign extension, so
        // negative bytes index correctly. out needs room for 2 * dataLen chars from outOffset.
        for (int i = dataOffset, j = outOffset; i < dataOffset + dataLen; i++) {
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
    }
}

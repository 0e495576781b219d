package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. All times are epoch milliseconds. Server time strings use "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    /**
     * The format of the time strings the server sends and accepts (e.g. "2021-10-31 15:51:55").
     */
    public static final String SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Current time in epoch milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Formats epoch millis with the given format.
     */
    public static String formatDate(long millis, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    /**
     * Parses text with the given format into epoch millis; 0 when the text is empty or malformed.
     */
    public static long parseMillis(String text, SimpleDateFormat format) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            synchronized (format) {
                return format.parse(text).getTime();
            }
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Formats epoch millis as a server time string.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(SERVER_TIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Parses a server time string into epoch millis; 0 when the text is empty or malformed.
     */
    public static long parseTime(String time) {
        return parseMillis(time, new SimpleDateFormat(SERVER_TIME_PATTERN, Locale.getDefault()));
    }
}

package com.iflytek.lab.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and play-time formatting.
 */
public class DateTimeUtil {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * A play time in ms as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(int timeMs) {
        // A negative time counts as 0. 205000 ms gives "03:25"; 3725000 ms gives "1:02:05".
        int seconds = Math.max(0, timeMs) / 1000;
        int hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String millsToTime(long mills) {
        return millsToTime(mills, DATE_TIME);
    }

    public static String millsToTime(long mills, String pattern) {
        // A new formatter each call because SimpleDateFormat is not thread-safe; it uses the
        // default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(mills);
    }

    /**
     * A play time such as "03:25", "03:25.50" or "1:03:25" in ms.
     */
    public static long timeStringToMills(String time) {
        double seconds = 0;
        // Each part scales the earlier ones by 60: "1:03:25" is 3805 s, "03:25.50" is 205.5 s. A
        // non-number part throws NumberFormatException.
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    /**
     * A date "yyyy-MM-dd HH:mm:ss" in ms, or 0 when it does not parse.
     */
    public static long timeDateToMills(String date) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}

package com.iflytek.lab.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        // trim only strips characters up to U+0020, so text made only of full-width spaces
        // (U+3000) is not blank.
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isIn(String text, String... candidates) {
        for (String candidate : candidates) {
            // A null candidate matches only null text, and a null text never equals a non-null
            // candidate.
            if (candidate == null ? text == null : candidate.equals(text)) {
                return true;
            }
        }
        return false;
    }

    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Null for null text or a range outside the text.
     */
    public static String substring(String text, int start, int end) {
        // A bad range returns null instead of throwing, while end equal to the length is allowed:
        // substring("abc", 1, 3) is "bc".
        if (text == null || start < 0 || end > text.length() || start > end) {
            return null;
        }
        return text.substring(start, end);
    }

    /**
     * The text between the first startTag and the endTag after it, or null when a tag is missing.
     */
    public static String substring(String text, String startTag, String endTag) {
        int start = text == null ? -1 : text.indexOf(startTag);
        // The end tag is searched only after the whole start tag, so one tag can both open and
        // close: substring("|ab|cd", "|", "|") is "ab".
        int end = start < 0 ? -1 : text.indexOf(endTag, start + startTag.length());
        // end < 0 also covers a missing start tag, since end is then -1.
        return end < 0 ? null : text.substring(start + startTag.length(), end);
    }
}

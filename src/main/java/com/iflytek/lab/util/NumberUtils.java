/*
 * Parses ints and floats with fallbacks, and offers membership, range and midpoint checks on ints.
 */
package com.iflytek.lab.util;

/**
 * Number parsing with defaults, and small comparisons.
 */
public class NumberUtils {

    public static int parseInt(String text, int defaultValue) {
        try {
            // Null text, blank text and malformed numbers all fall back to defaultValue through
            // the catch.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Whether value is one of candidates.
     */
    public static boolean isIn(int value, int... candidates) {
        for (int candidate : candidates) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether min <= value <= max.
     */
    public static boolean between(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static int avg(int a, int b) {
        // Widening to long keeps the sum from overflowing: avg(Integer.MAX_VALUE,
        // Integer.MAX_VALUE) stays Integer.MAX_VALUE. Division truncates toward zero, so avg(-3,
        // 0) is -1.
        return (int) (((long) a + b) / 2);
    }
}

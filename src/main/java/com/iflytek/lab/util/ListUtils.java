package com.iflytek.lab.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    /**
     * Decides whether an item (at its index) is the one looked for.
     */
    public interface Check {
        /**
         * The index lets a check depend on position as well as the item.
         */
        boolean check(Object item, int index);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * True for an empty list or one that holds a null.
     */
    public static boolean isEmptyOrHasNull(Collection<?> list) {
        return isEmpty(list) || list.contains(null);
    }

    public static boolean hasNull(Object... items) {
        // No items gives false.
        for (Object item : items) {
            if (item == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item at index, or null outside the list.
     */
    public static <T> T getItem(List<T> list, int index) {
        // Null is also what a stored null gives, so the two cannot be told apart.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    /**
     * The first item that passes the check, or null.
     */
    public static <T> T get(List<T> list, Check check) {
        // A null list has no items and gives null; the check is not called.
        for (int i = 0; i < size(list); i++) {
            if (check.check(list.get(i), i)) {
                return list.get(i);
            }
        }
        return null;
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    /**
     * Same items in the same order; two nulls are equal.
     */
    public static boolean equals(List<?> a, List<?> b) {
        // List.equals: same size and pairwise equal items in order.
        return a == null ? b == null : a.equals(b);
    }
}

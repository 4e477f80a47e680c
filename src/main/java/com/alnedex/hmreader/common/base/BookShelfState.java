package com.alnedex.hmreader.common.base;

/**
 * Whether the shelf's books changed since the shelf last showed them (a reader left, a book was
 * added or removed).
 */
public class BookShelfState {
    /**
     * Volatile, so a write on one thread is seen by a read on another without a lock.
     */
    public static volatile boolean needRefresh;
}

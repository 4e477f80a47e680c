package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The reading record kept on the server: a book's progress is pushed to the read-progress
 * endpoint, at most once every SYNC_INTERVAL_MS per book while reading or listening goes on.
 */
public class ReadRecordStore {

    private static final long SYNC_INTERVAL_MS = 30 * 1000;

    private static ReadRecordStore instance;

    /**
     * Kept only in memory, so the first update for a book after a restart always pushes.
     */
    private final Map<String, Long> lastSyncTimes = new HashMap<>();

    private final BookShelfModel model = new BookShelfModel();

    public static synchronized ReadRecordStore getInstance() {
        if (instance == null) {
            instance = new ReadRecordStore();
        }
        return instance;
    }

    public synchronized void update(Book book) {
        if (book == null || book.getBookId() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastSyncTimes.get(book.getBookId());
        // Per-book throttle: after a push at 0 s, an update at 20 s is dropped and one at 31 s
        // pushes.
        if (last != null && now - last < SYNC_INTERVAL_MS) {
            return;
        }
        // The time is recorded before the push is sent, so the interval counts from the attempt,
        // whatever its result.
        lastSyncTimes.put(book.getBookId(), now);
        model.updateReadProgress(model.buildProgressParams(Collections.singletonList(book)), null);
    }
}

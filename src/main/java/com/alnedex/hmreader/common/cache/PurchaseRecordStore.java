/*
 * Records bought chapters as rows of (user, book, chapter) in the local store's purchases table
 * and counts them for a user and book. Adding and counting lock on the singleton.
 */
package com.alnedex.hmreader.common.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.User;

/**
 * The chapters each user has bought, by book.
 */
public class PurchaseRecordStore {

    private static PurchaseRecordStore instance;

    public static synchronized PurchaseRecordStore getInstance() {
        if (instance == null) {
            instance = new PurchaseRecordStore();
        }
        return instance;
    }

    public synchronized void addRecord(PurchaseRecordInfo record) {
        // A record without a book is dropped, since the count query always filters by book.
        if (record == null || record.getBookId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The user id is stored as text, the same form the count query binds it in.
        values.put("userId", String.valueOf(record.getUserId()));
        values.put("bookId", record.getBookId());
        // A chapter id that NumberUtils cannot parse falls back to -1; it would then count only
        // for a start chapter at or below -1.
        values.put("chapterId", NumberUtils.parseInt(record.getChapterId(), -1));
        // The table's key is (userId, bookId, chapterId), so buying the same chapter again adds no
        // second row and raises no error.
        StoreDatabase.get().insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * How many of the book's chapters from startChapter on the user has bought.
     */
    public synchronized long getPurchasedCount(User user, Book book, TextChapter startChapter) {
        if (user == null || book == null || startChapter == null) {
            return 0;
        }
        // Counts the rows at or after the start chapter; the column is INTEGER, so the bound text
        // compares as a number. With rows for chapters 8, 10 and 12 and a start chapter of 10, the
        // result is 2.
        return DatabaseUtils.queryNumEntries(StoreDatabase.get(), "purchases", "userId = ? AND bookId = ? AND chapterId >= ?",
                new String[]{String.valueOf(user.userId), book.getBookId(), String.valueOf(startChapter.chapterId)});
    }
}

/*
 * Stores audio chapters in the audio_chapters table of StoreDatabase, a row per chapter holding
 * its bookId, its chapterId and the whole chapter as Gson JSON. Reads rebuild chapters from that
 * JSON. Every method is synchronized on the one shared instance, so calls through it run one at a
 * time.
 */
package com.alnedex.hmreader.common.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio chapters of the books, as the catalog last gave them, by book and chapter id.
 */
public class AudioChapterCache {

    private static AudioChapterCache instance;
    private final Gson gson = new Gson();

    public static synchronized AudioChapterCache getInstance() {
        if (instance == null) {
            instance = new AudioChapterCache();
        }
        return instance;
    }

    /**
     * Keeps the chapters, replacing kept ones with the same ids.
     */
    public synchronized void saveChapters(List<AudioChapter> chapters) {
        // A null list writes nothing.
        if (chapters == null) {
            return;
        }
        SQLiteDatabase db = StoreDatabase.get();
        // One transaction for the whole list commits the rows together; if an insert throws,
        // endTransaction runs without setTransactionSuccessful and every row of the call is rolled
        // back.
        db.beginTransaction();
        try {
            for (AudioChapter chapter : chapters) {
                // Null entries and entries without a book id are skipped one by one; the rest of
                // the list is still saved.
                if (chapter == null || chapter.getBookId() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("bookId", chapter.getBookId());
                values.put("chapterId", chapter.getChapterId());
                values.put("json", gson.toJson(chapter));
                db.insertWithOnConflict("audio_chapters", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The book's chapters in id order.
     */
    public synchronized List<AudioChapter> getChapters(String bookId) {
        List<AudioChapter> chapters = new ArrayList<AudioChapter>();
        // String.valueOf turns a null bookId into the text "null" instead of passing a null bind
        // argument, and rows without a book id are never saved.
        Cursor cursor = StoreDatabase.get().query("audio_chapters", new String[]{"json"}, "bookId = ?",
                new String[]{String.valueOf(bookId)}, null, null, "chapterId");
        try {
            while (cursor.moveToNext()) {
                chapters.add(gson.fromJson(cursor.getString(0), AudioChapter.class));
            }
        } finally {
            cursor.close();
        }
        return chapters;
    }

    public synchronized long getChapterCount(String bookId) {
        // queryNumEntries counts the matching rows in the database without reading or parsing any
        // JSON.
        return DatabaseUtils.queryNumEntries(StoreDatabase.get(), "audio_chapters", "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * The kept chapter, or null.
     */
    public synchronized AudioChapter getChapter(String bookId, int chapterId) {
        Cursor cursor = StoreDatabase.get().query("audio_chapters", new String[]{"json"}, "bookId = ? AND chapterId = ?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId)}, null, null, null);
        try {
            // A miss gives null, and the finally block closes the cursor on a hit, on a miss and
            // if parsing throws.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), AudioChapter.class) : null;
        } finally {
            cursor.close();
        }
    }
}

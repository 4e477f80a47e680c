package com.alnedex.hmreader.common.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * The books kept on the device. A kept book is on the shelf while its visibility is set; a hidden
 * one keeps its reading progress. A book's audio chapters are kept by AudioChapterCache.
 */
public class BookManager {

    private static BookManager instance;
    private final Gson gson = new Gson();

    public static synchronized BookManager getInstance() {
        if (instance == null) {
            instance = new BookManager();
        }
        return instance;
    }

    /**
     * The books on the shelf, the last changed first.
     */
    public synchronized List<Book> getBooks() {
        List<Book> books = new ArrayList<Book>();
        // Only rows with visible = 1 are on the shelf, so hidden kept books are skipped. "updated"
        // is rewritten on every save, so the most recently saved book comes first.
        Cursor cursor = StoreDatabase.get().query("books", new String[]{"json"}, "visible = ?", new String[]{"1"}, null, null, "updated DESC");
        try {
            while (cursor.moveToNext()) {
                // Each row holds the whole book as Gson JSON.
                books.add(gson.fromJson(cursor.getString(0), Book.class));
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    /**
     * The kept book, on the shelf or not; null when none is kept.
     */
    public synchronized Book findBook(String bookId) {
        // A null id is answered with null before any query is made.
        if (bookId == null) {
            return null;
        }
        Cursor cursor = StoreDatabase.get().query("books", new String[]{"json"}, "bookId = ?", new String[]{bookId}, null, null, null);
        try {
            // bookId is the primary key, so at most one row matches.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), Book.class) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasBook(String bookId) {
        return findBook(bookId) != null;
    }

    /**
     * Whether the book is kept and on the shelf.
     */
    public boolean isInShelf(String bookId) {
        Book book = findBook(bookId);
        return book != null && book.getVisibility();
    }

    public boolean isVt9Book(String bookId) {
        Book book = findBook(bookId);
        return book != null && book.isVt9Book();
    }

    /**
     * Keeps the book, replacing a kept copy.
     */
    public synchronized void saveBook(Book book) {
        // The book id is the row key, so a book without one is not kept.
        if (book == null || book.getBookId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("bookId", book.getBookId());
        values.put("visible", book.getVisibility() ? 1 : 0);
        // Every save moves the book to the front of getBooks() order.
        values.put("updated", System.currentTimeMillis());
        values.put("json", gson.toJson(book));
        // Replace drops any existing row for this id, so the stored copy is overwritten as a
        // whole.
        StoreDatabase.get().insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Keeps a book just fetched from the server; a kept copy's reading progress and shelf state
     * are carried over.
     */
    public synchronized void cacheBook(Book book) {
        if (book == null) {
            return;
        }
        // These fields from the kept copy override those of the fetched book. That way a fetch
        // neither moves the book on or off the shelf nor loses the place reached in it.
        Book kept = findBook(book.getBookId());
        if (kept != null) {
            book.setVisibility(kept.getVisibility());
            book.setReadType(kept.getReadType());
            book.setReadTextChapterId(kept.getReadTextChapterId());
            book.setReadTextChapterOffset(kept.getReadTextChapterOffset());
            book.setListenAudioChapterId(kept.getListenAudioChapterId());
            book.setListenTime(kept.getListenTime());
            book.setLastReadTime(kept.getLastReadTime());
        }
        saveBook(book);
    }

    public synchronized void deleteBook(String bookId) {
        if (bookId != null) {
            StoreDatabase.get().delete("books", "bookId = ?", new String[]{bookId});
        }
    }

    /**
     * Each book is deleted in its own call, under its own lock. A null list does nothing.
     */
    public void deleteBooks(List<Book> books) {
        if (books != null) {
            for (Book book : books) {
                deleteBook(book.getBookId());
            }
        }
    }

    /**
     * Audio chapters are kept by AudioChapterCache, not in the books table.
     */
    public void saveAudioChapters(List<AudioChapter> chapters) {
        AudioChapterCache.getInstance().saveChapters(chapters);
    }

    public long countAudioChapters(String bookId) {
        return AudioChapterCache.getInstance().getChapterCount(bookId);
    }

    /**
     * The kept audio chapter that playback at playOffset starts in; null when it is not kept.
     */
    public AudioChapter readAudioChapter(String bookId, int chapterId, float playOffset) {
        return AudioChapterCache.getInstance().getChapter(bookId, chapterId);
    }
}

package com.alnedex.hmreader.common.config;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

/**
 * Saves where the user is in a book or an article. A book's progress is kept with the book (its
 * shelf state unchanged); the last book read and the last book listened to are remembered.
 */
public class BookInfoStore {

    static final String KEY_CURRENT_BOOK = "info.current.book";
    static final String KEY_LISTENING_BOOK = "info.listening.book";
    static final String KEY_ARTICLE_PREFIX = "info.article.";
    private static BookInfoStore instance;

    public static synchronized BookInfoStore getInstance() {
        if (instance == null) {
            instance = new BookInfoStore();
        }
        return instance;
    }

    /**
     * Saves a reading position.
     */
    public void saveBook(Book book) {
        store(book, false);
    }

    /**
     * Saves a listening position (audio or TTS).
     */
    public void saveAudioProgress(Book book) {
        store(book, true);
    }

    private synchronized void store(Book book, boolean listening) {
        if (book == null || book.getBookId() == null) {
            return;
        }
        // The shelf flag is taken from the kept copy, so saving progress never puts a book on the
        // shelf or takes it off. A book not kept yet is saved hidden.
        Book kept = BookManager.getInstance().findBook(book.getBookId());
        book.setVisibility(kept != null && kept.getVisibility());
        // saveBook refreshes "updated", so the book just read moves to the front of the shelf
        // order.
        BookManager.getInstance().saveBook(book);
        // Reading and listening both mark the current book; only listening also marks the
        // listening book.
        PreferenceUtils.getInstance().putString(KEY_CURRENT_BOOK, book.getBookId());
        if (listening) {
            PreferenceUtils.getInstance().putString(KEY_LISTENING_BOOK, book.getBookId());
        }
    }

    /**
     * The book last read or listened to; null when there is none.
     */
    public Book getCurrentBook() {
        // If the remembered book has since been deleted from the store, this gives null even
        // though its id is still stored.
        return BookManager.getInstance().findBook(PreferenceUtils.getInstance().getString(KEY_CURRENT_BOOK));
    }

    public Book getListeningBook() {
        return BookManager.getInstance().findBook(PreferenceUtils.getInstance().getString(KEY_LISTENING_BOOK));
    }

    /**
     * Saves the position in an article (milliseconds of audio or characters of text).
     */
    public void updateArticleProgress(Article article, int position) {
        if (article != null && article.getArticleId() != null) {
            // The key is "info.article." plus the article id. Whether the position counts
            // milliseconds or characters is up to the caller.
            PreferenceUtils.getInstance().putInt(KEY_ARTICLE_PREFIX + article.getArticleId(), position);
        }
    }
}

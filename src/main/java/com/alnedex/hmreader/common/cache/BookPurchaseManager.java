package com.alnedex.hmreader.common.cache;

import com.alnedex.hmreader.app.bean.Book;

/**
 * Which kept books are sold (not free), whose chapters are stored apart from the free ones.
 */
public class BookPurchaseManager {

    private static BookPurchaseManager instance;

    public static synchronized BookPurchaseManager getInstance() {
        if (instance == null) {
            instance = new BookPurchaseManager();
        }
        return instance;
    }

    /**
     * Only a kept book can be judged, so a book that is not kept counts as not paid.
     */
    public boolean isPaidBook(String bookId) {
        Book book = BookManager.getInstance().findBook(bookId);
        return book != null && !book.isFree();
    }
}

/*
 * Starts a recommended-books request for a book through its own BookApiClient, and a
 * BookRecommendCallback hands the reply to the caller's RecommendCallback.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.book.model.BookApiClient;

public class BookRecommendLoader {

    com.alnedex.hmreader.app.book.callback.RecommendCallback callback;
    private BookApiClient model;

    public BookRecommendLoader(com.alnedex.hmreader.app.book.callback.RecommendCallback callback) {
        this.callback = callback;
        model = new BookApiClient();
    }

    public void loadRecommend(String bookId) {
        model.getRecommendBooks(bookId, new BookRecommendCallback(this));
    }

}

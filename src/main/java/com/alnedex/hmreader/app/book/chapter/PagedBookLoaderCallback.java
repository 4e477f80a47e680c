/*
 * Forwards loaded books to the owning loader's listener, which is read at delivery time.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

class PagedBookLoaderCallback extends ActionCallback<List<Book>> {
    final PagedBookLoader owner;

    PagedBookLoaderCallback(PagedBookLoader loader) {
        this.owner = loader;
    }

    public void onResponse(List<Book> response) {
        deliverBooks(response);
    }

    public void deliverBooks(List<Book> books) {
        if (owner.listener != null)
            owner.listener.onBooksLoaded(books);
    }

    /**
     * Failures are dropped, and the listener gets no notification.
     */
    public void onFailure(IflyException exception) {
    }
}

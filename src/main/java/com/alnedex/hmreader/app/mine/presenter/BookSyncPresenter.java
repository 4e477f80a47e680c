/*
 * Looks up a kept book by id in the BookManager cache, has a new BookShelfModel turn it into
 * progress request params, and posts them through updateReadProgress. The outcome is passed on to
 * the listener. When the book is not kept or no params come back, sync returns without a request
 * and the listener hears nothing. Each call makes its own model, so calls share no state beyond
 * the book cache.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.common.cache.BookManager;

import java.util.Collections;
import java.util.Map;

/**
 * Sends a kept book's reading progress to the server. The listener, which may be null, hears the
 * outcome.
 */
public class BookSyncPresenter {

    private static final String TAG = "BookSyncPresenter";
    private final ActionCallback<Void> listener;

    public BookSyncPresenter(ActionCallback<Void> listener) {
        this.listener = listener;
    }

    public void sync(String bookId) {
        // A book that was never kept locally has no progress to send, so the call ends here
        // silently.
        Book book = BookManager.getInstance().findBook(bookId);
        if (book == null) {
            return;
        }
        BookShelfModel model = new BookShelfModel();
        // The model builds params for a list of books; a one-element list sends just this book.
        Map<String, Object> params = model.buildProgressParams(Collections.singletonList(book));
        // Null params mean there is nothing to send; like a missing book, this ends without any
        // callback.
        if (params == null) {
            return;
        }
        model.updateReadProgress(params, new ActionCallback<Void>() {
            @Override
            public void onResponse(Void result) {
                if (listener != null) {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // The book id goes into the log so a failed sync can be traced to its book.
                Logging.e(TAG, "sync " + bookId + ": " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}

/*
 * Starts a book detail request through BookApiClient with a BookDetailLoadCallback that routes the
 * outcome to the view, and returns the underlying OkHttp call wrapped in a NetworkHandler.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.book.callback.BookDetailCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;

public class BookDetailLoader {

    BookDetailCallback view;
    private BookApiClient model;

    public BookDetailLoader(BookDetailCallback view){
        this.view = view;
        model = new BookApiClient();
    }

    public CallHandler fetchBookDetail(String bookId) {
        okhttp3.Call call = model.getBookDetail(bookId,  new BookDetailLoadCallback(this));
        return new NetworkHandler(call);
    }


}

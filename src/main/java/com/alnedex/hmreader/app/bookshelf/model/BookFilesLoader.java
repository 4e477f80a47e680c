package com.alnedex.hmreader.app.bookshelf.model;

import com.alnedex.hmreader.app.bean.Book;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.Dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers every legacy book on its own thread, those of the legacy database then those of the info
 * folder, and hands them to the callback on the UI thread.
 */
class BookFilesLoader extends Thread {
    final BookShelfModel model;
    final ActionCallback<List<Book>> callback;

    BookFilesLoader(BookShelfModel model, ActionCallback<List<Book>> callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Final, so the UI-thread runnable below can read it.
        final List<Book> books = new ArrayList<>();
        List<Book> databaseBooks = model.loadBooksFromDatabase();
        // Either source may give null and then adds nothing, so the callback always gets a list
        // (maybe empty). Database books come before folder books.
        if (databaseBooks != null) {
            books.addAll(databaseBooks);
        }
        List<Book> folderBooks = model.loadBooksFromFolder();
        if (folderBooks != null) {
            books.addAll(folderBooks);
        }
        // onResponse then onFinish, both on the UI thread; onStart is never called here.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(books);
                callback.onFinish();
            }
        });
    }
}

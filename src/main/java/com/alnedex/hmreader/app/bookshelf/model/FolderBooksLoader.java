package com.alnedex.hmreader.app.bookshelf.model;

import com.alnedex.hmreader.app.bean.Book;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.Dispatch;

import java.util.List;

/**
 * Reads the books of the legacy info folder on its own thread and hands them to the callback on the
 * UI thread (null when the folder is missing or empty).
 */
class FolderBooksLoader extends Thread {
    final BookShelfModel model;
    final ActionCallback<List<Book>> callback;

    FolderBooksLoader(BookShelfModel model, ActionCallback<List<Book>> callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        // May be null, and is handed on as null. BookFilesLoader gives an empty list instead.
        final List<Book> books = model.loadBooksFromFolder();
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                // onResponse then onFinish on the UI thread; this loader never calls onStart.
                callback.onResponse(books);
                callback.onFinish();
            }
        });
    }
}

/*
 * Background task that reads the shelf books from the model's store on the worker thread and
 * reports to the callback on the UI thread.
 */
package com.alnedex.hmreader.app.bookshelf.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

class BookLoadRunnable implements Runnable {
    final BookShelfModel model;
    final ActionCallback callback;
    BookLoadRunnable(final BookShelfModel model,ActionCallback callback) {
          this.model = model;
           this.callback = callback;
             }

    @Override
    public void run() {
        // Start, result and finish are posted in that order with zero delay. With no callback the
        // store is still read, but nothing is posted.
        if (callback != null) {
            Dispatch.getInstance().postDelayedByUIThread(new LoadStartRunnable(this), 0);
        }
        List<Book> books = model.bookStore.getBooks();
        if (callback != null) {
            Dispatch.getInstance().postDelayedByUIThread(new LoadResultRunnable(this,books), 0);
        }
        if (callback != null) {
            Dispatch.getInstance().postDelayedByUIThread(new LoadFinishRunnable(this), 0);
        }
    }
}

/*
 * Sends the listener's comma-separated book ids to the model, then, for each returned entry that
 * is flagged as updated and is found in the local store, copies the flag and latest chapter count
 * onto the stored book and saves it; at most one shelf-refresh broadcast follows.
 */
package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookUpdateInfoWrapper;
import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.app.shelf.view.ShelfLoadListener;
import com.alnedex.hmreader.common.cache.BookManager;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Asks the server which of the shelf's books have new chapters and marks them in the local store
 * (the update badge), with the server's latest chapter count; the shelf reloads when any is marked.
 */
public class ShelfLoader {

    private final ShelfLoadListener listener;
    private final BookShelfModel model = new BookShelfModel();

    public ShelfLoader(ShelfLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        model.fetchBookUpdateInfo(listener.getBookIds(), new ActionCallback<BookUpdateInfoWrapper>() {
            @Override
            public void onResponse(BookUpdateInfoWrapper result) {
                boolean updated = false;
                if (result != null && result.getBooks() != null) {
                    for (Book update : result.getBooks()) {
                        // Entries with no local book, such as a book removed since the ids were
                        // read, are skipped, so the server's answer never adds books.
                        Book book = update == null ? null : BookManager.getInstance().findBook(update.getBookId());
                        // Unflagged entries leave the stored flag as it was: this check only sets
                        // the badge and never clears it.
                        if (book != null && update.getUpdateStatus()) {
                            book.setUpdateStatus(true);
                            book.setLatestChapterCount(update.getLatestChapterCount());
                            BookManager.getInstance().saveBook(book);
                            updated = true;
                        }
                    }
                }
                // One broadcast after the loop rather than one per book, and none when nothing was
                // saved.
                if (updated) {
                    ShelfSyncer.refreshShelf();
                }
            }

            // A failed check is dropped, and the badges keep their last saved state.
            @Override
            public void onFailure(IflyException e) {
            }
        });
    }
}

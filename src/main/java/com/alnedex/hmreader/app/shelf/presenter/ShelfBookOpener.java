package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.app.shelf.view.ShelfOpenListener;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Opens a legacy ("jz_") shelf book: the server gives the book it became, which takes the legacy
 * book's place on the shelf with its reading progress and downloaded files. A book the server no
 * longer has is reported as off the shelf.
 */
public class ShelfBookOpener {

    private final ShelfOpenListener listener;
    private final BookShelfModel model = new BookShelfModel();

    public ShelfBookOpener(ShelfOpenListener listener) {
        this.listener = listener;
    }

    public void open(final Book legacy) {
        model.fetchSyncedBook(legacy.getBookId(), new ActionCallback<Book>() {
            @Override
            public void onStart() {
                listener.onLoadStart();
            }

            @Override
            public void onResponse(Book book) {
                // A reply with no book or no id means the server no longer has it. The legacy book
                // is left as it is, and the screen gets null.
                if (book == null || book.getBookId() == null) {
                    listener.onOpenBookOrOffShelf(legacy.getBookId(), null);
                    return;
                }
                // The reading state and position carry over to the new book before it is saved, so
                // reading resumes where it stopped.
                book.setReadType(legacy.getReadType());
                book.setReadTextChapterId(legacy.getReadTextChapterId());
                book.setReadTextChapterOffset(legacy.getReadTextChapterOffset());
                book.setLastReadTime(legacy.getLastReadTime());
                book.setVisibility(true);
                // The files move to the new id before the legacy record is deleted and the new
                // book is saved. The listener still gets the legacy id so the screen can find that
                // entry.
                model.renameBookFile(legacy.getBookId(), book.getBookId());
                model.deleteBook(legacy.getBookId());
                model.saveBook(book);
                listener.onOpenBookOrOffShelf(legacy.getBookId(), book);
            }

            @Override
            public void onFailure(IflyException e) {
            }

            @Override
            public void onFinish() {
                listener.onLoadEnd();
            }
        });
    }
}

package com.alnedex.hmreader.app.shelf.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the local shelf in line with the legacy stores and the server; run on a background thread.
 * The legacy "guguread" folder is renamed, books of the legacy database and of the legacy info
 * folder are imported once (both are removed after), then the read progress is pushed and the
 * server's shelf pulled in. Books off sale are taken off the server's shelf once pulled in: they
 * stay on this shelf, marked, until the user removes them, and then stay removed. Each change is
 * announced with the shelf-refresh broadcast.
 */
public class ShelfSyncer {

    public static final String ACTION_REFRESH_SHELF = "com.iflytek.ggread.action_REFRESH_SHELF";

    private final BookShelfModel model = new BookShelfModel();

    public void sync() {
        // Everything up to the fetch runs in order on the calling thread. The server's shelf
        // arrives later through the callback.
        model.renameLegacyFolder();
        List<Book> legacyBooks = model.loadBooksFromDatabase();
        if (!ListUtils.isEmpty(legacyBooks)) {
            model.saveBooks(legacyBooks);
            // The legacy books are deleted only after saveBooks returns. If saving throws, they
            // stay and are imported again on the next run.
            model.deleteDatabaseBooks();
            refreshShelf();
        }
        List<Book> folderBooks = model.loadBooksFromFolder();
        if (!ListUtils.isEmpty(folderBooks)) {
            model.saveBooks(folderBooks);
            model.deleteBookFolder();
            refreshShelf();
        }
        // No callback, so this does not wait for the push's result.
        model.syncReadProgress(null);
        model.fetchShelfBooks(new ActionCallback<List<Book>>() {
            @Override
            public void onResponse(List<Book> books) {
                // An empty server shelf changes nothing locally and sends no refresh.
                if (!ListUtils.isEmpty(books)) {
                    Map<String, Object> offSale = new HashMap<>();
                    for (Book book : books) {
                        book.setVisibility(true);
                        if (Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                            // Keys are numbered by the map's current size, giving
                            // delBooks[0].bookId, delBooks[1].bookId, and so on, in the order the
                            // off-sale books arrive.
                            offSale.put("delBooks[" + offSale.size() + "].bookId", book.getBookId());
                        }
                    }
                    // The books are saved before the remote delete, so off-sale books stay on this
                    // shelf.
                    model.saveBooks(books);
                    refreshShelf();
                    if (!offSale.isEmpty()) {
                        model.deleteRemoteBooks(offSale, null);
                    }
                }
            }

            @Override
            public void onFailure(IflyException e) {
            }
        });
    }

    static void refreshShelf() {
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent(ACTION_REFRESH_SHELF));
    }
}

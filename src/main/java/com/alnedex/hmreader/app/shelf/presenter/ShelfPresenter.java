package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.app.shelf.ShelfView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the shelf's books from the local store and hands them to the screen.
 */
public class ShelfPresenter {

    private final ShelfView view;
    private final BookShelfModel model = new BookShelfModel();

    public ShelfPresenter(ShelfView view) {
        this.view = view;
    }

    public void refresh() {
        model.loadBooksAsync(new ActionCallback<List<Book>>() {
            @Override
            public void onResponse(List<Book> result) {
                // A null result is treated as an empty shelf.
                List<Book> books = result == null ? new ArrayList<Book>() : result;
                // Checked first: the screen appends its placeholder cell to the list it gets.
                boolean empty = books.isEmpty();
                // onBooksLoaded always comes first, even with an empty list. onShelfEmpty then
                // follows for an empty shelf.
                view.onBooksLoaded(books);
                if (empty) {
                    view.onShelfEmpty();
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // A failed load shows the empty shelf without calling onBooksLoaded.
                view.onShelfEmpty();
            }
        });
    }
}

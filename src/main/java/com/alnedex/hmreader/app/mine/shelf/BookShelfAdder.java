package com.alnedex.hmreader.app.mine.shelf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.IflyApplication;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.base.BookShelfState;
import com.alnedex.hmreader.common.cache.BookManager;

/**
 * Puts a book on the shelf, keeping the reading progress of a copy kept before, and tells the
 * shelf to refresh.
 */
public class BookShelfAdder {

    public void add(Book book) {
        if (book == null || BookManager.getInstance().isInShelf(book.getBookId())) {
            return;
        }
        Book kept = BookManager.getInstance().findBook(book.getBookId());
        Book shelved = kept != null ? kept : book;
        shelved.setVisibility(true);
        BookManager.getInstance().saveBook(shelved);
        BookShelfState.needRefresh = true;
        LocalBroadcastManager.getInstance(IflyApplication.getContext())
                .sendBroadcast(new Intent("com.iflytek.ggread.action_REFRESH_SHELF"));
    }
}

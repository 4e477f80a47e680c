/*
 * Lists the bookmarks saved for one book and opens the reader at a chosen one. Instances come from
 * newInstance, which builds the BookmarkFragment subclass with the book in its arguments. That
 * subclass binds listView and emptyView and then calls loadBookmarks. jumpToBookmark stores the
 * bookmark's chapter and offset on the book before launching the reader.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.book.model.BookmarkStore;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.cache.BookManager;

import java.util.List;

public class BookmarkListFragment extends BaseFragment {

    Book book;

    ListView listView;

    View emptyView;

    List<Bookmark> bookmarks;

    public static Fragment newInstance(Book book) {
        // The subclass is created because it is the one that reads the "book" argument and binds
        // the views.
        BookmarkListFragment fragment = new BookmarkFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("book", book);
        fragment.setArguments(arguments);
        return fragment;
    }


    void loadBookmarks() {
        bookmarks = new BookmarkStore().getBookmarks(book.getBookId());
        // A null or empty store result shows the empty view, and no adapter is set.
        if (ListUtils.isEmpty(bookmarks)) {
            showEmptyView(R.drawable.empty_bookmark, R.string.empty_bookmark_top, R.string.empty_bookmark);
        } else {
            BookmarkAdapter adapter =
                    new BookmarkAdapter(this, getActivity(), bookmarks, R.layout.item_list_bookmark);
            listView.setAdapter(adapter);
        }
    }

    void jumpToBookmark(Bookmark bookmark) {
        // Falls back to this fragment's book when it is not in the cache. The read position is
        // saved before launching so the reader reopens at the bookmark.
        Book bookFromCache = BookManager.getInstance().findBook(bookmark.getBookId());
        if (bookFromCache == null) {
            bookFromCache = book;
        }
        bookFromCache.setReadType(Book.BOOK_READ_TYPE_READ);
        bookFromCache.setReadTextChapterId(bookmark.getChapterIndex());
        bookFromCache.setReadTextChapterOffset(bookmark.getOffset());
        BookManager.getInstance().saveBook(bookFromCache);
        BookReadController.launchFromBookmark(getContext(), bookFromCache, bookmark);
    }


}

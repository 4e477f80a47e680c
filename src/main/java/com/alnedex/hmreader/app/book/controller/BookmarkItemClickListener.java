/*
 * Opens the reader at a tapped bookmark by handing the adapter's item at that position to the
 * fragment's jumpToBookmark.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.AdapterView;

import com.alnedex.hmreader.app.bean.Bookmark;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

    final BookmarkFragment fragment;

    BookmarkItemClickListener(BookmarkFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.jumpToBookmark((Bookmark) parent.getAdapter().getItem(position));
    }
}

/*
 * Opens the book detail page for a book row in the browse list, passing that entry's browse id.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;

class BrowseItemOpenListener implements View.OnClickListener {


    final BrowseListAdapter adapter;
    final BrowseInfo browseInfo;

    BrowseItemOpenListener(BrowseListAdapter adapter, BrowseInfo browseInfo) {
        this.adapter = adapter;
        this.browseInfo = browseInfo;
    }

    @Override
    public void onClick(View v) {
        BookDetailPage.openBookDetail((Context) adapter.context, browseInfo.getBrowseId());
    }
}

/*
 * An AppConfigCallback that BookDetailPage.loadBookDetailConfig passes to
 * AppContext.requestConfig, holding a reference back to that page.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.config.callback.AppConfigCallback;

class BookDetailConfigCallback implements AppConfigCallback {
    final BookDetailPage bookDetailPage;

    BookDetailConfigCallback(BookDetailPage bookDetailPage) {
        this.bookDetailPage = bookDetailPage;
    }

}

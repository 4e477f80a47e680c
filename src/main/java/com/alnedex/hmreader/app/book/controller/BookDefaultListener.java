/*
 * Ad callback bound to a BookReadController that declares no methods of its own, so AdCallback's
 * defaults apply.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.ad.callback.AdCallback;

class BookDefaultListener implements AdCallback {
    private final BookReadController activity;

    BookDefaultListener(BookReadController activity) {
        this.activity = activity;
    }
}

/*
 * Ad callback holding a BookReadActivity that declares no methods of its own, so AdCallback's
 * defaults apply.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.ad.callback.AdCallback;

class BookSilentListener implements AdCallback {
    private final BookReadActivity presenter;

    BookSilentListener(BookReadActivity presenter) {
        this.presenter = presenter;
    }
}

/*
 * Hooks for a book-detail view: show and hide notices, the loaded BookDetailInfo, or an
 * IflyException on failure.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookDetailInfo;

public interface BookDetailCallback {

    void onShow();

    void onHide();

    void onDetailLoaded(BookDetailInfo bookDetailInfo);

    void onDetailError(IflyException exception);
}

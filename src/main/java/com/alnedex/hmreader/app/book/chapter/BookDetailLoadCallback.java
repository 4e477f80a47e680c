/*
 * Forwards a book detail request to the BookDetailLoader's view: onShow when it starts, the detail
 * or the error when it returns, and onHide when it finishes. The loader holds the view strongly,
 * so a call is skipped only when the view field is null.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookDetailInfo;

class BookDetailLoadCallback extends ActionCallback<BookDetailInfo> {

    final BookDetailLoader presenter;

    BookDetailLoadCallback(BookDetailLoader presenter){
        this.presenter = presenter;
    }

    @Override
    public void onResponse(BookDetailInfo object) {
        onDetailLoaded(object);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(presenter.view != null){
            presenter.view.onShow();
        }
    }

    public void onDetailLoaded(BookDetailInfo info) {
        if(presenter.view != null) {
            presenter.view.onDetailLoaded(info);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if(presenter.view != null) {
            presenter.view.onDetailError(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if(presenter.view != null) {
            presenter.view.onHide();
        }
    }
}

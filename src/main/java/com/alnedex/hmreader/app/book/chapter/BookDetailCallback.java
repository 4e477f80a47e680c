package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Maps the report request lifecycle onto the view: onShow at start, onRefresh on the response
 * (which carries no data) or onError, and onHide at finish.
 */
class BookDetailCallback extends ActionCallback<Void> {

    final BookDetailPresenter presenter;

    BookDetailCallback(BookDetailPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Does not call super for onStart or onFinish, unlike the other callbacks.
     */
    @Override
    public void onStart() {
        if (presenter.view != null) {
            presenter.view.onShow();
        }
    }

    @Override
    public void onResponse(Void obj) {
        Void result = obj;
        handleDetailResult(result);
    }

    public void handleDetailResult(Void obj) {
        if (presenter.view != null) {
            presenter.view.onRefresh();
        }
    }


    @Override
    public void onFailure(IflyException e) {
        if (presenter.view != null) {
            presenter.view.onError(e);
        }
    }

    @Override
    public void onFinish() {
        if (presenter.view != null) {
            presenter.view.onHide();
        }
    }
}

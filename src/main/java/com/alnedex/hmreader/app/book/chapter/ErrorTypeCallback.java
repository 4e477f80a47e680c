/*
 * Passes an error-type request's lifecycle to the presenter's view: onLoadStart at start, the list
 * or the error on completion, and onLoadEnd at finish. Every call is skipped when the presenter
 * has no view.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ErrorType;

import java.util.List;

class ErrorTypeCallback extends ActionCallback<List<ErrorType>> {

    final ErrorTypePresenter presenter;

    ErrorTypeCallback(ErrorTypePresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onStart() {
        if (presenter.view != null) {
            presenter.view.onLoadStart();
        }
    }

    @Override
    public void onResponse(List<ErrorType> obj) {
        List<ErrorType> errorList = obj;
        handleErrorTypes(errorList);
    }

    /**
     * The list goes to the view unchanged, including when it is null or empty.
     */
    public void handleErrorTypes(List<ErrorType> errorList) {
        if (presenter.view != null) {
            presenter.view.onErrorTypesLoaded(errorList);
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
            presenter.view.onLoadEnd();
        }
    }
}

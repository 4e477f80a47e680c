/*
 * Requests error types, asking the view for the count, and sends the result to a same-package
 * ErrorTypeCallback that reports back to this view.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.book.callback.ErrorTypeCallback;
import com.alnedex.hmreader.app.book.model.ErrorReportApi;

public class ErrorTypePresenter {

    ErrorTypeCallback view;

    private ErrorReportApi model;

    public ErrorTypePresenter(ErrorTypeCallback view) {
        this.view = view;
        this.model = new ErrorReportApi();
    }

    public void loadErrorTypes() {
        model.getErrorTypes(view.getTypeCount(), new com.alnedex.hmreader.app.book.chapter.ErrorTypeCallback(this));
    }
}

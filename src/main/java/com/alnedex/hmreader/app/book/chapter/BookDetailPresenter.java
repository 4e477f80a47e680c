/*
 * Submits an error report built from values read off the view, with BookDetailCallback turning the
 * request lifecycle into view calls.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.book.callback.AudioSettingsCallback;
import com.alnedex.hmreader.app.book.model.ErrorReportApi;

public class BookDetailPresenter {


    AudioSettingsCallback view;

    private ErrorReportApi model;

    public BookDetailPresenter(AudioSettingsCallback view) {
        this.view = view;
        this.model = new ErrorReportApi();
    }

    /**
     * Every argument is read from the view before the request, so the view must be non-null here.
     */
    public void loadBookDetail() {
        model.submitError(view.getBookId(), view.getBookName(), view.getAuthor(), view.getCoverUrl(), view.getVoiceId(), view.getVoiceName(), view.getDescription(), view.getSourceTag(), new BookDetailCallback(this));
    }
}

package com.alnedex.hmreader.app.book.controller;

/**
 * Passes the result of the reader's error report back to the reader, which clears the draft and
 * shows a tip.
 */
class FeedbackSuccessCallback implements FeedbackDialog.FeedbackCallback {
    final BookReadController activity;

    FeedbackSuccessCallback(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackSuccess() {
        // Both outcomes are handled entirely by the reader. This class only passes them on.
        activity.onFeedbackSuccess();
    }

    @Override
    public void onFeedbackFailed(String error) {
        activity.onFeedbackFailed(error);
    }
}

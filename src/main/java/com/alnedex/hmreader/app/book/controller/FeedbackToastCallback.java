package com.alnedex.hmreader.app.book.controller;

/**
 * Passes the result of the older reader's error report back to it: the draft is cleared with a
 * success tip, or the error is shown.
 */
class FeedbackToastCallback implements FeedbackDialog.FeedbackCallback {
    final BookReadActivity activity;

    FeedbackToastCallback(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackSuccess() {
        activity.clearFeedbackAndToast();
    }

    @Override
    public void onFeedbackFailed(String error) {
        // The text passed on is the exception's getMessage(), which may be null.
        activity.showToastMessage(error);
    }
}

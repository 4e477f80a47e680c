package com.alnedex.hmreader.app.book.controller;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ant.topnotifyview.TopNotifyView;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;

/**
 * Opens the error report for a book's chapter (type 1) or for an article (type 2).
 */
class FeedbackSender {

    /**
     * Only the id is set on the new book. It carries no name for the dialog to use.
     */
    static void openFeedback(FragmentActivity activity, int type, String bookId, String chapterId, String chapterName, int errorLocation) {
        Book book = new Book();
        book.setBookId(bookId);
        show(activity, type, book, chapterId, chapterName, errorLocation);
    }

    /**
     * The article stands as the reported content: its id as the content id, its title as the name.
     */
    static void openFeedback(FragmentActivity activity, int type, Article article) {
        Book book = new Book();
        book.setBookId(article.getArticleId());
        book.setName(article.getTitle());
        show(activity, type, book, null, article.getTitle(), 0);
    }

    private static void show(FragmentActivity activity, int type, Book book, String chapterId, String chapterName, int errorLocation) {
        // Without an activity nothing is shown.
        if (activity == null) {
            return;
        }
        FeedbackDialog dialog = FeedbackDialog.newInstance(book, chapterId, chapterName, errorLocation, null)
                .setCallback(new ResultCallback(activity));
        // Added after newInstance. It still applies because the dialog reads its arguments when it
        // builds its view, which happens after show.
        dialog.getArguments().putInt("contentType", type);
        dialog.show(activity.getSupportFragmentManager(), "feedback");
    }

    /**
     * Ends the report as the reader's does: thanks and the draft cleared, or the error.
     */
    static class ResultCallback implements FeedbackDialog.FeedbackCallback {
        final FragmentActivity activity;

        ResultCallback(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFeedbackSuccess() {
            // The draft is overwritten with empty values. The empty index parses to -1 and selects
            // no type next time.
            PreferenceUtils.getInstance().putString("feed_book_error", "");
            PreferenceUtils.getInstance().putString("feed_book_error_contact", "");
            PreferenceUtils.getInstance().putString("feed__book_error_index", "");
            TopNotifyView.a(activity, activity.getString(R.string.read_feed_success)).a();
        }

        @Override
        public void onFeedbackFailed(String error) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }
}

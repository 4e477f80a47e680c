package com.alnedex.hmreader.app.book.controller;

import android.support.v4.app.FragmentActivity;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;

/**
 * Opens the error report for a book's chapter (type 1) or for an article (type 2).
 */
class FeedbackSender {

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
        if (activity == null) {
            return;
        }
        FeedbackDialog dialog = FeedbackDialog.newInstance(book, chapterId, chapterName, errorLocation, null);
        dialog.getArguments().putInt("contentType", type);
        dialog.show(activity.getSupportFragmentManager(), "feedback");
    }
}

/*
 * Requests books recommended for a bookId; RecommendCallback delivers the result to the listener.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.book.callback.TextBooksRecommendCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;

public class RecommendLoader {

  private BookApiClient bookModel;

  /**
   * Package-private so that RecommendCallback can read it.
   */
  TextBooksRecommendCallback listener;

  public RecommendLoader(TextBooksRecommendCallback lis) {
    listener = lis;
    bookModel = new BookApiClient();
  }

  public void loadRecommended(String bookId) {
    bookModel.getRecommendedTextBooks(bookId, new RecommendCallback(this));
  }
}

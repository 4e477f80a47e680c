/*
 * Receives the result of an order-info request for a chapter purchase and forwards it to the
 * controller's payListener. Errors are reported in the background through BuyErrorReporter before
 * the listener hears of the failure. On success, VT9 books complete at once with the returned
 * chapter, while other books go through owner.orderChapter to load chapter information. Every
 * listener call is skipped when payListener is null.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.app.Activity;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;

import java.math.BigDecimal;

class ChapterBuyCallback implements OrderInfoCallback {
  /**
   * The controller supplies payListener and orderChapter, and both are read at call time.
   */
  final ChapterPayController owner;

  final Book book;

  final TextChapter chapter;

  final int index;

  final BigDecimal price;

  final Activity activity;

  ChapterBuyCallback(ChapterPayController controller, Book book, TextChapter chapter,
      int index, BigDecimal price, Activity activity) {
    owner = controller;
    this.book = book;
    this.chapter = chapter;
    this.index = index;
    this.price = price;
    this.activity = activity;
  }

  public void onLoadStart() {
    if (owner.payListener != null) owner.payListener.onOrderStart();
  }

  public void onLoadEnd() {
    if (owner.payListener != null) owner.payListener.onOrderFinish();
  }

  public void onOrderError(IflyException exception) {
    // The report runs on CommonExecutor, so building and sending it does not hold up the listener
    // notification that follows.
    CommonExecutor.execute(new BuyErrorReporter(this, exception));
    if (owner.payListener != null) owner.payListener.onOrderFailure(exception);
  }

  public void onOrderInfoLoaded(OrderChapterInfo orderInfo) {
    // A null orderInfo sends no success or failure; only onLoadEnd reaches the listener.
    if (orderInfo != null) {
      if (book.isVt9Book()) {
        // This local shadows the chapter field with the chapter carried by the order.
        TextChapter chapter = orderInfo.textChapter;
        if (owner.payListener != null)
          owner.payListener.onOrderSuccess(chapter, orderInfo);
      } else {
        // 0 is the initial retry count handed to orderChapter.
        owner.orderChapter(activity, book, chapter.getChapterId(), index, orderInfo, 0);
      }
    }
  }
}

/*
 * Waits for a chapter load after an order has been placed. A loaded chapter is reported to
 * payListener as success together with the order info. A load error calls owner.orderChapter again
 * with the next retry count until the limit, then reports failure. Locked, order-required, start
 * and finish notices are ignored.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;

class ChapterInfoQueryCallback implements TextChapterCache.ChapterLoadListener {

  final ChapterPayController owner;

  final OrderChapterInfo orderInfo;

  /**
   * Attempts made so far; it never changes here, and each retry passes the next value to
   * orderChapter.
   */
  final int retryCount;

  final Context context;

  final Book book;

  final int chapterId;

  final int index;

  ChapterInfoQueryCallback(ChapterPayController controller, OrderChapterInfo orderInfo,
      int retryCount, Context context, Book book, int chapterId, int index) {
    owner = controller;
    this.orderInfo = orderInfo;
    this.retryCount = retryCount;
    this.context = context;
    this.book = book;
    this.chapterId = chapterId;
    this.index = index;
  }

  public void onLoadStart() {}

  public void onChapterLoaded(TextChapter textChapter) {
    Logging.d("dev_one", "查询章节信息成功");
    if (owner.payListener != null)
      owner.payListener.onOrderSuccess(textChapter, orderInfo);
  }

  public void onChapterLocked(TextChapter textChapter) {}

  public void onOrderRequired(TextChapter textChapter) {}

  /**
   * Trace: errors at counts 0 to 4 start attempts 1 to 5, and an error at count 5 goes to
   * onOrderFailure.
   */
  public void onLoadError(IflyException exception) {
    Logging.d("dev_one", "查询章节信息失败");
    // retry the chapter query up to five times before reporting the error
    if (retryCount < 5) {
      owner.orderChapter(context, book, chapterId, index, orderInfo, retryCount + 1);
    } else {
      if (owner.payListener != null)
        owner.payListener.onOrderFailure(exception);
    }
  }

  public void onLoadFinish() {}
}

/*
 * Reports a failed book or chapter purchase under "error.pay". The message is built from the
 * failing ChapterBuyCallback's book, VT9 flag, chapter, index and price, together with the
 * exception text.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class BuyErrorReporter implements Runnable {

  final ChapterBuyCallback callback;

  final IflyException exception;

  BuyErrorReporter(ChapterBuyCallback callback, IflyException exception) {
    this.callback = callback;
    this.exception = exception;
  }

  public void run() {
    StringBuilder builder = new StringBuilder();
    // callback.book and callback.chapter are dereferenced here, so both must be non-null.
    builder.append("购买书籍/章节失败: bookid=")
        .append(callback.book.getBookId())
        .append(", isVt9=").append(callback.book.isVt9Book())
        .append(", chapterid=").append(callback.chapter.getChapterId())
        .append(", index=").append(callback.index)
        .append(", price=").append(callback.price)
        .append(", msg=").append(exception.toString());
    // The summary is wrapped in a new Exception so that report receives a throwable carrying it.
    ExceptionHandler.report("error.pay", new Exception(builder.toString()));
  }
}

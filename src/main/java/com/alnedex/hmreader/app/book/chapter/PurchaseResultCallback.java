/*
 * Calls owner.payChapter with the stored activity, book, chapter, index, price and batch flag when
 * the result code equals Activity.RESULT_OK; other results are ignored.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.ResultCallback;

import java.math.BigDecimal;

class PurchaseResultCallback implements ResultCallback {

  final ChapterPayController owner;

  final Activity activity;

  final Book book;

  final TextChapter chapter;

  final int index;

  final BigDecimal price;

  final boolean batch;

  PurchaseResultCallback(ChapterPayController controller, Activity activity, Book book,
      TextChapter chapter, int index, BigDecimal price, boolean batch) {
    this.owner = controller;
    this.activity = activity;
    this.book = book;
    this.chapter = chapter;
    this.index = index;
    this.price = price;
    this.batch = batch;
  }

  /**
   * The parameter named requestCode holds the result code compared with RESULT_OK.
   */
  public void onResult(int requestCode, Intent data) {
    if (requestCode == Activity.RESULT_OK)
      owner.payChapter(activity, book, chapter, index, price, batch);
  }
}

/*
 * Opens the buy dialog activity for a book and chapter, as a single or batch purchase, and
 * registers a PurchaseResultHandler for the outcome. The handler reads this runnable's owner,
 * activity, book, chapter and index to carry on after a successful purchase.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.app.Activity;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BuyDialogActivity;
import com.alnedex.hmreader.common.base.ResultRequester;

class PurchaseLaunchRunnable implements Runnable {

  final ChapterPayController owner;

  final Activity activity;

  /**
   * Passed on to startBuyActivityForResult to launch the activity.
   */
  final ResultRequester listener;

  final Book book;

  final TextChapter chapter;

  final boolean batch;

  final int index;

  PurchaseLaunchRunnable(ChapterPayController controller, Activity activity, ResultRequester requester,
      Book book, TextChapter chapter, boolean batch, int index) {
    this.owner = controller;
    this.activity = activity;
    listener = requester;
    this.book = book;
    this.chapter = chapter;
    this.batch = batch;
    this.index = index;
  }

  public void run() {
    // The handler keeps this runnable so it can reach the stored purchase context.
    BuyDialogActivity.startBuyActivityForResult(activity, listener, book, chapter, batch,
        new PurchaseResultHandler(this));
  }
}

/*
 * Runs the stored action on every result, whatever the code, unlike OnSuccessRunCallback.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Intent;

import com.alnedex.hmreader.common.base.ResultCallback;

class ResultRunCallback implements ResultCallback {

  final ChapterPayController owner;

  final Runnable action;

  ResultRunCallback(ChapterPayController controller, Runnable action) {
    this.owner = controller;
    this.action = action;
  }

  /**
   * Both the result code and the data are ignored.
   */
  public void onResult(int requestCode, Intent data) {
    action.run();
  }
}

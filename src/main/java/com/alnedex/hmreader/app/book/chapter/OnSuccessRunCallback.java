/*
 * Runs the stored action only when the result code equals Activity.RESULT_OK; any other code does
 * nothing.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.common.base.ResultCallback;

class OnSuccessRunCallback implements ResultCallback {

  final ChapterPayController owner;

  final Runnable action;

  OnSuccessRunCallback(ChapterPayController controller, Runnable action) {
    this.owner = controller;
    this.action = action;
  }

  @Override
  public void onResult(int requestCode, Intent data) {
    // The parameter named requestCode carries the result code, which is compared with RESULT_OK
    // (-1).
    if (requestCode == Activity.RESULT_OK) action.run();
  }
}

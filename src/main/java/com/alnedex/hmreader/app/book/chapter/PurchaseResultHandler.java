/*
 * Handles the buy dialog's result. On success it parses the order, then finishes VT9 books at once
 * or loads chapter information for other books through orderChapter.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Intent;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BuyDialogActivity;
import com.alnedex.hmreader.common.base.ResultCallback;

class PurchaseResultHandler implements ResultCallback {

  final PurchaseLaunchRunnable launcher;

  PurchaseResultHandler(PurchaseLaunchRunnable launchRunnable) {
    this.launcher = launchRunnable;
  }

  @Override
  public void onResult(int requestCode, Intent data) {
    Logging.d("dev_one", "购买结果: " + requestCode);
    // -1 is the value of Activity.RESULT_OK.
    if (requestCode == -1) {
      Logging.d("dev_one", "购买成功");
      // For VT9 books the parsed order is dereferenced, so it must be non-null here.
      OrderChapterInfo orderInfo = BuyDialogActivity.parseOrderResult(data);
      if (launcher.book.isVt9Book()) {
        TextChapter textChapter = orderInfo.textChapter;
        if (launcher.owner.payListener != null)
          launcher.owner.payListener.onOrderSuccess(textChapter, orderInfo);
      } else {
        Logging.d("dev_one", "购买成功了,正在查询章节信息...");
        // Starts the chapter-information lookup with retry count 0.
        launcher.owner.orderChapter(launcher.activity, launcher.book,
            launcher.chapter.getChapterId(), launcher.index, orderInfo, 0);
      }
    } else {
      // Any other result is only logged; payListener hears nothing.
      Logging.d("dev_one", "购买失败");
    }
  }
}

/*
 * Adapts a ChargeInfoApi response for ChapterChargeQuery by stamping each charge info with the
 * book's id and passing the list to the listener. Failures go straight to listener.onError.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

import java.util.List;

class ChapterChargeCallback extends ActionCallback<List<ChaptersChargeInfo>> {

  final ChapterChargeQuery owner;

  final Book book;

  final ChapterChargeQuery.ChapterChargeListener listener;

  ChapterChargeCallback(ChapterChargeQuery query, Book book,
      ChapterChargeQuery.ChapterChargeListener listener) {
    owner = query;
    this.book = book;
    this.listener = listener;
  }

  public void onResponse(List<ChaptersChargeInfo> response) {
    deliverChargeInfo(response);
  }

  /**
   * Entries are changed in place; a null or empty list is still forwarded unchanged to onSuccess.
   */
  public void deliverChargeInfo(List<ChaptersChargeInfo> chargeInfos) {
    if (!ListUtils.isEmpty(chargeInfos)) {
      for (ChaptersChargeInfo chargeInfo : chargeInfos) {
        chargeInfo.bookId = book.bookId;
      }
    }
    if (listener != null) {
      listener.onSuccess(chargeInfos);
    }
  }

  public void onFailure(IflyException exception) {
    if (listener != null) {
      listener.onError(exception);
    }
  }

}

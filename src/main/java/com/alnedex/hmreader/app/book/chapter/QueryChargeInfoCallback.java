/*
 * Adapts a ChargeInfoApi response for ChargeInfoQuery by stamping each charge info with the book's
 * id before passing the list to the callback. Errors are forwarded unchanged.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

import java.util.List;

class QueryChargeInfoCallback extends ActionCallback<List<ChaptersChargeInfo>> {

  final ChargeInfoQuery owner;

  final Book book;

  final ChargeInfoQuery.ChaptersChargeCallback callback;

  QueryChargeInfoCallback(ChargeInfoQuery query, Book book,
      ChargeInfoQuery.ChaptersChargeCallback callback) {
    this.owner = query;
    this.book = book;
    this.callback = callback;
  }

  public void onResponse(List<ChaptersChargeInfo> response) {
    deliverChargeInfo(response);
  }

  /**
   * Entries are changed in place; a null or empty list still reaches onSuccess.
   */
  public void deliverChargeInfo(List<ChaptersChargeInfo> chargeInfos) {
    if (!ListUtils.isEmpty(chargeInfos)) {
      for (ChaptersChargeInfo chargeInfo : chargeInfos) {
        chargeInfo.bookId = book.bookId;
      }
    }
    if (callback != null)
      callback.onSuccess(chargeInfos);
  }

  public void onFailure(IflyException exception) {
    if (callback != null)
      callback.onError(exception);
  }
}

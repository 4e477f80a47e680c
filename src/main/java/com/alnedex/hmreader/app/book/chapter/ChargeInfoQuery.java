/*
 * Fetches charge information for chapters through ChargeInfoApi.getChaptersChargeAlt with the
 * given requestType. QueryChargeInfoCallback stamps bookId on each entry before the caller's
 * callback runs.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.ChargeInfoApi;

import java.util.List;

public class ChargeInfoQuery {

  public void queryChargeInfo(Book book, TextChapter chapter, int requestType,
      ChaptersChargeCallback callback) {
    ChargeInfoApi.getChaptersChargeAlt(book, chapter, requestType,
        new QueryChargeInfoCallback(this, book, callback));
  }

  /**
   * onSuccess may receive a null or empty list.
   */
  public interface ChaptersChargeCallback {

    public void onSuccess(List<ChaptersChargeInfo> chargeInfos);

    public void onError(IflyException exception);
  }
}

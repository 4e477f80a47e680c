/*
 * Requests charge information for chapterCount chapters starting at startChapter through
 * ChargeInfoApi. ChapterChargeCallback sets each entry's bookId before the listener sees it.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.ChargeInfoApi;

import java.util.List;

public class ChapterChargeQuery {

  public void queryChapterCharge(Book book, TextChapter startChapter, int chapterCount,
      ChapterChargeListener listener) {
    ChargeInfoApi
        .getChaptersCharge(book, startChapter, chapterCount, new ChapterChargeCallback(this,
            book, listener));
  }

  /**
   * onSuccess may receive a null or empty list.
   */
  public interface ChapterChargeListener {

    void onSuccess(List<ChaptersChargeInfo> chargeInfos);

    void onError(IflyException exception);

  }

}

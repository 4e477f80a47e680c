/*
 * Computes the chapter counts offered for batch download from a start chapter. A 0 entry leads
 * when a per-chapter book is still before its first charged chapter. Configured counts below the
 * remaining chapter total follow, and the remaining total itself comes last.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ChapterChargeCalculator {

  public void calculateBatchCounts(Book book, TextChapter startChapter,
                                   BatchCountCallback callback) {
    if (book == null || startChapter == null) {
      return;
    }
    List<Integer> counts = new ArrayList<>();
    // An unparsable startChargeChapter defaults to 0, so no 0 entry is added in that case.
    if (startChapter.chapterId < NumberUtils.parseInt(book.startChargeChapter, 0)
        && book.isChargeByChapter()) {
      counts.add(0);
    }
    // Example: latest 100 and start 91 give 10 chapters remaining.
    int avaliableCount = book.latestChapterCount - startChapter.chapterId + 1;
    // With nothing remaining the callback is never called.
    if (avaliableCount > 0) {
      if (book.isChargeByChapter() || book.isFree()) {
        for (int count : UserSession.getConfig().batchDownChapterScope) {
          // The strict comparison leaves the full remaining count to be appended once below.
          if (count < avaliableCount) {
            counts.add(count);
          }
        }
      }
      if (!counts.contains(avaliableCount)) {
        counts.add(avaliableCount);
      }
      if (callback != null) {
        callback.onCounts(counts);
      }
    }
  }

  public static interface BatchCountCallback {

    void onCounts(List<Integer> counts);

  }

}

/*
 * Builds the batch-purchase options, each a chapter count with a discount, for a chapter-charged
 * book from a given start chapter. The list opens with a single chapter at full price. It then
 * takes each configured scope that fits into the remaining unpurchased chapters and ends with an
 * "all remaining" option priced at the discount of the last smaller scope. Results go
 * synchronously to the callback, and nothing is delivered for null inputs, VT9 books or books not
 * charged by chapter. getDiscount looks up the configured discount for a chapter count.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.cache.PurchaseRecordStore;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderCalculator {

  public static interface BatchOrderScopeCallback {

    void onScopes(List<ConfigInfo.BatchOrderChapterScope> scopes);

  }

  public void calculateBatchOrderScopes(Book book, TextChapter startChapter,
      BatchOrderScopeCallback callback) {
    if (book == null || startChapter == null) {
      Logging.d("dev_two", "book is null or startChapter is null");
      return;
    }
    if (book.isVt9Book() || !book.isChargeByChapter()) {
      Logging.d("dev_two", "book is vt9 or book is not charge by chapters");
      return;
    }
    List<ConfigInfo.BatchOrderChapterScope> scopes = new ArrayList<ConfigInfo.BatchOrderChapterScope>();
    if (book.isChargeByChapter()) {
      // The first option is always one chapter at discount 1.0.
      ConfigInfo.BatchOrderChapterScope batchOrderChapterScope = new ConfigInfo.BatchOrderChapterScope(
          1, 1.0f);
      scopes.add(batchOrderChapterScope);
    }
    long latestChapterCount = book.latestChapterCount;
    // With no session user, one is built from the stored user id so that the purchase lookup has a
    // user to query.
    if (UserSession.user == null) {
      User user1 = new User();
      user1.userId = PreferenceUtils.getInstance()
          .getString("app_user_id");
      UserSession.user = user1;
    }
    long purchasedCount = PurchaseRecordStore.getInstance().getPurchasedCount(UserSession.user, book,
        startChapter);
    // Example: latest 100, start 41 and 10 already purchased gives 100 - 41 + 1 - 10 = 50 chapters
    // available.
    int avaliableCount = (int) (latestChapterCount - startChapter.chapterId + 1
        - purchasedCount);
    // Configured scopes are kept in config order when their count does not exceed the available
    // chapters.
    for (ConfigInfo.BatchOrderChapterScope scope : UserSession.getConfig()
        .batchOrderChapterScope) {
      if (scope.count <= avaliableCount) {
        scopes.add(scope);
      }
    }
    float lastDiscount = 1.0f;
    boolean alreadyExist = false;
    for (ConfigInfo.BatchOrderChapterScope scope : scopes) {
      if (avaliableCount == scope.count) {
        alreadyExist = true;
        break;
      }
      if (avaliableCount > scope.count) {
        lastDiscount = scope.discount;
      }
    }
    // With zero or negative availability no tail option is added, but the single-chapter option is
    // still returned.
    if (!alreadyExist && avaliableCount > 0) {
      scopes.add(
          new ConfigInfo.BatchOrderChapterScope(avaliableCount, lastDiscount));
    }
    if (callback != null) {
      callback.onScopes(scopes);
    }
  }

  public float getDiscount(int num) {
    float discount = 1.0f;
    for (ConfigInfo.BatchOrderChapterScope scope : UserSession.getConfig()
        .batchOrderChapterScope) {
      if (num < scope.count) {
        break;
      }
      discount = scope.discount;
    }
    return discount;
  }

}

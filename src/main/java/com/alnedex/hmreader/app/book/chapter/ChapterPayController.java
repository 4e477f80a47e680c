/*
 * Starts chapter purchases from the reader. buyChapter runs a ChapterPayTask either directly or
 * after login. buyChapterIfNeeded checks the book's auto-buy setting: with auto-buy it prices the
 * chapter and calls payChapter; without it, it runs a PurchaseLaunchRunnable. Both paths require
 * login for isVt9Book books. payChapter sends isVt9Book books to ChapterDownloadPresenter and all
 * other books to ChapterPurchaser, attaching a ChapterBuyCallback and a ChapterOrderStatListener.
 * orderChapter loads chapter info through TextChapterCache.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.ChapterOrderStatListener;
import com.alnedex.hmreader.app.mine.controller.MineNavigator;
import com.alnedex.hmreader.common.base.ResultRequester;
import com.alnedex.hmreader.common.cache.AutoBuyManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.UserSession;

import java.math.BigDecimal;

public class ChapterPayController {

    /**
     * Receives order start, finish, success and failure events from ChapterPayListener.
     */
    BookChapterLoader.OrderInfoListener payListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the callback of the most recent orderChapter call; each call replaces it.
     */
    private TextChapterCache.ChapterLoadListener orderCallback;

    public ChapterPayController(BookChapterLoader.OrderInfoListener payListener) {
        this.payListener = payListener;
    }

    public void buyChapter(Activity activity, ResultRequester requester, Book book, TextChapter chapter, int index) {
        buyChapterAt(activity, requester, book, chapter, index, 0);
    }

    private void buyChapterAt(Activity activity, ResultRequester requester, Book book, TextChapter chapter, int index, int buyMode) {
        Runnable task = new ChapterPayTask(this, book, chapter, buyMode, index);
        // Login is required only for an isVt9Book book while no user is logged in. In that case
        // the task is handed to the login flow inside a ResultRunCallback instead of running now.
        if (!(!book.isVt9Book() || UserSession.loggedIn)) {
            MineNavigator.requireLogin(activity, requester, new ResultRunCallback(this, task));
        } else {
            task.run();
        }
    }

    public void buyChapterIfNeeded(Activity activity, ResultRequester requester, Book book, TextChapter chapter, int index, boolean batch) {
        buyChapterWithOptions(activity, requester, book, chapter, index, false, batch);
    }

    private void buyChapterWithOptions(Activity activity, ResultRequester requester, Book book, TextChapter chapter, int index, boolean force, boolean batch) {
        // Does nothing if ListUtils.hasNull flags any of activity, book or chapter.
        if (!ListUtils.hasNull(activity, book, chapter)) {
            AutoBuyInfo autoBuyInfo = AutoBuyManager.getInstance().getAutoBuyInfo(book.getBookId());
            if (AutoBuyInfo.isAutoBuy(autoBuyInfo)) {
                float normalPrice = NumberUtils.parseFloat(chapter.price, 0.0f);
                float discountPrice = NumberUtils.parseFloat(chapter.promotionPrice, 0.0f);
                // Pays the lower of the two prices, and a value that does not parse counts as 0.
                // Price "3" with promotion price "2" gives 2, while a missing promotion price
                // gives 0.
                float price = normalPrice > discountPrice ? discountPrice : normalPrice;
                // The float is widened to double before wrapping, and payChapter later uses this
                // BigDecimal's toString as the price text.
                BigDecimal bigDecimal = new BigDecimal((double) price);
                if (!book.isVt9Book() || UserSession.loggedIn) {
                    payChapter(activity, book, chapter, index, bigDecimal, batch);
                } else {
                    MineNavigator.requireLogin(activity, requester, new PurchaseResultCallback(this, activity, book, chapter, index, bigDecimal, batch));
                }
            } else {
                Runnable task = new PurchaseLaunchRunnable(this, activity, requester, book, chapter, batch, index);
                if (!book.isVt9Book() || UserSession.loggedIn) {
                    task.run();
                } else {
                    MineNavigator.requireLogin(activity, requester, new OnSuccessRunCallback(this, task));
                }
            }
        }
    }

    void payChapter(Activity activity, Book book, TextChapter chapter, int index, BigDecimal price, boolean batch) {
        ChapterBuyCallback listener = new ChapterBuyCallback(this, book, chapter, index, price, activity);
        // Declared outside the try so that the error report can include the order URL if it was
        // read before the failure.
        String orderUrl = null;
        try {
            String priceText = price.toString();
            ChapterOrderStatListener statListener = new ChapterOrderStatListener(book, chapter, "1", priceText, batch);
            if (book.isVt9Book()) {
                orderUrl = chapter.getOrderUrl();
                new ChapterDownloadPresenter(listener, statListener).downloadChapter(book, chapter, index);
            } else {
                new ChapterPurchaser(listener, statListener).purchaseChapter(book, chapter);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("购买书籍/章节异常: bookid=").append(book.getBookId());
            sb.append(", isVt9=").append(book.isVt9Book());
            sb.append(", chapterid=").append(chapter.getChapterId());
            sb.append(", index=").append(index);
            sb.append(", price=").append(price);
            if (orderUrl != null) {
                sb.append(", orderUrl=").append(orderUrl);
            }
            // Failures are not rethrown. They are reported under error.pay with the book id, the
            // isVt9Book flag, chapter id, index, price and the order URL when one was read.
            ExceptionHandler.report("error.pay", new Exception(sb.toString(), e));
        }
    }

    void orderChapter(Context context, Book book, int chapterId, int index, OrderChapterInfo info, int tryCount) {
        TextChapterCache chapterCache = TextChapterCache.getInstance(context);
        // The callback is built with the caller's OrderChapterInfo, tryCount and context as well
        // as the book, ids and index, and loadChapter reports its result to it.
        this.orderCallback = new ChapterInfoQueryCallback(this, info, tryCount, context, book, chapterId, index);
        chapterCache.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", index, this.orderCallback);
    }
}

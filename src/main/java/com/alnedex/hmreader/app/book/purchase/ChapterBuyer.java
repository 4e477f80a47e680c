/*
 * Walks a list of chapters and asks TextChapterCache to load each one that is in neither local
 * chapter store. If that load reports an order is required and auto-caching was granted, the
 * chapter is bought. ChapterCacheCallback routes the order-required event to payForChapter.
 * payForChapter goes through ChapterDownloadPresenter for vt9 books and ChapterPurchaser
 * otherwise, with an OrderCallback that calls createOrder once order info arrives. createOrder
 * then reloads the chapter through the cache.
 */
package com.alnedex.hmreader.app.book.purchase;

import android.content.Context;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.ChapterOrderStatListener;
import com.alnedex.hmreader.app.book.chapter.ChapterDownloadPresenter;
import com.alnedex.hmreader.app.book.chapter.ChapterPurchaser;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.common.cache.AutoBuyManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

/***
 * 章节购买器
 */
public class ChapterBuyer {

    /**
     * Passed to ChapterOrderStatListener with each purchase.
     */
    private boolean autoPurchase = false;
    /**
     * Package-visible so OrderCallback can pass it to createOrder.
     */
    Book book;

    public ChapterBuyer(Book book,boolean autoPurchase) {
        this.book = book;
        this.autoPurchase = autoPurchase;
    }

    /***
     * 批量购买/缓存章节请求
     */
    public void purchaseChapters(List<TextChapterInfo> chapters) {

        //书籍不合法
        if (!Book.checkBook(book)) {
            Logging.d("ChapterContentCache", "book不合法");
            return;
        }

        //章节列表合法性检查
        if (ListUtils.isEmptyOrHasNull(chapters)) {
            Logging.d("ChapterContentCache", "传递的chapters有null,或者为空");
            return;
        }

        // Auto-buy goes at most to the first chapter in the list, because it is cleared after the
        // first iteration whichever branch runs. For example, with auto-buy on, [A uncached, B
        // uncached] loads A with true and B with false, while [A cached, B uncached] loads B with
        // false.
        boolean autoBuy = AutoBuyManager.getInstance().isAutoBuy(book.getBookId());
        for (TextChapterInfo info : chapters) {
            //判断章节是否已经缓存
            boolean cached1 = ChapterFileStore.getInstance().hasVt9Chapter(book.bookId, info.getChapterId());
            boolean cached2 = ChapterFileStore.getInstance().hasChapter(book.bookId, info.getChapterId());

            if (!cached1 && !cached2) {
                loadChapterForCache(info, autoBuy);
                if(autoBuy) autoBuy = !autoBuy;
            } else {
                autoBuy = false;
            }
        }
    }

    /**
     * 购买/预下载章节
     */
    private void loadChapterForCache(TextChapterInfo info, final boolean autoCache) {
        //非法的chapterIndex
        int index = NumberUtils.parseInt(info.getChapterIndex(), -1);
        // A missing or non-numeric index parses to -1, and the chapter is skipped.
        if (index < 0) {
            return;
        }

        TextChapterCache cache = TextChapterCache.getInstance(HMApp.getApp());

        // The callback acts only on the order-required event, and only when autoCache is true.
        ChapterCacheCallback callback = new ChapterCacheCallback(this, autoCache, info);
        cache.loadChapter(book.getBookId(), book.getContentId(), info.getChapterId(),
                book.isVt9Book(), null, index, callback);
    }

    /**
     * 买章
     */
    void payForChapter(final TextChapterInfo info, TextChapter chapter) {
        final int chapterIndex = NumberUtils.parseInt(info.getChapterIndex(), -1);
        final int chapterId = info.getChapterId();
        OrderCallback orderCallback = new OrderCallback(this,chapterId,chapterIndex);

        // Uses the promotion price if it is non-blank, else the list price, else "0". The price
        // only goes to the stat listener and the error report.
        String price = StringUtils.isBlank(book.getPromotionPrice()) ? (book.getPrice() == null ? "0" : book.getPrice()) :
                book.getPromotionPrice();
        String orderUrl = null;
        try {
            ChapterOrderStatListener listener = new ChapterOrderStatListener(book,
                    chapter, "1",
                    price, autoPurchase);
            if (book.isVt9Book()) {
                // Captured before the request so the error report can include it; it stays null
                // for non-vt9 books.
                orderUrl = chapter.getOrderUrl();
                new ChapterDownloadPresenter(orderCallback, listener).downloadChapter(book, chapter, chapterIndex);
            } else {
                new ChapterPurchaser(orderCallback, listener).purchaseChapter(book,chapter);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("购买书籍/章节异常: bookid=")
                    .append(book.getBookId()).append(", isVt9=").append(book.isVt9Book())
                    .append(", chapterid=").append(chapter.getChapterId()).append(", index=")
                    .append(chapterIndex).append(", price=").append(price);
            if(orderUrl != null) {
                sb.append(", orderUrl=").append(orderUrl);
            }
            // Failures are reported with book, chapter, index and price, and are not rethrown.
            ExceptionHandler.report("error.pay",new Exception(sb.toString(),e));
        }
    }

    /***
     * 创建订单
     */
    final void createOrder(Context context, Book book, int chapterId, final int chapterIndex, OrderChapterInfo info) {
        // Loads the chapter again with an empty string and no listener attached.
        TextChapterCache.getInstance(context).loadChapter(book.getBookId(), book.getContentId(),
                chapterId, book.isVt9Book(), "", chapterIndex, null);
    }

}

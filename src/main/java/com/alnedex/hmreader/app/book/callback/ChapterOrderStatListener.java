/*
 * Implements OrderCallback by sending chapter purchase events to ActivityLogger, using the listen
 * event set when useAltStats is true and the read set otherwise. reportStart reads the book's
 * auto-buy settings from AutoBuyManager and stores them in autoBuyInfo. reportResult reuses that
 * stored value to decide whether to also log an auto-buy result, so reportStart has to run first
 * for auto-buy events to appear. Each logging call sits in its own try/catch, so an exception from
 * logging is caught and does not propagate out of the callback.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.cache.AutoBuyManager;
import com.alnedex.hmreader.common.util.ActivityLogger;

// 默认使用一套统计方法，只有 useAltStats 为 true 时使用另外一套统计方法
public class ChapterOrderStatListener implements OrderCallback {

    private Book book;
    private TextChapter chapter;
    private String sourceTag;
    private String extraTag;
    /**
     * Auto-buy settings captured by reportStart; stays null until then, which makes reportResult
     * skip auto-buy logging.
     */
    private AutoBuyInfo autoBuyInfo;
    // 统计方式
    private boolean useAltStats = false;

    public ChapterOrderStatListener(Book book, TextChapter chapter, String sourceTag, String extraTag, boolean useAltStats) {
        this.book = book;
        this.chapter = chapter;
        this.sourceTag = sourceTag;
        this.extraTag = extraTag;
        this.useAltStats = useAltStats;
    }

    @Override
    public void reportStart() {
        String bookId = book.getBookId();
        int chapterId = chapter.getChapterId();
        // Book type code sent with the events: "2" for a Vt9 book, "1" otherwise.
        String bookType = book.isVt9Book() ? "2" : "1";
        autoBuyInfo = AutoBuyManager.getInstance().getAutoBuyInfo(bookId);
        // Auto-buy start is logged only when the stored switch value is exactly "1"; a missing
        // record or any other value skips it.
        if (autoBuyInfo != null && "1".equals(autoBuyInfo.getSwitchValue())) {
            try {
                if (useAltStats) {
                    ActivityLogger.logListenAutoBuyStart(bookId, bookType, String.valueOf(chapterId), sourceTag, extraTag);
                } else {
                    ActivityLogger.logReadAutoBuyStart(bookId, bookType, String.valueOf(chapterId), sourceTag, extraTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the order result, then the auto-buy result if auto-buy was on at reportStart; success
     * is reported with code "0000", failure with the exception's code.
     */
    @Override
    public void reportResult(boolean ok, OrderChapterInfo orderChapterInfo, IflyException exception) {
        String bookType = book.isVt9Book() ? "2" : "1";
        String chargeMode = book.getChargeMode();
        // Chapter id is sent as text, e.g. 42 becomes "42".
        String chapterId = String.valueOf(chapter.getChapterId());
        if (ok) {
            try {
                if (useAltStats) {
                    ActivityLogger.logListenOrderResult(book.getBookId(), bookType, chargeMode, sourceTag, extraTag, "0000");
                } else {
                    ActivityLogger.logReadOrderResult(book.getBookId(), bookType, chargeMode, sourceTag, extraTag, "0000");
                }
            } catch (Exception e) {
            }
            if (autoBuyInfo != null && "1".equals(autoBuyInfo.getSwitchValue())) {
                try {
                    if (useAltStats) {
                        ActivityLogger.logListenAutoBuyResult(book.getBookId(), bookType, chapterId, sourceTag, extraTag, "0000");
                    } else {
                        ActivityLogger.logReadAutoBuyResult(book.getBookId(), bookType, chapterId, sourceTag, extraTag, "0000");
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // An empty code is sent when the order failed without an exception.
            String failCode = "";
            if (exception != null) {
                failCode = exception.getCode();
            }
            try {
                if (useAltStats) {
                    ActivityLogger.logListenOrderResult(book.getBookId(), bookType, chargeMode, sourceTag, extraTag, failCode);
                } else {
                    ActivityLogger.logReadOrderResult(book.getBookId(), bookType, chargeMode, sourceTag, extraTag, failCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (autoBuyInfo != null && "1".equals(autoBuyInfo.getSwitchValue())) {
                try {
                    if (useAltStats) {
                        ActivityLogger.logListenAutoBuyResult(book.getBookId(), bookType, chapterId, sourceTag, extraTag, failCode);
                    } else {
                        ActivityLogger.logReadAutoBuyResult(book.getBookId(), bookType, chapterId, sourceTag, extraTag, failCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Handles the reply to a chapter download from ChapterDownloadPresenter the way
 * ChapterOrderCallback does, but it also tells the view when loading starts and ends. It also asks
 * the presenter to save the book when a view is attached. A received chapter is stamped with the
 * request's ids and index plus the presenter's lastKey, wrapped in an OrderChapterInfo for the
 * view and the success report, and cached in the background. Without an order URL it is also
 * marked in the stored chapter info. Failures go to both listeners, preceded by a placeholder
 * chapter for code 6004.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

class ChapterOrderProgressCallback extends ActionCallback<TextChapter> {

    final ChapterDownloadPresenter owner;
    final int chapterId;
    final String bookId;
    final String contentId;
    final int chapterIndex;

    ChapterOrderProgressCallback(ChapterDownloadPresenter owner, int chapterId, String bookId, String contentId, int chapterIndex) {
        this.owner = owner;
        this.chapterId = chapterId;
        this.bookId = bookId;
        this.contentId = contentId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onResponse(TextChapter obj) {
        onChapterOrdered((TextChapter) obj);
    }

    /**
     * Calls super first, then lets the view show its loading state.
     */
    public void onStart() {
        super.onStart();
        if (owner.view != null) {
            owner.view.onLoadStart();
        }
    }

    public void onChapterOrdered(TextChapter result) {
        if (result != null) {
            result.setChapterId(chapterId);
            result.setBookId(bookId);
            result.setContentId(contentId);
            result.setChapterIndex(String.valueOf(chapterIndex));
            result.setCode(owner.lastKey);
            OrderChapterInfo orderChapterInfo = new OrderChapterInfo();
            orderChapterInfo.bookId = bookId;
            orderChapterInfo.chapterId = String.valueOf(chapterId);
            orderChapterInfo.orderType = "1";
            orderChapterInfo.textChapter = result;
            if (owner.view != null) {
                owner.view.onOrderInfoLoaded(orderChapterInfo);
                // The book is saved only while a view is attached, since this call sits inside the
                // view check.
                owner.ensureBookSaved(bookId);
            }
            if (owner.listener != null) {
                owner.listener.reportResult(true, orderChapterInfo, null);
            }
            // Caching happens whether or not a view or listener is attached.
            owner.cacheChapterAsync(bookId, result);
            if (StringUtils.isBlank(result.getOrderUrl())) {
                TextChapterInfo chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(bookId, true, chapterId);
                // Records with fee type "0" and missing records are left alone; any other record
                // gets "2".
                if (chapterInfo != null && !"0".equals(chapterInfo.getFeeType())) {
                    chapterInfo.setFeeType("2");
                    TextChapterInfoHelper.getInstance().updateChapter(chapterInfo);
                }
            }
        }
    }

    @Override
    public void onFailure(IflyException e) {
        try {
            String code = "";
            if (e != null) {
                code = e.getCode();
            }
            // Code 6004 still produces an OrderChapterInfo for the view, holding an empty-text
            // chapter with the request's ids, index and code. The catch swallows any exception
            // raised while building it, so the error reports below always run.
            if ("6004".equals(code)) {
                OrderChapterInfo orderChapterInfo = new OrderChapterInfo();
                orderChapterInfo.bookId = bookId;
                orderChapterInfo.chapterId = String.valueOf(chapterId);
                orderChapterInfo.orderType = "1";

                TextChapter result = new TextChapter("");
                result.setBookId(bookId);
                result.setContentId(contentId);
                result.setCode(code);
                result.setChapterId(chapterId);
                result.setChapterIndex(String.valueOf(chapterIndex));

                orderChapterInfo.textChapter = result;
                if (owner.view != null) {
                    owner.view.onOrderInfoLoaded(orderChapterInfo);
                }
            }
        } catch (Exception e2) {
        }

        if (owner.view != null) {
            owner.view.onOrderError(e);
        }
        if (owner.listener != null) {
            owner.listener.reportResult(false, null, e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (owner.view != null) {
            owner.view.onLoadEnd();
        }
    }
}

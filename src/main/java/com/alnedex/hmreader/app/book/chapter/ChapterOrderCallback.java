/*
 * Handles the reply to a chapter download requested through ChapterDownloadPresenter, with no
 * start or finish hooks. A received chapter is stamped with the ids and index of the request plus
 * the presenter's lastKey, then wrapped in an OrderChapterInfo. That is sent to the view and the
 * success report, the chapter is cached in the background, and when it has no order URL the stored
 * chapter info is updated. A failure is reported to both listeners; for error code 6004 a
 * placeholder chapter is sent to the view first.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

class ChapterOrderCallback extends ActionCallback<TextChapter> {

    final ChapterDownloadPresenter owner;
    final int chapterId;
    final String bookId;
    final String contentId;
    final int chapterIndex;

    ChapterOrderCallback(ChapterDownloadPresenter owner, int chapterId, String bookId, String contentId, int chapterIndex) {
        this.owner = owner;
        this.chapterId = chapterId;
        this.bookId = bookId;
        this.contentId = contentId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onResponse(TextChapter obj) {
        onChapterReceived((TextChapter) obj);
    }

    public void onChapterReceived(TextChapter result) {
        // A null reply is dropped silently: neither the view nor the listener hears anything.
        if (result != null) {
            result.setChapterId(chapterId);
            result.setBookId(bookId);
            result.setContentId(contentId);
            result.setChapterIndex(String.valueOf(chapterIndex));
            // The code field takes the presenter's lastKey, overwriting whatever the reply held.
            result.setCode(owner.lastKey);
            OrderChapterInfo orderChapterInfo = new OrderChapterInfo();
            orderChapterInfo.bookId = bookId;
            orderChapterInfo.chapterId = String.valueOf(chapterId);
            orderChapterInfo.orderType = "1";
            orderChapterInfo.textChapter = result;
            if (owner.view != null) {
                owner.view.onOrderInfoLoaded(orderChapterInfo);
            }
            if (owner.listener != null) {
                owner.listener.reportResult(true, orderChapterInfo, null);
            }
            owner.cacheChapterAsync(bookId, result);
            // Only a chapter with no order URL updates the stored info, and only when a stored
            // record exists whose fee type isn't "0"; that record's fee type becomes "2".
            if (StringUtils.isBlank(result.getOrderUrl())) {
                TextChapterInfo chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(bookId, true, chapterId);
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
            // Starts empty so that a null exception simply skips the 6004 branch.
            String code = "";
            if (e != null) {
                code = e.getCode();
            }
            // For code 6004 the view gets an OrderChapterInfo whose chapter has empty text but
            // carries the ids, the index and the code itself; onOrderError still runs below.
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

}

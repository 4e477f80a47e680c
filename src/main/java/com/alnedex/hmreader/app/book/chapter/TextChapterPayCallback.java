/*
 * Handles the reply to ChapterPurchaser.purchaseChapter for one TextChapter. On success it stamps
 * the reply with the requested ids and puts the book on the shelf. When the reply says exactly one
 * chapter was ordered, it also stores a purchase record and reports success. The listener gets the
 * reply either way. Failures go to both listeners, and start and finish go to the listener.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.cache.PurchaseRecordStore;

class TextChapterPayCallback extends ActionCallback<OrderChapterInfo> {

    final ChapterPurchaser owner;
    final TextChapter chapter;
    final String chapterId;
    final String bookId;

    TextChapterPayCallback(ChapterPurchaser owner, TextChapter chapter, String chapterId, String bookId) {
        this.owner = owner;
        this.chapter = chapter;
        this.chapterId = chapterId;
        this.bookId = bookId;
    }

    @Override
    public void onResponse(OrderChapterInfo obj) {
        onPaySuccess((OrderChapterInfo) obj);
    }

    public void onStart() {
        super.onStart();
        if (owner.listener != null) {
            owner.listener.onLoadStart();
        }
    }

    public void onPaySuccess(OrderChapterInfo result) {
        Logging.d("PayDebug", "pay text chapter success(" + this.chapter.chapterId + ", " + this.chapter.name + ")");
        // The reply must be non-null here, and its ids are replaced with the requested ones before
        // any listener sees it.
        result.chapterId = this.chapterId;
        result.bookId = this.bookId;
        this.owner.markOnShelf(this.bookId);
        // An orderedChapters value other than 1, such as 0 or 2, skips both the record and the
        // status report, yet the listener below still gets the reply.
        if (1 == result.orderedChapters) {
            PurchaseRecordInfo bean = new PurchaseRecordInfo();
            bean.setUserId(PreferenceUtils.getInstance().getString("app_user_id"));
            bean.setBookId(this.bookId);
            bean.setChapterId(this.chapterId);
            PurchaseRecordStore.getInstance().addRecord(bean);
            if (this.owner.statusListener != null) {
                this.owner.statusListener.reportResult(true, result, null);
            }
        }
        if (this.owner.listener != null) {
            this.owner.listener.onOrderInfoLoaded(result);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.listener != null) {
            owner.listener.onOrderError(e);
        }
        if (owner.statusListener != null) {
            owner.statusListener.reportResult(false, null, e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (owner.listener != null) {
            owner.listener.onLoadEnd();
        }
    }

}

/*
 * Handles the reply to ChapterPurchaser.purchaseSingle. On success it stamps the reply with the
 * requested chapter and book ids, passes it to the listener, puts the book on the shelf, stores a
 * local purchase record and reports success. A failure goes to both listeners, and start and
 * finish go to the listener.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.common.cache.PurchaseRecordStore;

class SingleChapterPayCallback extends ActionCallback<OrderChapterInfo> {

    final ChapterPurchaser owner;
    final String chapterId;
    final String bookId;

    SingleChapterPayCallback(ChapterPurchaser owner, String chapterId, String bookId) {
        this.owner = owner;
        this.chapterId = chapterId;
        this.bookId = bookId;
    }

    public void onResponse(OrderChapterInfo result) {
        onPaySuccess((OrderChapterInfo) result);
    }

    public void onStart() {
        super.onStart();
        if (owner.listener != null) {
            owner.listener.onLoadStart();
        }
    }

    public void onPaySuccess(OrderChapterInfo result) {
        // A null reply still reaches the listener, the shelf update and the success report; only
        // the id stamping and the purchase record are skipped.
        if (result != null) {
            result.chapterId = this.chapterId;
            result.bookId = this.bookId;
        }
        if (owner.listener != null) {
            owner.listener.onOrderInfoLoaded(result);
        }
        owner.markOnShelf(this.bookId);
        if (result != null) {
            PurchaseRecordInfo bean = new PurchaseRecordInfo();
            // The record pairs the user id stored under app_user_id with the requested ids, and
            // the chapter id is the text passed to purchaseSingle.
            bean.setUserId(PreferenceUtils.getInstance().getString("app_user_id"));
            bean.setBookId(this.bookId);
            bean.setChapterId(this.chapterId);
            PurchaseRecordStore.getInstance().addRecord(bean);
        }
        if (owner.statusListener != null) {
            owner.statusListener.reportResult(true, result, null);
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

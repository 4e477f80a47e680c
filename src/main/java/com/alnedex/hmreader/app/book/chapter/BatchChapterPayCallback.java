/*
 * Handles the server reply to a ranged chapter order from ChapterPurchaser.purchaseRange. On
 * success it passes the order info to the purchaser's listener, then stores a local purchase
 * record for each chapter number in the range, reports success to the status listener and puts the
 * book on the shelf via markOnShelf. On failure both listeners get the exception, and start and
 * finish go to the listener.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.common.cache.PurchaseRecordStore;

class BatchChapterPayCallback extends ActionCallback<OrderChapterInfo> {

    final ChapterPurchaser owner;
    final String chapterIndexText;
    final int endIndex;
    final String bookId;

    BatchChapterPayCallback(ChapterPurchaser owner, String chapterIndexText, int endIndex, String bookId) {
        this.owner = owner;
        this.chapterIndexText = chapterIndexText;
        this.endIndex = endIndex;
        this.bookId = bookId;
    }

    @Override
    public void onResponse(OrderChapterInfo obj) {
        onBatchPaySuccess((OrderChapterInfo) obj);
    }

    public void onStart() {
        super.onStart();
        if (owner.listener != null) {
            owner.listener.onLoadStart();
        }
    }

    public void onBatchPaySuccess(OrderChapterInfo result) {
        if (owner.listener != null) {
            owner.listener.onOrderInfoLoaded(result);
        }
        // -1 marks a start text that did not parse. In that case the listener has already been
        // told of success, but no records, status report or shelf update follow.
        int chapterIndex = -1;
        try {
            chapterIndex = Integer.parseInt(this.chapterIndexText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chapterIndex != -1) {
            // The end is exclusive: a start text of "5" with endIndex 8 records chapters 5, 6 and
            // 7, each stamped with the user id stored under app_user_id.
            for (int i = chapterIndex; i < this.endIndex; i++) {
                PurchaseRecordInfo bean = new PurchaseRecordInfo();
                bean.setUserId(PreferenceUtils.getInstance().getString("app_user_id"));
                bean.setBookId(this.bookId);
                bean.setChapterId(i + "");
                PurchaseRecordStore.getInstance().addRecord(bean);
            }
            if (owner.statusListener != null) {
                owner.statusListener.reportResult(true, result, null);
            }
            owner.markOnShelf(bookId);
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

/*
 * Carries a chapter id and index through an order request. When non-null order info arrives, it
 * calls ChapterBuyer.createOrder with the player service as context and the owner's book. Null
 * info, errors and start or end events do nothing.
 */
package com.alnedex.hmreader.app.book.purchase;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.common.base.HMApp;

class OrderCallback implements OrderInfoCallback {
    final ChapterBuyer owner;
    final int chapterId;
    final int chapterIndex;

    OrderCallback(ChapterBuyer owner, int chapterId, int chapterIndex) {
        this.owner = owner;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onOrderInfoLoaded(OrderChapterInfo info) {
        if (info != null) owner.createOrder(HMApp.getPlayerService(), owner.book, chapterId,
                chapterIndex, info);
    }

    @Override
    public void onOrderError(IflyException exception) {

    }
}

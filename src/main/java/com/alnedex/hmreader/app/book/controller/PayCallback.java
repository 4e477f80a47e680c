/*
 * Receives the order result for a charged range from BookChapterLoader and drives the download
 * fragment. On success it reloads the balance and downloads chargeInfo.downChapters chapters from
 * the fragment's startChapter. On failure it redraws the price views from the same chargeInfo and
 * shows the error message.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.iflytek.lab.exception.IflyException;

/**
 * After the chapters are paid for, the balance is reloaded and the paid range downloads; a failed
 * payment gives the button back.
 */
class PayCallback implements BookChapterLoader.OrderInfoListener {
    final ChapterDownloadFragment fragment;
    final ChaptersChargeInfo chargeInfo;

    PayCallback(ChapterDownloadFragment fragment, ChaptersChargeInfo chargeInfo) {
        this.fragment = fragment;
        this.chargeInfo = chargeInfo;
    }

    /**
     * The start and finish of the order need no action here.
     */
    @Override
    public void onOrderStart() {
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderInfo) {
        // The fragment may have been detached while the order ran; the result is then dropped so
        // no view or toast is touched.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.loadBalance(null);
        fragment.downloadChapters(fragment.startChapter, chargeInfo.downChapters);
    }

    @Override
    public void onOrderFailure(IflyException error) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.refreshChargeViews(chargeInfo);
        if (error != null) {
            fragment.showToast(error.getMessage());
        }
    }

    @Override
    public void onOrderFinish() {
    }
}

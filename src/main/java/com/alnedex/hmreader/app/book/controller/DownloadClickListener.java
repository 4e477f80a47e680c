package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

/**
 * The download button: a range with charged chapters is paid for (or recharged for) first; a free
 * range downloads at once.
 */
class DownloadClickListener implements View.OnClickListener {
    final ChapterDownloadFragment fragment;
    final ChaptersChargeInfo chargeInfo;

    DownloadClickListener(ChapterDownloadFragment fragment, ChaptersChargeInfo chargeInfo) {
        this.fragment = fragment;
        this.chargeInfo = chargeInfo;
    }

    @Override
    public void onClick(View v) {
        // A null charge info or zero charged chapters counts as free and downloads at once, with
        // no payment step.
        if (chargeInfo != null && chargeInfo.chargeChapters != 0) {
            fragment.rechargeOrPay(chargeInfo);
        } else {
            fragment.startDownload(fragment.startChapter, fragment.getDownloadCount());
        }
    }
}

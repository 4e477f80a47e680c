/*
 * Holds a chapter and a count from when the dialog was built, and on a click passes both unchanged
 * to ChapterDownloadFragment.downloadChapters. The clicked view is ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * "Download anyway" on a mobile network.
 */
class StillDownloadListener implements AlertDialog.OnClickListener {
    final ChapterDownloadFragment fragment;
    final TextChapter chapter;
    /**
     * Passed through as given; nothing here checks its range.
     */
    final int count;

    StillDownloadListener(ChapterDownloadFragment fragment, TextChapter chapter, int count) {
        this.fragment = fragment;
        this.chapter = chapter;
        this.count = count;
    }

    @Override
    public void onClick(View view) {
        fragment.downloadChapters(chapter, count);
    }
}

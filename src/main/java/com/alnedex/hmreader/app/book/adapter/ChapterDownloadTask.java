package com.alnedex.hmreader.app.book.adapter;

import com.alnedex.hmreader.common.adapter.ViewHolder;

/**
 * Runs on the UI thread once ChapterDownloadChecker has checked an item's chapters: an item whose
 * chapters are all downloaded already is disabled, and convert then leaves its look alone.
 */
class ChapterDownloadTask implements Runnable {
    final BatchDownloadAdapter adapter;
    final int position;
    final ViewHolder holder;

    ChapterDownloadTask(BatchDownloadAdapter adapter, int position, ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Read when the task runs, after ChapterDownloadChecker has checked the item.
        boolean downloaded = adapter.isDownloaded(position);
        holder.getConvertView().setEnabled(!downloaded);
        // Both branches set alpha, so a recycled view taken from a downloaded item is reset to
        // full.
        holder.getConvertView().setAlpha(downloaded ? 0.4f : 1f);
    }
}

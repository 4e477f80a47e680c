/*
 * Download listener that drives an anchor tile's overlays. Progress events set the round bar's
 * percentage, and a finished download hides the bar, hint and icon and restores the cover to full
 * opacity. Start, pause, stop and fail events have empty bodies, so they leave the overlays
 * unchanged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.download2.DownloadListener;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.RoundProgressBar;

class DownloadProgressListener implements DownloadListener {
    final AnchorHost owner;
    final RoundProgressBar progressBar;
    final SimpleDraweeView hintView;
    final ImageView iconView;
    final SimpleDraweeView coverView;

    DownloadProgressListener(AnchorHost owner, RoundProgressBar progressBar, SimpleDraweeView hintView, ImageView iconView, SimpleDraweeView coverView) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.hintView = hintView;
        this.iconView = iconView;
        this.coverView = coverView;
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadPause() {

    }

    @Override
    public void onDownloadProgress(int curProgress, int totalProgress, int bps) {
        // Percent is computed in float before truncation, e.g. 3 of 8 gives 37. A totalProgress of
        // 0 gives 0.
        progressBar.setProgress(totalProgress == 0 ? 0 : (int) ((float) curProgress * 100 / (float) totalProgress));
    }

    /**
     * This leaves the tile in the same state as a click on a ready anchor: all three overlays are
     * gone and the cover is fully opaque.
     */
    @Override
    public void onDownloadFinish(String path) {
        progressBar.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        ViewUtils.setAlpha(coverView, 1);
    }

    @Override
    public void onDownloadStop() {

    }

    /**
     * A failed download leaves the bar visible at its last percentage.
     */
    @Override
    public void onDownloadFail() {

    }
}

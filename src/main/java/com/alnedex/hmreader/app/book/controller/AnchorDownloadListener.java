/*
 * Passes one download's callbacks to the voice grid adapter for a single voice. Start and progress
 * push a percentage through updateProgress. Finish, stop and fail clear that voice's progress with
 * removeProgress and then redraw. Pause only redraws and keeps the last stored progress.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;
import com.iflytek.lab.download2.DownloadListener;

/**
 * Shows an offline voice's download progress in the voice grid; when the download ends, well or
 * not, the grid is redrawn from the voice's new state.
 */
class AnchorDownloadListener implements DownloadListener {
    final AnchorGridAdapter adapter;
    final VoiceConfig voiceConfig;

    AnchorDownloadListener(AnchorGridAdapter adapter, VoiceConfig voiceConfig) {
        this.adapter = adapter;
        this.voiceConfig = voiceConfig;
    }

    @Override
    public void onDownloadStart() {
        adapter.updateProgress(voiceConfig, 0);
    }

    @Override
    public void onDownloadPause() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadProgress(int finishedSize, int totalSize, int speed) {
        // Multiplies as long to avoid int overflow. For example, 30,000,000 of 60,000,000 bytes
        // gives 3,000,000,000 before dividing, which is beyond int range, and 50 after. A zero
        // total shows 0 instead of dividing by zero.
        adapter.updateProgress(voiceConfig, totalSize == 0 ? 0 : (int) (finishedSize * 100L / totalSize));
    }

    @Override
    public void onDownloadFinish(String path) {
        // Progress is removed before the redraw, so the cell is drawn from the voice's state and
        // not from a stale percentage.
        adapter.removeProgress(voiceConfig);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadStop() {
        adapter.removeProgress(voiceConfig);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFail() {
        adapter.removeProgress(voiceConfig);
        adapter.notifyDataSetChanged();
    }
}

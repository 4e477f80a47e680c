package com.alnedex.hmreader.app.book.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.iflytek.lab.download2.DownloadListener;
import com.iflytek.lab.widget.RoundProgressBar;

/**
 * Shows a font download's progress on its row; once the file is in, the row's checkbox appears so
 * the font can be chosen, and a failed or stopped download gives the download button back.
 */
class FontDownloadListener implements DownloadListener {
    final FontAdapter adapter;
    final RoundProgressBar progressBar;
    final CheckBox checkBox;

    FontDownloadListener(FontAdapter adapter, RoundProgressBar progressBar, CheckBox checkBox) {
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.checkBox = checkBox;
    }

    @Override
    public void onDownloadStart() {
        progressBar.setStatus(RoundProgressBar.STATUS_DOWNLOADING);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadPause() {
        // Pause, stop and fail all rebind the list, so the row goes back to its download button.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadProgress(int finishedSize, int totalSize, int speed) {
        // Skipped when the size is unknown or zero, to avoid dividing by zero. For example, 512 of
        // 2048 bytes gives 25.
        if (totalSize > 0) {
            progressBar.setProgress((int) (finishedSize * 100f / totalSize));
        }
    }

    @Override
    public void onDownloadFinish(String path) {
        progressBar.setVisibility(View.GONE);
        // Shown at once, so the font can be chosen before the list rebinds.
        checkBox.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadStop() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFail() {
        adapter.notifyDataSetChanged();
    }
}

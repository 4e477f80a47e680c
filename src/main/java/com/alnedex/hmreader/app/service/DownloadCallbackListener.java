/*
 * Turns download-manager events for one anchor voice into AnchorDownloadCallback calls. Progress
 * becomes a percentage, a finished download reports the anchor captured at creation, and a failure
 * becomes a generic exception. Start, pause and stop events send nothing to the callback.
 */
package com.alnedex.hmreader.app.service;

import android.util.Log;

import com.iflytek.lab.download2.DownloadListener;
import com.alnedex.hmreader.app.book.model.AnchorItems;

class DownloadCallbackListener implements DownloadListener {

    final BaseAnchorDownloader owner;

    final AnchorDownloadCallback callback;

    final AnchorItems.VoiceConfig anchor;

    DownloadCallbackListener(BaseAnchorDownloader owner, AnchorDownloadCallback callback, AnchorItems.VoiceConfig anchor) {
        this.owner = owner;
        this.callback = callback;
        this.anchor = anchor;
    }

    @Override
    public void onDownloadStart() {
        Log.d("ddd", "开始下载了");
    }

    @Override
    public void onDownloadProgress(int finishedSize, int totalSize, int speed) {
        Log.d("devuser1", "正在下载: finishedSize=" + finishedSize + ", totalSize=" + totalSize);
        Log.d("ddd", "正在下载: finishedSize=" + finishedSize + ", totalSize=" + totalSize);
        if (callback != null) {
            // The float multiply avoids int overflow on large files, and a zero total gives 0
            // instead of dividing by zero. Example: 512 of 2048 gives 25.
            int progress = totalSize > 0 ? (int) (finishedSize * 100.0f / totalSize) : 0;
            callback.onProgress(progress, totalSize, finishedSize);
        }
    }

    @Override
    public void onDownloadPause() {

    }

    @Override
    public void onDownloadStop() {

    }

    @Override
    public void onDownloadFinish(String s) {
        if (callback != null) {
            callback.onDownloaded(anchor);
        }
    }

    @Override
    public void onDownloadFail() {
        if (callback != null) {
            // The manager gives no cause, so only a generic message is available.
            Exception e = new Exception("下载失败");
            callback.onError(e);
        }
    }


}

/*
 * Adapts download-strategy callbacks to the AnchorLoadCallback a loader caller expects. A finished
 * download becomes onAnchorLoaded and progress is only logged. Errors reach the caller as one
 * exception: an OfflineAnchorException passes through unchanged, and any other exception is
 * wrapped in a generic one that keeps the original as its cause.
 */
package com.alnedex.hmreader.app.service;

import android.util.Log;

import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;

class AnchorLoadCallbackAdapter implements AnchorDownloadCallback {

    final AnchorLoader owner;

    final AnchorLoader.AnchorLoadCallback callback;

    AnchorLoadCallbackAdapter(AnchorLoader owner, AnchorLoader.AnchorLoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onDownloaded(VoiceConfig anchor) {
        if (callback != null) {
            callback.onAnchorLoaded(anchor);
        }
    }

    @Override
    public void onProgress(int progress, int total, int downloaded) {
        Log.d("devuser1", "正在下载: " + progress);
    }

    @Override
    public void onError(Exception e) {
        if (callback != null) {
            // Wrapping keeps the original error reachable through getCause().
            Exception exception = !(e instanceof OfflineAnchorException) ? new Exception("加载离线主播出错", e) : e;
            callback.onAnchorError(exception);
        }
    }
}

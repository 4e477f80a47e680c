package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.book.model.AnchorItems;

/**
 * Hears the download of an offline voice: its progress (percent, total and downloaded bytes), the
 * voice once its file is there, or the error that stopped it.
 */
public interface AnchorDownloadCallback {

    void onDownloaded(AnchorItems.VoiceConfig anchor);

    /**
     * progress is a percent, and total and downloaded are in bytes.
     */
    void onProgress(int progress, int total, int downloaded);

    void onError(Exception e);
}

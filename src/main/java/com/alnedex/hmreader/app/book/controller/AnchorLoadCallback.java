/*
 * Handles the result of loading voice anchor data. On success it passes the data to a new
 * AnchorLoader that uses the shared downloader, and continues in AnchorLoadResultCallback, which
 * runs the stored Runnable. On error it reports the failure and tells the controller that audio
 * failed to load.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.book.model.VirtualAnchorModel;
import com.alnedex.hmreader.app.service.AnchorLoader;
import com.alnedex.hmreader.app.service.AnchorDownloader;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadCallback implements VirtualAnchorModel.VirtualAnchorCallback {
    final BookReadController activity;
    /**
     * AnchorLoadResultCallback reads this continuation on success, together with activity.
     */
    final Runnable callback;

    AnchorLoadCallback(BookReadController activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAnchorDataLoaded(VirtualAnchorData data) {
        AnchorLoader loader = new AnchorLoader();
        // The shared strategy downloads offline voices.
        loader.setStrategy(AnchorDownloader.getInstance());
        loader.loadAnchor(data, new AnchorLoadResultCallback(this));
    }

    @Override
    public void onAnchorDataError(IflyException e) {
        // A null exception skips the report, but the controller is still told about the failure
        // below.
        if (e != null) {
            String errMsg = e.toString();
            ExceptionHandler.report("error.load.anchor",
                    new Exception("加载主播列表失败: " + errMsg));
        }
        activity.onAudioLoadFailed();
    }
}

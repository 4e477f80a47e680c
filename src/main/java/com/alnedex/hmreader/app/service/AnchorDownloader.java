/*
 * A single shared instance that checks for a network before handing a voice download to the base
 * class's downloadOfflineAnchor.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * The shared strategy that downloads offline voices through the download manager into the voice
 * directory.
 */
public class AnchorDownloader extends BaseAnchorDownloader {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AnchorDownloader instance;

    public static AnchorDownloader getInstance() {
        if (instance == null) {
            instance = new AnchorDownloader();
        }
        return instance;
    }

    @Override
    public void startDownload(AnchorItems.VoiceConfig config, AnchorDownloadCallback callback) {
        // Without a network the callback hears an OfflineAnchorException at once, and no download
        // is started.
        if (!IflyHelper.isConnectNetwork(HMApp.getApp())) {
            callback.onError(new OfflineAnchorException("网络不可用, 无法下载离线主播"));
            return;
        }
        downloadOfflineAnchor(config, callback);
    }
}

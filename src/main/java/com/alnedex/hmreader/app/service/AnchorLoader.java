/*
 * Picks the voice to use from a VirtualAnchorData list and makes sure an offline voice is on disk
 * before it is reported. The chosen voice comes from the saved identifier, effect and engine
 * preferences first, then the list's default, then its first entry. An online voice, or an offline
 * voice already downloaded, is reported at once. Any other offline voice goes to the
 * AnchorDownloadStrategy, whose callbacks return through AnchorLoadCallbackAdapter. setStrategy
 * must be called before loadAnchor, because without a strategy no callback arrives for a voice
 * that still needs downloading.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;

public class AnchorLoader {

    /**
     * Download backend; when null, offline voices that are not yet downloaded produce no callback.
     */
    private AnchorDownloadStrategy strategy;

    public interface AnchorLoadCallback {
        void onAnchorLoaded(VoiceConfig anchor);

        void onAnchorError(Exception exception);
    }

    /**
     * Returns this so the call can be chained with loadAnchor.
     */
    public AnchorLoader setStrategy(AnchorDownloadStrategy strategy) {
        this.strategy = strategy;
        return this;
    }


    public void loadAnchor(VirtualAnchorData entry, AnchorLoadCallback callback) {
        // The forwarding wrapper null-checks the caller's callback, so a null callback is
        // tolerated.
        AnchorLoadCallback adapter = new ForwardingAnchorCallback(this, callback);
        doLoadAnchor(entry, adapter);
    }


    private void doLoadAnchor(VirtualAnchorData anchorData, AnchorLoadCallback callback) {
        // A null data object or an empty anchor list fails at once with an error.
        if (anchorData == null || ListUtils.isEmpty(anchorData.anchors)) {
            if (callback != null) {
                callback.onAnchorError(new Exception("没有主播列表"));
            }
            return;
        }

        VoiceConfig navigator = null;
        String identifier = PreferenceUtils.getInstance().getString("anchor_identifier", "");
        // Defaults to -1. With -1 the saved-identifier lookup is skipped and selection falls back
        // to the default anchor.
        int auto = PreferenceUtils.getInstance().getInt("effect", -1);
        String engineType = PreferenceUtils.getInstance().getString("engine_type", "cloud");
        // The saved identifier is used only when it is non-blank and the effect value passes
        // NumberUtils.isIn(auto, 1, 0). Effect 1 then searches as auto and effect 0 as not auto.
        // An engine type of "local" asks for the offline variant.
        if (!StringUtils.isBlank(identifier) && NumberUtils.isIn(auto, 1, 0)) {
            boolean isAuto = auto == 1;
            boolean isOffline = "local".equals(engineType);
            navigator = AnchorItems.findByIdentifier(anchorData.anchors, identifier, isAuto, isOffline);
        }
        if (navigator == null) {
            navigator = AnchorItems.findDefault(anchorData.anchors);
            if (navigator == null) {
                navigator = AnchorItems.findFirst(anchorData.anchors);
            }
        }

        if (navigator != null) {
            if (navigator.voice.isOffline()) { //离线的
                // Offline state 1 means the file is ready, 0 means a download is in progress, and
                // any other value means not yet downloaded.
                int anchorState = VoiceConfig.getOfflineState(navigator);
                if (anchorState == 1) { //已经下载 走成功逻辑
                    if (callback != null) {
                        callback.onAnchorLoaded(navigator);
                    }
                } else if (anchorState == 0) { //正在下载中｜ 使用resumeDownload
                    if (strategy != null) {
                        AnchorDownloadCallback currentCallback = wrapCallback(callback);
                        // Attaches to the running download instead of starting another one.
                        strategy.resumeDownload(navigator, currentCallback);
                    }
                } else { //未下载 去下载 走下载逻辑
                    delegateToStrategy(navigator, callback);
                }
            } else {
                if (callback != null) {
                    callback.onAnchorLoaded(navigator);
                }
            }
        } else {
            if (callback != null) {
                callback.onAnchorError(new Exception("按照所有的策略,都无法获取到默认的主播"));
            }
        }
    }

    /**
     * A new adapter is made for each download request, so every request reports to its own caller.
     */
    private AnchorDownloadCallback wrapCallback(AnchorLoadCallback callback) {
        return new AnchorLoadCallbackAdapter(this, callback);
    }

    private void delegateToStrategy(VoiceConfig anchor, AnchorLoadCallback callback) {
        if (this.strategy != null) {
            AnchorDownloadCallback adapter = wrapCallback(callback);
            this.strategy.startDownload(anchor, adapter);
        }
    }


    /**
     * Implemented by download backends. startDownload begins fetching a voice file, and
     * resumeDownload continues or attaches to an existing download.
     */
    public interface AnchorDownloadStrategy {
        void startDownload(AnchorItems.VoiceConfig config, AnchorDownloadCallback callback);

        void resumeDownload(AnchorItems.VoiceConfig config, AnchorDownloadCallback anchorDownloadCallback);
    }
}

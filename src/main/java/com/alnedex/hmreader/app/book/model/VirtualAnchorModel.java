/*
 * Each request wraps the caller's callback in an AnchorDataRequestCallback. That wrapper stores a
 * successful answer in lastData before passing it on. A failure is passed on and leaves lastData
 * as it was.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * Loads the anchors and their voices. The last list loaded is kept for the process, and a caller
 * that allows it gets that one without a request.
 */
public class VirtualAnchorModel {

    /**
     * This field is shared by every instance. It is written only on a successful response and is
     * never cleared here.
     */
    static VirtualAnchorData lastData;

    public interface VirtualAnchorCallback {
        void onAnchorDataLoaded(VirtualAnchorData data);

        void onAnchorDataError(IflyException e);
    }

    public void loadVoiceConfig(VirtualAnchorCallback callback, boolean useCache) {
        // When a cached list is used, the callback runs on the caller's thread before this method
        // returns. Otherwise the callback runs when the request completes.
        if (useCache && lastData != null) {
            callback.onAnchorDataLoaded(lastData);
            return;
        }
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getVirtualAnchorsUrl())
                .callback(new AnchorDataRequestCallback(callback)));
    }

    static class AnchorDataRequestCallback extends ActionCallback<VirtualAnchorData> {

        final VirtualAnchorCallback callback;

        AnchorDataRequestCallback(VirtualAnchorCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(VirtualAnchorData data) {
            lastData = data;
            // Even with a null callback, the answer still refreshes lastData.
            if (callback != null) {
                callback.onAnchorDataLoaded(data);
            }
        }

        @Override
        public void onFailure(IflyException e) {
            if (callback != null) {
                callback.onAnchorDataError(e);
            }
        }
    }
}

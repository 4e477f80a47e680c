/*
 * Sends a GET to the check-sign endpoint with a device id and a time window, all taken from the
 * CheckSignCallback. It then passes each request lifecycle event (start, response, failure,
 * finish) straight to the matching method on that callback. The callback is read while the request
 * is built, so it must be non-null before fetch is called.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.CheckSignInfo;
import com.alnedex.hmreader.app.mine.callback.CheckSignCallback;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Asks the server whether the device may still sign in today.
 */
public class SignInInfoFetcher {

    private final CheckSignCallback callback;

    public SignInInfoFetcher(CheckSignCallback callback) {
        this.callback = callback;
    }

    public void fetch() {
        // The deviceId param is whatever callback.getSignUrl() returns. startTime and endTime also
        // come from the callback and are sent unchanged.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getCheckSignUrl())
                .addParams("deviceId", callback.getSignUrl())
                .addParams("startTime", callback.getStartTime())
                .addParams("endTime", callback.getEndTime())
                .callback(new ActionCallback<CheckSignInfo>() {
                    // Each override maps one request event to one callback method, so the UI can
                    // show and hide its progress around the call.
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onResponse(CheckSignInfo info) {
                        // The parsed CheckSignInfo is handed on unchanged; it may be null if the
                        // server sent no data node.
                        callback.onCheckSuccess(info);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                }));
    }
}

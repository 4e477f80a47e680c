/*
 * Sends a POST to the sign-in endpoint with a device id taken from the SignInCallback. It passes
 * each request event to that callback: start, the reward info on success, the error on failure,
 * and finish. The callback must be non-null because it is read while the request is built.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.SignInInfo;
import com.alnedex.hmreader.app.mine.callback.SignInCallback;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Signs the device in for today; the server answers with the reward.
 */
public class SignInStarter {

    private final SignInCallback callback;

    public SignInStarter(SignInCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // POST is used since this call changes server state; the deviceId param is what
        // callback.getSignInUrl() returns.
        RequestManager.getInstance().enqueue(Request.newInstance().post().url(ApiUrls.getSignInUrl())
                .addParams("deviceId", callback.getSignInUrl())
                .callback(new ActionCallback<SignInInfo>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onResponse(SignInInfo info) {
                        // The SignInInfo is forwarded as parsed, with no check, so a null result
                        // reaches the callback as null.
                        callback.onSignInSuccess(info);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish is forwarded separately so the caller can end its progress
                        // display after either outcome.
                        callback.onFinish();
                    }
                }));
    }
}

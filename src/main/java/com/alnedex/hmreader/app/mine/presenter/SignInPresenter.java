/*
 * Fetches the campaign for a page type with a GET that carries the type and this device's id.
 * Every request lifecycle event is passed to the ActivityInfoCallback. logExposure separately
 * records that a loaded campaign was shown. load and logExposure share no state; the caller passes
 * in the ActivityInfo that load delivered.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.mine.callback.ActivityInfoCallback;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;

/**
 * Loads the campaign that a page shows (the sign-in page's campaign popup).
 */
public class SignInPresenter {

    private final ActivityInfoCallback callback;

    public SignInPresenter(ActivityInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * @param type the page whose campaign is asked for (1: the shelf)
     */
    public void load(int type) {
        // The device id comes from the application context, so the caller supplies only the page
        // type.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getActivityInfoUrl())
                .addParams("type", type)
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp()))
                .callback(new ActionCallback<ActivityInfo>() {
                    @Override
                    public void onStart() {
                        // Start and finish are forwarded so the caller can bracket the load with a
                        // loading state, whatever the outcome.
                        callback.onActivityLoadStart();
                    }

                    @Override
                    public void onResponse(ActivityInfo info) {
                        // The response may carry no campaign; the callback decides what an empty
                        // result shows.
                        callback.onActivityLoaded(info);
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

    /**
     * Counts one showing of the campaign.
     */
    public void logExposure(ActivityInfo info) {
        // info must be non-null, since its code is read directly. The page name is always
        // "PAGE_SIGN_IN", whatever type was loaded.
        ActivityLogger.logActivityExposure("PAGE_SIGN_IN", info.getCode());
    }
}

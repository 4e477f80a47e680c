/*
 * Posts the session's user id, the device id and the given province and city to the location
 * upload endpoint. The response goes straight to the caller's callback, and nothing is kept here.
 */
package com.alnedex.hmreader.app.mine.model;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.LocationInfo;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Sends the device's province and city to the server.
 */
public class LocationUploader {

    public void upload(String province, String city, ActionCallback<LocationInfo> callback) {
        // The request is queued, so upload returns at once; the user id is read from the session
        // at call time, and the callback hears the LocationInfo answer or the failure.
        RequestManager.getInstance().enqueue(Request.newInstance().post()
                .url(ApiUrls.getLocationUploadUrl())
                .addParams("userId", UserSession.getUserId())
                .addParams("deviceId", IflyHelper.getDeviceId(IflyApplication.getContext()))
                .addParams("province", province)
                .addParams("city", city)
                .callback(callback));
    }
}

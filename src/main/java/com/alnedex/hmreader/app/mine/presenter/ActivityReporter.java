package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.mine.callback.ActivityCallback;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Reports that the device takes part in a campaign; the server answers with the reward.
 */
public class ActivityReporter {

    private final ActivityCallback callback;

    /**
     * The callback also supplies the device id for each request, so it must answer getDeviceId
     * whenever markActivity is called.
     */
    public ActivityReporter(ActivityCallback callback) {
        this.callback = callback;
    }

    /**
     * @param code the campaign's code
     * @param time when the device took part (0: now, as the server receives it)
     */
    public void markActivity(String code, long time) {
        // Each request event goes one-to-one to the ActivityCallback. The reward arrives through
        // onParticipateSuccess and a failure through onError. The time is sent as given, 0
        // included.
        RequestManager.getInstance().enqueue(Request.newInstance().post().url(ApiUrls.getParticipateUrl())
                .addParams("code", code)
                .addParams("deviceId", callback.getDeviceId())
                .addParams("time", time)
                .callback(new ActionCallback<ParticipateInfo>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onResponse(ParticipateInfo info) {
                        callback.onParticipateSuccess(info);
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

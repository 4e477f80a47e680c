package com.alnedex.hmreader.app.mine.callback;

import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * Taking part in a campaign.
 */
public interface ActivityCallback {

    /**
     * The device that takes part.
     */
    String getDeviceId();

    void onStart();

    void onParticipateSuccess(ParticipateInfo participateInfo);

    void onError(IflyException e);

    void onFinish();
}

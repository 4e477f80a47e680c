package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ActivityInfo;

/**
 * Receives the outcome of one activity-info load; onStart and onFinish bracket the request.
 */
public interface ActivityInfoCallback {
    void onActivityLoaded(ActivityInfo activityInfo);

    void onError(IflyException e);

    void onStart();

    void onFinish();
}

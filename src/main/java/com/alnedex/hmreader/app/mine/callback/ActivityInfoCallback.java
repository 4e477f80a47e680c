package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ActivityInfo;

/**
 * Receives the outcome of one activity-info load; onActivityLoadStart and onFinish bracket the request.
 */
public interface ActivityInfoCallback {
    void onActivityLoaded(ActivityInfo activityInfo);

    void onError(IflyException e);

    void onActivityLoadStart();

    void onFinish();
}

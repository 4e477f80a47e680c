/*
 * Callback for a sign-in check: the implementer supplies the sign URL and the start and end times,
 * and receives the CheckSignInfo result or an IflyException.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.CheckSignInfo;

public interface CheckSignCallback {
    void onStart();

    void onError(IflyException iflyException);

    void onFinish();

    void onCheckSuccess(CheckSignInfo checkSignInfo);

    long getEndTime();

    long getStartTime();

    String getSignUrl();
}

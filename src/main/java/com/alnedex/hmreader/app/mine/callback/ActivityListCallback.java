/*
 * Callback for one activity-list load, delivering either the loaded ActivityListInfo or an
 * IflyException, together with start and finish notifications.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ActivityListInfo;

public interface ActivityListCallback {

    void onActivityListLoaded(ActivityListInfo activityListInfo);

    void onError(IflyException e);

    void onStart();

    void onFinish();
}

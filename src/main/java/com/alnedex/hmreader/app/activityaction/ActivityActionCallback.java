package com.alnedex.hmreader.app.activityaction;

import android.app.Activity;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.mine.callback.ActivityCallback;

/**
 * Description: 活动响应
 */

public interface ActivityActionCallback {

    /**
     * 上传统计曝光信息
     *
     * @param info 活动信息
     */
    void logExposure(ActivityInfo info);

    /**
     * 活动响应
     *
     * @param context 上下文
     * @param info    活动信息
     */
    void handleClick(Activity context, ActivityInfo info, ActivityCallback callback);
}

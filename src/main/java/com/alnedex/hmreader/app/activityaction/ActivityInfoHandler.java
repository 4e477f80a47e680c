/*
 * Routes a tapped activity entry to its action by link type, and logs exposure and click
 * statistics tagged with the source string given at construction. logExposure only logs.
 * handleClick logs the click first and then dispatches on the link type: 1 marks the activity
 * through an ActivityReporter that answers the caller's callback, 2 opens a web page, 3 shows the
 * share dialog, 4 opens the book detail page with the link, and 5 opens account binding. Any other
 * type is logged as a click and then does nothing.
 */
package com.alnedex.hmreader.app.activityaction;

import android.app.Activity;
import android.content.Context;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.app.common.controller.CommonNavigator;
import com.alnedex.hmreader.app.mine.presenter.ActivityReporter;
import com.alnedex.hmreader.app.mine.callback.ActivityCallback;
import com.alnedex.hmreader.app.mine.controller.DialogHelper;
import com.alnedex.hmreader.app.mine.controller.MineNavigator;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.ActivityLogger;

public class ActivityInfoHandler implements ActivityActionCallback {

    /**
     * Label passed with every statistics call, so one handler class can serve several screens that
     * report separately.
     */
    private String source;

    public ActivityInfoHandler(String source) {
        this.source = source;
    }

    /**
     * 上传统计曝光信息
     *
     * @param info 活动信息
     */
    @Override
    public void logExposure(ActivityInfo info) {
        ActivityLogger.logActivityExposure(source, info.getCode());
    }

    /**
     * 活动响应
     *
     * @param context 上下文
     * @param info    活动信息
     */
    @Override
    public void handleClick(Activity context, ActivityInfo info, ActivityCallback callback) {
        // The click is logged before the switch, so it is recorded even for unknown types and for
        // actions that later open nothing.
        ActivityLogger.logActivityClick(source, info.getCode());
        switch (info.getLinkType()) {
            // Type 1 needs no navigation; the reporter is created per click and reports its
            // outcome to the callback the caller supplied.
            case 1: {
                ActivityReporter activityReporter = new ActivityReporter(callback);
                activityReporter.markActivity(info.getCode(), 0L);
                break;
            }

            // Type 2 opens a web page. Links starting with "http" open as given and others are
            // made absolute.
            case 2: {
                ActivityLogger.logActivityLinkOpen(source, info.getCode());
                if (!StringUtils.isBlank(info.getLink())) {
                    if (info.getLink().startsWith("http")) {
                        CommonNavigator.openWebPage((Context) context, info.getLink());
                    } else {
                        CommonNavigator.openWebPage((Context) context, info.absoluteLinkUrl());
                    }
                }
                break;
            }
            // Sharing is logged even when no dialog can be shown; the dialog only opens when the
            // context is a BaseActivity, which serves as both arguments.
            case 3:
                ActivityLogger.logActivityShare(source, info.getCode());
                if (context != null && context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    DialogHelper.showShareDialog(activity, activity, new ActivityResultCallback(this));
                }
                break;

            // For type 4 the link field holds the value the book detail page opens by, not a URL.
            case 4:
                BookDetailPage.openBookDetail((Context) context, info.getLink());
                break;

            // Type 5 ignores the link and only opens the account binding screen.
            case 5: {
                MineNavigator.openAccountBind(context);
                break;
            }

            default:
                break;
        }
    }
}

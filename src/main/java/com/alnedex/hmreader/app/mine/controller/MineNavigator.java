package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.common.controller.CommonNavigator;
import com.alnedex.hmreader.app.book.controller.TextBooksRecommendedWebViewActivity_;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.ResultCallback;
import com.alnedex.hmreader.common.base.ResultRequester;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * The user's own pages ("mine"), which the server serves as web pages: the account page, where
 * the user logs in and tops up, and the account binding page. A page that logs the user in says so
 * through the web bridge (JSInterface.loginSuccess), which ends a page started for a result with
 * RESULT_OK.
 */
public class MineNavigator {

    /**
     * Kept apart from DialogHelper's 2049 and 2050, so results are not mistaken for each other.
     */
    static final int REQUEST_MINE = 2048;
    static final String PAGE_MINE = "/pages/mine/index.html";
    static final String PAGE_ACCOUNT_BIND = "/pages/mine/bind.html";

    public static void open(BaseActivity activity) {
        // Opened plainly, with no result, so JSInterface.loginSuccess leaves this page open after
        // login.
        CommonNavigator.openPage(activity, activity.getString(R.string.page_mine), UserSession.buildPageUrl(PAGE_MINE), "PAGE_MINE");
    }

    public static void openAccountBind(Context context) {
        // The context need not be an Activity; CommonNavigator then adds FLAG_ACTIVITY_NEW_TASK.
        CommonNavigator.openPage(context, context.getString(R.string.page_account_bind), UserSession.buildPageUrl(PAGE_ACCOUNT_BIND), "PAGE_ACCOUNT_BIND");
    }

    /**
     * Opens the account page; the callback hears how it was left.
     */
    public static void startForResult(Activity activity, ResultRequester requester, ResultCallback callback) {
        // The same extras as open(), but started for a result, so a login on the page ends it with
        // RESULT_OK.
        Intent intent = new Intent(activity, TextBooksRecommendedWebViewActivity_.class);
        intent.putExtra("title", activity.getString(R.string.page_mine));
        intent.putExtra("url", UserSession.buildPageUrl(PAGE_MINE));
        intent.putExtra("statistics", "PAGE_MINE");
        requester.startForResult(REQUEST_MINE, intent, callback);
    }

    /**
     * A logged-in user goes on at once (RESULT_OK); anyone else logs in on the account page first.
     */
    public static void requireLogin(Activity activity, ResultRequester requester, ResultCallback callback) {
        // Read at call time. A logged-in user gets the callback at once, synchronously, with null
        // data.
        if (UserSession.loggedIn) {
            callback.onResult(Activity.RESULT_OK, null);
        } else {
            startForResult(activity, requester, callback);
        }
    }
}

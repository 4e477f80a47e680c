/*
 * Each public method picks a request code, a title resource and a page path and passes them to
 * open. That method builds an intent for the web page screen with the title text and the page url
 * from UserSession. It then hands the intent to the requester to start for a result, and the
 * callback given with it receives the outcome.
 */
package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.TextBooksRecommendedWebViewActivity_;
import com.alnedex.hmreader.common.base.ResultCallback;
import com.alnedex.hmreader.common.base.ResultRequester;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * The account's web pages that are opened for a result: top up the balance (or the VT9 balance)
 * and share a campaign. The callback hears how the page was left.
 */
public class DialogHelper {

    /**
     * Both recharge pages use this one code, so the code alone cannot tell the plain top-up from
     * the VT9 one; MineNavigator uses 2048 for its own page.
     */
    static final int REQUEST_RECHARGE = 2049;
    static final int REQUEST_SHARE = 2050;

    public static void showRechargeDialog(Activity activity, ResultRequester requester, ResultCallback callback) {
        open(activity, requester, REQUEST_RECHARGE, R.string.page_recharge, "/pages/mine/recharge.html", callback);
    }

    public static void showVt9RechargeDialog(Activity activity, ResultRequester requester, ResultCallback callback) {
        // The VT9 top-up opens the same page as the plain one, differing only by the type=vt9
        // query.
        open(activity, requester, REQUEST_RECHARGE, R.string.page_recharge, "/pages/mine/recharge.html?type=vt9", callback);
    }

    public static void showShareDialog(Activity activity, ResultRequester requester, ResultCallback callback) {
        open(activity, requester, REQUEST_SHARE, R.string.page_share, "/pages/mine/share.html", callback);
    }

    private static void open(Activity activity, ResultRequester requester, int requestCode, int titleId, String page,
                             ResultCallback callback) {
        // Unlike MineNavigator.startForResult, this sets no statistics extra on the intent.
        Intent intent = new Intent(activity, TextBooksRecommendedWebViewActivity_.class);
        intent.putExtra("title", activity.getString(titleId));
        intent.putExtra("url", UserSession.buildPageUrl(page));
        requester.startForResult(requestCode, intent, callback);
    }
}

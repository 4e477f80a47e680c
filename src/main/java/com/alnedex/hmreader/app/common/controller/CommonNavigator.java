/*
 * Builds an intent for the app's web page screen from a title, a url and a statistics name, then
 * starts it. Both openWebPage forms pass no statistics name and route through openPage, so its
 * null-context and blank-url check covers every call.
 */
package com.alnedex.hmreader.app.common.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.controller.TextBooksRecommendedWebViewActivity_;

/**
 * Opens web pages in the app's web page screen.
 */
public class CommonNavigator {

    public static void openWebPage(Context context, String url) {
        openPage(context, null, url, null);
    }

    public static void openWebPage(Context context, String url, String title) {
        openPage(context, title, url, null);
    }

    /**
     * statistics names the page for the statistics; a blank url opens nothing.
     */
    public static void openPage(Context context, String title, String url, String statistics) {
        // A null context or a blank url returns before any intent is made, so nothing opens.
        if (context == null || StringUtils.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(context, TextBooksRecommendedWebViewActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("statistics", statistics);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

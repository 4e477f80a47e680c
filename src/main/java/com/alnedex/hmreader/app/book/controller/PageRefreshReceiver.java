/*
 * Calls the activity's refreshPage for each broadcast delivered to it; the intent and any extras
 * it carries are not read.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PageRefreshReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PageRefreshReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshPage();
    }
}

/*
 * Calls the activity's updatePage for each broadcast delivered to it; nothing in the intent,
 * including its extras, is examined.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PageUpdateReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PageUpdateReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updatePage();
    }
}

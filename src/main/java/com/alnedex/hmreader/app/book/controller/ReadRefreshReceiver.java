/*
 * Calls the activity's refreshRead whenever a broadcast arrives; nothing is taken from the intent
 * or its extras.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReadRefreshReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    ReadRefreshReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshRead();
    }
}

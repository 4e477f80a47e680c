/*
 * Calls the activity's exitReader on each broadcast delivered to it; no data in the intent is
 * examined.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReaderExitReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    ReaderExitReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.exitReader();
    }
}

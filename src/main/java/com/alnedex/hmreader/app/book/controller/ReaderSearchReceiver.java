/*
 * Calls the activity's startSearch for each broadcast delivered to it, without reading the intent
 * or its extras.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReaderSearchReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    ReaderSearchReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.startSearch();
    }
}

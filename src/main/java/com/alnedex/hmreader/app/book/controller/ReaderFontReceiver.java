/*
 * Calls the activity's applyFont on each broadcast delivered to it; the intent and its extras are
 * ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReaderFontReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    ReaderFontReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applyFont();
    }
}

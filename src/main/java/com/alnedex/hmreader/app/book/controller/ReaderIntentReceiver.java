/*
 * Passes each received intent whole to the activity's handleIntent, so any reading of its action
 * or extras happens there.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReaderIntentReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    ReaderIntentReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleIntent(intent);
    }
}

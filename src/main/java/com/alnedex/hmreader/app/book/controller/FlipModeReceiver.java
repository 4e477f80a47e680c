/*
 * Passes the page flip mode from a broadcast's "flip_mode" extra to the activity's
 * onFlipModeChanged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class FlipModeReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    FlipModeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the intent has no extras, or the key is absent, the mode delivered is 0.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        int flipMode = bundle.getInt("flip_mode");
        activity.onFlipModeChanged(flipMode);
    }
}

/*
 * Tells the activity, through onUserAction, whether a broadcast marks the action as done by the
 * user.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class UserActionReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    UserActionReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the intent has no extras, an empty Bundle makes byUser false.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        boolean byUser = bundle.getBoolean("by.user");
        activity.onUserAction(byUser);
    }
}

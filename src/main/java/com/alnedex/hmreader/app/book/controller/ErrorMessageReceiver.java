/*
 * Shows the error text carried by a broadcast under "err_msg" as a toast through the activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ErrorMessageReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    ErrorMessageReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Absent extras fall back to an empty Bundle, so showErrorToast then receives null.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String errMsg = bundle.getString("err_msg");
        activity.showErrorToast(errMsg);
    }
}

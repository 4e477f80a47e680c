/*
 * Passes the "err_msg" text of a broadcast to the activity's showPlayError.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ReaderErrorReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    ReaderErrorReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras gets an empty Bundle, so showPlayError then receives null for
        // the message.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String errMsg = bundle.getString("err_msg");
        activity.showPlayError(errMsg);
    }
}

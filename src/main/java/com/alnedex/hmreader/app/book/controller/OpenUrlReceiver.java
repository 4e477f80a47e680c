/*
 * Asks the activity to open the URL carried by a broadcast under the "url" extra.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class OpenUrlReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    OpenUrlReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras yields a null URL for openUrl instead of a failed lookup.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String curImgUrl = bundle.getString("url");
        activity.openUrl(curImgUrl);
    }
}
